// Stand-in for Minecraft's ServerPlayer: only what this project calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final boolean op, modded;

    public ServerPlayer(ServerLevel level, GameProfile profile, boolean op, boolean modded) {
        super(level, profile);
        this.op = op;
        this.modded = modded;
    }
    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public boolean isModded() { return modded; }
    /**
     * Prints to the server's output stream instead of sending a chat packet to a client.
     */
    public void sendSystemMessage(Component message) { level().getServer().out.println("[" + getGameProfile().name() + "] " + message.getString()); }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(level().getServer(), this, op ? 4 : 0); }
}
