// Stand-in for Minecraft's WorldBorder: only what this project calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final int HALF_SIZE = 29_999_984;

    public boolean isWithinBounds(BlockPos p) { return Math.abs(p.getX()) < HALF_SIZE && Math.abs(p.getZ()) < HALF_SIZE; }
}
