// Stand-in for Minecraft's RegistryFriendlyByteBuf: only what this project calls.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(written);
    private DataInputStream in;

    public void writeLong(long v) { try { out.writeLong(v); } catch (IOException e) { throw new UncheckedIOException(e); } }
    public void writeUtf(String v) { try { out.writeUTF(v); } catch (IOException e) { throw new UncheckedIOException(e); } }
    public long readLong() { try { return input().readLong(); } catch (IOException e) { throw new UncheckedIOException(e); } }
    public String readUtf() { try { return input().readUTF(); } catch (IOException e) { throw new UncheckedIOException(e); } }
    private DataInputStream input() { if (in == null) in = new DataInputStream(new ByteArrayInputStream(written.toByteArray())); return in; }
}
