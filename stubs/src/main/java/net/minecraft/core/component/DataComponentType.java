// Stand-in for Minecraft's DataComponentType: only what this project calls.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
