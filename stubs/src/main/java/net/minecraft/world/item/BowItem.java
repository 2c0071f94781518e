// Stand-in for Minecraft's BowItem: only what this project calls.
package net.minecraft.world.item;

public class BowItem extends Item { public BowItem() { super(1); } }
