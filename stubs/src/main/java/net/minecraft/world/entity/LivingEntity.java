// Stand-in for Minecraft's LivingEntity: only what this project calls.
package net.minecraft.world.entity;

import java.util.*;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public int hurtTime;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier.Builder defaults = type.defaultAttributes();
        // Every attribute in Attributes.ALL gets an instance, so getAttribute returns non-null for
        // those, unlike Minecraft, where a missing attribute gives null.
        for (Holder<Attribute> a : Attributes.ALL) attributes.put(a, new AttributeInstance(defaults.value(a)));
        health = getMaxHealth();
    }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttribute(Attributes.MAX_HEALTH).getValue(); }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    @Override public boolean isAlive() { return super.isAlive() && health > 0; }
    protected boolean isInvulnerableTo(DamageSource source) { return isInvulnerable(); }
    /**
     * Subtracts the full amount with no armour, effects or invulnerability ticks.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        if (isInvulnerableTo(source)) return false;
        hurtTime = 10;
        health = Math.max(0, health - amount);
        if (health <= 0 && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) die(source);
        return true;
    }
    /**
     * Only discards; no drops or death animation.
     */
    protected void die(DamageSource source) { discard(); }
    @Override public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }
}
