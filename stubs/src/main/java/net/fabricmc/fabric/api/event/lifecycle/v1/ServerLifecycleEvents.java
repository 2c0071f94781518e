// Stand-in for Fabric API's ServerLifecycleEvents: only what this project calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(hs -> s -> { for (ServerStarted h : hs) h.onServerStarted(s); });
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(hs -> s -> { for (ServerStopping h : hs) h.onServerStopping(s); });

    public interface ServerStarted { void onServerStarted(MinecraftServer server); }
    public interface ServerStopping { void onServerStopping(MinecraftServer server); }
}
