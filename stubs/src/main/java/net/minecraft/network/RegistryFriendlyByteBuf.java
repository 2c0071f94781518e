// Stand-in for Minecraft's RegistryFriendlyByteBuf: values are read back in the order written.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Queue;

public class RegistryFriendlyByteBuf {
    private final Queue<Object> values = new ArrayDeque<>();

    public void writeLong(long v) { values.add(v); }
    public void writeUtf(String v) { values.add(v); }
    public long readLong() { return (Long) values.remove(); }
    public String readUtf() { return (String) values.remove(); }
}
