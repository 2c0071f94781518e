// Stand-in for Minecraft's EntitySpawnRequest: only what this project calls.
package net.minecraft.world.entity;

public record EntitySpawnRequest(EntitySpawnReason reason, boolean triggered) {}
