// Stand-in for Minecraft's LongTag: only what this project calls.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long v) { super(v, "L"); }

    public static LongTag valueOf(long v) { return new LongTag(v); }
}
