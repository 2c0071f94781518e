// Stand-in for Minecraft's InteractionResult: only what this project calls.
package net.minecraft.world;

public enum InteractionResult { PASS }
