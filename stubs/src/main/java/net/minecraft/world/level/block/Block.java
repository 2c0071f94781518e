// Stand-in for Minecraft's Block: only what this project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Four fixed flags set behaviour, and each block has one shared state.
 */
public class Block {
    private final boolean collides, sturdyTop, replaceable, fluid;
    private final BlockState defaultState = new BlockState(this);

    public Block(boolean collides, boolean sturdyTop, boolean replaceable, boolean fluid) {
        this.collides = collides; this.sturdyTop = sturdyTop; this.replaceable = replaceable; this.fluid = fluid;
    }
    public BlockState defaultBlockState() { return defaultState; }
    public boolean hasCollision() { return collides; }
    public boolean hasSturdyTop() { return sturdyTop; }
    public boolean isReplaceable() { return replaceable; }
    public boolean isFluid() { return fluid; }
}
