// Stand-in for Minecraft's Blocks: only what this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers only five blocks, each with fixed collision, top, replaceable and fluid flags.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(false, false, true, false));
    public static final Block STONE = register("stone", new Block(true, true, false, false));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(true, true, false, false));
    public static final Block WATER = register("water", new Block(false, false, true, true));
    public static final Block CHEST = register("chest", new Block(true, false, false, false));

    private static Block register(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), block); }
}
