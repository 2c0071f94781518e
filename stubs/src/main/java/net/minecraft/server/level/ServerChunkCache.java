// Stand-in for Minecraft's ServerChunkCache (every chunk counts as loaded; tickets are only recorded): only what this project calls.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public final Map<ChunkPos, TicketType> tickets = new LinkedHashMap<>();

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) { tickets.put(pos, type); }
}
