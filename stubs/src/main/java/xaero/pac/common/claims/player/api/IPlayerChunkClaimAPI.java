// Stand-in for Open Parties and Claims' IPlayerChunkClaimAPI: only what this project calls.
package xaero.pac.common.claims.player.api;

import java.util.UUID;

public interface IPlayerChunkClaimAPI { UUID getPlayerId(); }
