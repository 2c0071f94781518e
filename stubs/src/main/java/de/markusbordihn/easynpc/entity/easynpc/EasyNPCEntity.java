// Stand-in for EasyNPC's humanoid_slim NPC: objectives kept by type, an owner and combat attributes; no AI: only what this project calls.
package de.markusbordihn.easynpc.entity.easynpc;

import de.markusbordihn.easynpc.data.attribute.CombatAttributes;
import de.markusbordihn.easynpc.data.attribute.EntityAttributes;
import de.markusbordihn.easynpc.data.objective.ObjectiveDataEntry;
import de.markusbordihn.easynpc.data.objective.ObjectiveType;
import de.markusbordihn.easynpc.entity.easynpc.data.*;

import java.util.*;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EasyNPCEntity extends Mob implements EasyNPC, ObjectiveDataCapable<EasyNPCEntity>, OwnerDataCapable<EasyNPCEntity>, AttributeDataCapable<EasyNPCEntity> {
    public static final EntityType<EasyNPCEntity> HUMANOID_SLIM = EntityType.register("easy_npc:humanoid_slim", EasyNPCEntity::new, 0.6F, 1.8F);
    private final Map<ObjectiveType, ObjectiveDataEntry> objectives = new EnumMap<>(ObjectiveType.class);
    private final EntityAttributes attributes = new EntityAttributes();
    private UUID owner;

    public EasyNPCEntity(EntityType<EasyNPCEntity> type, Level level) { super(type, level); }
    public ObjectiveDataEntry getObjective(ObjectiveType type) { return objectives.get(type); }
    @Override public boolean hasObjective(ObjectiveType type) { return objectives.containsKey(type); }
    @Override public void removeCustomObjective(ObjectiveType type) { objectives.remove(type); }
    /**
     * Keeps one entry per type, so a new one replaces the old; no AI goal is made, unlike EasyNPC.
     */
    @Override public void addOrUpdateCustomObjective(ObjectiveDataEntry entry) { objectives.put(entry.getType(), entry); }
    @Override public boolean hasNPCOwner() { return owner != null; }
    @Override public void setNPCOwnerUUID(UUID owner) { this.owner = owner; }
    @Override public EntityAttributes getEntityAttributes() { return attributes; }
    /**
     * Empty in this stub, so stored attributes act only through isInvulnerableTo below; EasyNPC
     * applies them to the entity here.
     */
    @Override public void refreshEntityAttributes() {}
    @Override protected boolean isInvulnerableTo(DamageSource source) {
        CombatAttributes combat = attributes.getCombatAttributes();
        if (combat != null && (combat.isInvulnerable() || !combat.isAttackableByPlayers() && source.getEntity() instanceof Player)) return true;
        return super.isInvulnerableTo(source);
    }
}
