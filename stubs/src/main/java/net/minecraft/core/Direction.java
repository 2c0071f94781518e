// Stand-in for Minecraft's Direction: only what this project calls.
package net.minecraft.core;

public enum Direction { DOWN, UP }
