// Stand-in for Minecraft's PlayerList: only what this project calls.
package net.minecraft.server.players;

import java.util.*;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }
    /**
     * The overlay flag is ignored.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) { for (ServerPlayer p : new ArrayList<>(players)) p.sendSystemMessage(message); }
}
