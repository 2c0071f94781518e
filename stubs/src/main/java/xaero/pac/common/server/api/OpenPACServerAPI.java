// Stand-in for Open Parties and Claims' server API: a map of claimed chunks and the /openpac-claims claim and unclaim commands: only what this project calls.
package xaero.pac.common.server.api;

import java.util.*;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

public final class OpenPACServerAPI {
    private static final Map<MinecraftServer, OpenPACServerAPI> BY_SERVER = new WeakHashMap<>();
    /**
     * Claims are kept only in this in-memory map and are never saved, and no claim limit or party
     * applies, unlike Open Parties and Claims.
     */
    private final Map<String, IPlayerChunkClaimAPI> claims = new HashMap<>();
    private final IServerClaimsManagerAPI manager = (dimension, pos) -> claims.get(key(dimension, pos));

    public static synchronized OpenPACServerAPI get(MinecraftServer server) { return BY_SERVER.computeIfAbsent(server, s -> new OpenPACServerAPI()); }
    public IServerClaimsManagerAPI getServerClaimsManager() { return manager; }
    private static String key(Identifier dimension, BlockPos pos) { return dimension + "|" + (pos.getX() >> 4) + "|" + (pos.getZ() >> 4); }

    // The claims mod's own commands, registered like any mod's.
    public static void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> dispatcher.register(Commands.literal("openpac-claims")
                .then(Commands.literal("claim").executes(c -> change(c.getSource(), true)))
                .then(Commands.literal("unclaim").executes(c -> change(c.getSource(), false)))));
    }
    private static int change(CommandSourceStack source, boolean claim) {
        if (!(source.getEntity() instanceof ServerPlayer player)) { source.sendFailure(Component.literal("Only a player can claim.")); return 0; }
        Map<String, IPlayerChunkClaimAPI> claims = get(source.getServer()).claims;
        String key = key(player.level().dimension().identifier(), player.blockPosition());
        IPlayerChunkClaimAPI current = claims.get(key);
        if (current != null && !current.getPlayerId().equals(player.getUUID())) { source.sendFailure(Component.literal("This chunk is claimed by someone else.")); return 0; }
        UUID owner = player.getUUID();
        if (claim) claims.put(key, () -> owner); else claims.remove(key);
        source.sendSuccess(() -> Component.literal((claim ? "Claimed" : "Unclaimed") + " chunk " + (player.blockPosition().getX() >> 4) + ", " + (player.blockPosition().getZ() >> 4)), false);
        return 1;
    }
}
