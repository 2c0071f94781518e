// Stand-in for Minecraft's ByteTag: only what this project calls.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(v, "b"); }

    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    public static ByteTag valueOf(boolean v) { return valueOf((byte) (v ? 1 : 0)); }
}
