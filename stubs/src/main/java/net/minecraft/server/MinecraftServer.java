// Stand-in for Minecraft's MinecraftServer, with the host part: start, tick, join, leave and stop: only what this project calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import de.markusbordihn.easynpc.entity.easynpc.EasyNPCEntity;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;

import xaero.pac.common.server.api.OpenPACServerAPI;

/**
 * Runs the game inside the calling process rather than acting as Minecraft's server: start loads
 * the mods and the world and then fires SERVER_STARTED, tickServer runs queued client tasks, the
 * level tick and END_SERVER_TICK, join and leave fire the connection events, and stop fires
 * SERVER_STOPPING and then saves.
 */
public class MinecraftServer {
    public final PrintStream out;
    private final Path worldDir;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private Commands commands;
    private boolean pvp = true;

    private MinecraftServer(Path worldDir, PrintStream out) { this.worldDir = worldDir; this.out = out; }

    // As a new server process would: load the mods, load the world, build the commands, then SERVER_STARTED.
    public static MinecraftServer start(Path worldDir, PrintStream out) throws IOException {
        Event.resetAll();
        ClientPlayNetworking.reset();
        // Registries fill as their classes load; a saved world names blocks, items and entity types by id.
        java.util.List.of(Blocks.AIR, Items.AIR, EasyNPCEntity.HUMANOID_SLIM);
        OpenPACServerAPI.registerCommands();
        FabricLoader.getInstance().launch();
        MinecraftServer server = new MinecraftServer(worldDir, out);
        server.overworld.load(worldDir);
        server.commands = new Commands();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }
    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }
    public RegistryAccess registryAccess() { return registryAccess; }
    public boolean isPvpAllowed() { return pvp; }
    public void setPvpAllowed(boolean pvp) { this.pvp = pvp; }
    public Commands getCommands() { return commands; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }
    public void tickServer() {
        Minecraft.getInstance().runTasks();
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
    public ServerPlayer join(String name, boolean op, boolean modded) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // Joining again with a name that is already online returns that same player and fires no
        // second JOIN.
        if (playerList.getPlayer(id) != null) return playerList.getPlayer(id);
        ServerPlayer player = new ServerPlayer(overworld, new GameProfile(id, name), op, modded);
        BlockPos spawn = overworld.getRespawnData().pos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        playerList.getPlayers().add(player);
        overworld.addFreshEntity(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), new PacketSender() {}, this);
        return player;
    }
    public void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerGamePacketListenerImpl(player), this);
        playerList.getPlayers().remove(player);
        overworld.removeEntity(player);
    }
    public void stop() throws IOException {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        // Saves only the level file; no player data is written.
        overworld.save(worldDir);
    }
}
