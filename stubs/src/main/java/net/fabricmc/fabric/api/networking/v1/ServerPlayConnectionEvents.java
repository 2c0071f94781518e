// Stand-in for Fabric API's ServerPlayConnectionEvents: only what this project calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(hs -> (h, p, s) -> { for (Join c : hs) c.onPlayReady(h, p, s); });
    public static final Event<Disconnect> DISCONNECT = new Event<>(hs -> (h, s) -> { for (Disconnect c : hs) c.onPlayDisconnect(h, s); });

    public interface Join { void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server); }
    public interface Disconnect { void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server); }
}
