// Stand-in for Minecraft's Tag: only what this project calls.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();

    String toString();
}
