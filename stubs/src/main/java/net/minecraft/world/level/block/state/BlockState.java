// Stand-in for Minecraft's BlockState: only what this project calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }
    public Block getBlock() { return block; }
    /**
     * Side and bottom faces count as sturdy whenever the block collides, where Minecraft tests the
     * shape of each face.
     */
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) { return face == Direction.UP ? block.hasSturdyTop() : block.hasCollision(); }
    public boolean canBeReplaced() { return block.isReplaceable(); }
}
