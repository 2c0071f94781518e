// Stand-in for Minecraft's StringTag: only what this project calls.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = Objects.requireNonNull(value); }

    public static StringTag valueOf(String value) { return new StringTag(value); }
    public String value() { return value; }
    public Tag copy() { return this; }
    public boolean equals(Object o) { return o instanceof StringTag s && value.equals(s.value); }
    public int hashCode() { return value.hashCode(); }
    public String toString() { return quote(value); }

    /**
     * Always uses double quotes; Minecraft may pick single ones instead.
     */
    static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
