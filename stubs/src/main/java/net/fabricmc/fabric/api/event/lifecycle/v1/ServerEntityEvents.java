// Stand-in for Fabric API's ServerEntityEvents: only what this project calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = new Event<>(hs -> (e, l) -> { for (Load h : hs) h.onLoad(e, l); });
    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(hs -> (e, l) -> { for (Unload h : hs) h.onUnload(e, l); });

    public interface Load { void onLoad(Entity entity, ServerLevel level); }
    public interface Unload { void onUnload(Entity entity, ServerLevel level); }
}
