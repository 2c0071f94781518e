/*
 * The bridge to Open Parties and Claims. Every answer fails closed: when the mod is missing, its
 * server API does not answer, or a call throws, the caller is told no.
 */
package keith.lexifae;

import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.api.OpenPACServerAPI;

/**
 * Claim checks shared by Lexi's landings and loot gate and by Brindie's landings and combat rules.
 */
public final class LexiClaims {
	private LexiClaims() {}

	public static boolean available(MinecraftServer server) {
		try {
			return server != null && FabricLoader.getInstance().isModLoaded("openpartiesandclaims")
					&& OpenPACServerAPI.get(server) != null;
		} catch (RuntimeException | LinkageError failure) {
			return false;
		}
	}

	/** True only when the claims API answers and no claim covers the chunk of pos. */
	public static boolean unclaimed(MinecraftServer server, ServerLevel level, BlockPos pos) {
		try {
			return available(server) && claim(server, level, pos) == null;
		} catch (RuntimeException | LinkageError failure) {
			return false;
		}
	}

	/** Unclaimed ground, or ground claimed by this player; a null player only where unclaimed. */
	public static boolean interactPermitted(MinecraftServer server, ServerPlayer player, ServerLevel level, BlockPos pos) {
		try {
			if (!available(server)) return false;
			IPlayerChunkClaimAPI claim = claim(server, level, pos);
			if (claim == null) return true;
			UUID owner = claim.getPlayerId();
			return player != null && owner != null && owner.equals(player.getUUID());
		} catch (RuntimeException | LinkageError failure) {
			return false;
		}
	}

	/** Whether the favorite may open a container there; with no favorite the answer is no. */
	public static boolean chestAccessPermitted(MinecraftServer server, ServerPlayer player, ServerLevel level, BlockPos pos) {
		return player != null && interactPermitted(server, player, level, pos);
	}

	private static IPlayerChunkClaimAPI claim(MinecraftServer server, ServerLevel level, BlockPos pos) {
		return OpenPACServerAPI.get(server).getServerClaimsManager().get(level.dimension().identifier(), pos);
	}
}
