// Stand-in for Minecraft's Player: only what this project calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    public int experienceLevel;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.id());
    }
    public GameProfile getGameProfile() { return profile; }
    public Inventory getInventory() { return inventory; }
    @Override public Component getName() { return Component.literal(profile.name()); }
    /**
     * Dying does nothing in this stub, while Minecraft's Player drops its inventory and updates
     * its stats.
     */
    @Override protected void die(DamageSource source) {}
}
