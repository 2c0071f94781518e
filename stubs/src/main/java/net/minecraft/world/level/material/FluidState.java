// Stand-in for Minecraft's FluidState: only what this project calls.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {}
