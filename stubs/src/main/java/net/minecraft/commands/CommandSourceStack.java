// Stand-in for Minecraft's CommandSourceStack: only what this project calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permission) { this.server = server; this.entity = entity; this.permission = permission; }
    public Entity getEntity() { return entity; }
    public MinecraftServer getServer() { return server; }
    public boolean hasPermission(int level) { return permission >= level; }
    /**
     * Ignores broadcastToOps; Minecraft also tells other operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { print(message.get()); }
    public void sendFailure(Component message) { print(message); }
    private void print(Component message) {
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message);
        else server.out.println(message.getString());
    }
}
