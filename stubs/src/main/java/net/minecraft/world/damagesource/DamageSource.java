// Stand-in for Minecraft's DamageSource: only what this project calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity direct, causing;

    public DamageSource(Entity direct, Entity causing) { this.direct = direct; this.causing = causing; }
    public Entity getDirectEntity() { return direct; }
    public Entity getEntity() { return causing; }
}
