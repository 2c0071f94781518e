// Stand-in for Minecraft's FloatTag: only what this project calls.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private FloatTag(float v) { super(v, "f"); }

    public static FloatTag valueOf(float v) { return new FloatTag(v); }
}
