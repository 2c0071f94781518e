// Stand-in for Minecraft's CrossbowItem: only what this project calls.
package net.minecraft.world.item;

public class CrossbowItem extends Item { public CrossbowItem() { super(1); } }
