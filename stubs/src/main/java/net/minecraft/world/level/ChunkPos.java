// Stand-in for Minecraft's ChunkPos: only what this project calls.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {}
