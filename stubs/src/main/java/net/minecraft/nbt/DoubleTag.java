// Stand-in for Minecraft's DoubleTag: only what this project calls.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private DoubleTag(double v) { super(v, "d"); }

    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }
}
