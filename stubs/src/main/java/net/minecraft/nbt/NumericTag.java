// Stand-in for Minecraft's NumericTag: only what this project calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    final Number n;
    private final String suffix;

    NumericTag(Number n, String suffix) { this.n = n; this.suffix = suffix; }

    public int intValue() { return n.intValue(); }
    public long longValue() { return n.longValue(); }
    public double doubleValue() { return n.doubleValue(); }
    public Tag copy() { return this; }
    public boolean equals(Object o) { return o != null && o.getClass() == getClass() && n.equals(((NumericTag) o).n); }
    public int hashCode() { return n.hashCode(); }
    public String toString() { return n + suffix; }
}
