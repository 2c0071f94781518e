// Stand-in for Minecraft's CommandBuildContext: only what this project calls.
package net.minecraft.commands;

public final class CommandBuildContext {}
