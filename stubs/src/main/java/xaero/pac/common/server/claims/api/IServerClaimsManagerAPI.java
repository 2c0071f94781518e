// Stand-in for Open Parties and Claims' IServerClaimsManagerAPI: only what this project calls.
package xaero.pac.common.server.claims.api;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;

public interface IServerClaimsManagerAPI {
    IPlayerChunkClaimAPI get(Identifier dimension, BlockPos pos);
}
