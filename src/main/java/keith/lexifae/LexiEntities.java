/*
 * Registers the mod's entity types. Both entrypoints may run in one process, so registration
 * happens once and later calls keep the first type.
 */
package keith.lexifae;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * OWL (lexi_fae:owl): the entity type behind her OWL form, with OwlEntity's default attributes.
 */
public final class LexiEntities {
	public static EntityType<OwlEntity> OWL;

	private LexiEntities() {}

	public static synchronized void register() {
		if (OWL != null) return;
		Identifier id = Identifier.fromNamespaceAndPath(LexiFae.MOD_ID, "owl");
		OWL = Registry.register(BuiltInRegistries.ENTITY_TYPE, id,
				EntityType.Builder.of(OwlEntity::new, MobCategory.CREATURE).sized(0.5F, 0.9F)
						.build(ResourceKey.create(Registries.ENTITY_TYPE, id)));
		FabricDefaultAttributeRegistry.register(OWL, OwlEntity.createAttributes());
	}
}
