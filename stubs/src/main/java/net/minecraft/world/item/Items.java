// Stand-in for Minecraft's Items: only what this project calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = stackable("air"), DIAMOND = stackable("diamond"), EMERALD = stackable("emerald"),
            GOLD_INGOT = stackable("gold_ingot"), COBBLESTONE = stackable("cobblestone"), DIRT = stackable("dirt"),
            ROTTEN_FLESH = stackable("rotten_flesh"), STRING = stackable("string"), BONE = stackable("bone"),
            FEATHER = stackable("feather"), WHEAT_SEEDS = stackable("wheat_seeds"), POPPY = stackable("poppy"),
            DANDELION = stackable("dandelion"), STICK = stackable("stick"), CLAY_BALL = stackable("clay_ball"),
            FLINT = stackable("flint"), PAPER = stackable("paper");
    /**
     * Each of these stacks to 1 and has no durability or armour values, but in Minecraft a
     * written_book stacks to 16.
     */
    public static final Item WRITTEN_BOOK = single("written_book"), IRON_SWORD = single("iron_sword"),
            DIAMOND_SWORD = single("diamond_sword"), NETHERITE_SWORD = single("netherite_sword"),
            IRON_HELMET = single("iron_helmet"), IRON_CHESTPLATE = single("iron_chestplate"),
            IRON_LEGGINGS = single("iron_leggings"), IRON_BOOTS = single("iron_boots"),
            DIAMOND_HELMET = single("diamond_helmet"), DIAMOND_CHESTPLATE = single("diamond_chestplate"),
            DIAMOND_LEGGINGS = single("diamond_leggings"), DIAMOND_BOOTS = single("diamond_boots"),
            NETHERITE_HELMET = single("netherite_helmet"), NETHERITE_CHESTPLATE = single("netherite_chestplate"),
            NETHERITE_LEGGINGS = single("netherite_leggings"), NETHERITE_BOOTS = single("netherite_boots");
    public static final Item BOW = register("bow", new BowItem()), CROSSBOW = register("crossbow", new CrossbowItem());

    private static Item stackable(String id) { return register(id, new Item(64)); }
    private static Item single(String id) { return register(id, new Item(1)); }
    private static Item register(String id, Item item) { return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(id), item); }
}
