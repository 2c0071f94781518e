// Stand-in for Minecraft's NbtOps: only what this project calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    public Tag createString(String v) { return StringTag.valueOf(v); }
    public Tag createInt(int v) { return IntTag.valueOf(v); }

    /**
     * Keys are plain strings here, whereas DynamicOps.createMap takes a map whose keys are
     * themselves tags.
     */
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag c = new CompoundTag();
        entries.forEach(c::put);
        return c;
    }

    public DataResult<String> getStringValue(Tag in) { return in instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + in); }
    public DataResult<Number> getNumberValue(Tag in) { return in instanceof NumericTag n ? DataResult.success(n.n) : DataResult.error(() -> "Not a number: " + in); }

    public DataResult<Tag> get(Tag in, String k) {
        Tag t = in instanceof CompoundTag c ? c.get(k) : null;
        return t != null ? DataResult.success(t) : DataResult.error(() -> in instanceof CompoundTag ? "No key " + k + " in " + in : "Not a map: " + in);
    }
}
