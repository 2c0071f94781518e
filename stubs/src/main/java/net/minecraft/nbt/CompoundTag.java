// Stand-in for Minecraft's CompoundTag: only what this project calls.
package net.minecraft.nbt;

import java.util.*;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /**
     * A null tag throws NullPointerException here; Minecraft throws IllegalArgumentException.
     */
    public void put(String k, Tag t) { tags.put(k, Objects.requireNonNull(t)); }
    public void putString(String k, String v) { put(k, StringTag.valueOf(v)); }
    public void putInt(String k, int v) { put(k, IntTag.valueOf(v)); }
    public void putLong(String k, long v) { put(k, LongTag.valueOf(v)); }
    public Tag get(String k) { return tags.get(k); }
    public void remove(String k) { tags.remove(k); }
    public Optional<CompoundTag> getCompound(String k) { return get(k) instanceof CompoundTag c ? Optional.of(c) : Optional.empty(); }
    public CompoundTag getCompoundOrEmpty(String k) { return getCompound(k).orElseGet(CompoundTag::new); }
    public Optional<String> getString(String k) { return get(k) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty(); }
    public String getStringOr(String k, String f) { return getString(k).orElse(f); }
    public int getIntOr(String k, int f) { return get(k) instanceof NumericTag n ? n.intValue() : f; }
    public long getLongOr(String k, long f) { return get(k) instanceof NumericTag n ? n.longValue() : f; }
    public double getDoubleOr(String k, double f) { return get(k) instanceof NumericTag n ? n.doubleValue() : f; }
    public ListTag getListOrEmpty(String k) { return get(k) instanceof ListTag l ? l : new ListTag(); }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, t) -> c.put(k, t.copy()));
        return c;
    }

    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    public int hashCode() { return tags.hashCode(); }

    public String toString() {
        return tags.entrySet().stream().map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.quote(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
