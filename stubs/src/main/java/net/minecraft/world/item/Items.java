// Stand-in for Minecraft's Items: only what this project calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", new Item(64));
    public static final Item DIAMOND = register("diamond", new Item(64));
    public static final Item EMERALD = register("emerald", new Item(64));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(64));
    public static final Item COBBLESTONE = register("cobblestone", new Item(64));
    public static final Item DIRT = register("dirt", new Item(64));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(64));
    public static final Item STRING = register("string", new Item(64));
    public static final Item BONE = register("bone", new Item(64));
    public static final Item FEATHER = register("feather", new Item(64));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(64));
    public static final Item POPPY = register("poppy", new Item(64));
    public static final Item DANDELION = register("dandelion", new Item(64));
    public static final Item STICK = register("stick", new Item(64));
    public static final Item CLAY_BALL = register("clay_ball", new Item(64));
    public static final Item FLINT = register("flint", new Item(64));
    public static final Item PAPER = register("paper", new Item(64));
    public static final Item WRITTEN_BOOK = register("written_book", new Item(1));
    public static final Item IRON_SWORD = register("iron_sword", new Item(1));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(1));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item(1));
    public static final Item IRON_HELMET = register("iron_helmet", new Item(1));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(1));
    public static final Item IRON_LEGGINGS = register("iron_leggings", new Item(1));
    public static final Item IRON_BOOTS = register("iron_boots", new Item(1));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new Item(1));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item(1));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", new Item(1));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", new Item(1));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new Item(1));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", new Item(1));
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", new Item(1));
    public static final Item NETHERITE_BOOTS = register("netherite_boots", new Item(1));
    public static final Item BOW = register("bow", new BowItem());
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem());

    private static Item register(String id, Item item) { return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(id), item); }
}
