// Stand-in for Minecraft's IntTag: only what this project calls.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private IntTag(int v) { super(v, ""); }

    public static IntTag valueOf(int v) { return new IntTag(v); }
}
