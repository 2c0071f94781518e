// Stand-in for Minecraft's MobCategory: only what this project calls.
package net.minecraft.world.entity;

public enum MobCategory { CREATURE }
