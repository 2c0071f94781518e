// Stand-in for Minecraft's ListTag: only what this project calls.
package net.minecraft.nbt;

import java.util.*;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public Tag get(int i) { return list.get(i); }
    public int size() { return list.size(); }
    public Tag set(int i, Tag t) { return list.set(i, Objects.requireNonNull(t)); }
    public void add(int i, Tag t) { list.add(i, Objects.requireNonNull(t)); }
    public Tag remove(int i) { return list.remove(i); }
    public CompoundTag getCompoundOrEmpty(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getStringOr(int i, String fallback) { return i >= 0 && i < size() && get(i) instanceof StringTag s ? s.value() : fallback; }
    public double getDoubleOr(int i, double fallback) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.doubleValue() : fallback; }

    public ListTag copy() {
        ListTag l = new ListTag();
        forEach(t -> l.add(t.copy()));
        return l;
    }

    public String toString() { return stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
