/*
 * The owl drawn for her OWL form. Vanilla has no owl, so the mod registers this plain mob type;
 * clients only ever create it as a render dummy.
 */
package keith.lexifae;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * No goals and no drops: it exists so the OWL form has an entity type and a renderer.
 */
public class OwlEntity extends Mob {
	public OwlEntity(EntityType<? extends OwlEntity> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 6.0).add(Attributes.MOVEMENT_SPEED, 0.25);
	}
}
