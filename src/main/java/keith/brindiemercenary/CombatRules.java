/*
 * The PvP guard for the mercenary. allowedAttack asks it before any player target (which also
 * needs a live threat), and /brindie admin combatcheck reports its answer.
 */
package keith.brindiemercenary;

import keith.lexifae.LexiClaims;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;

/**
 * An empty answer means the fight is allowed; anything else is the short reason it is not.
 */
public final class CombatRules {
    private CombatRules(){}
    /**
     * Checked in order: both players present, the target is not the employer, the target is alive
     * in Survival or Adventure, the server allows PvP, and neither player stands on claimed ground.
     * Claims that cannot be checked refuse the fight.
     */
    public static String pvpDenied(ServerPlayer employer,ServerPlayer target,Mob npc){
        if(employer==null||target==null)return "player_missing";
        if(target==employer||target.getUUID().equals(employer.getUUID()))return "target_is_employer";
        GameType mode=target.gameMode.getGameModeForPlayer();
        if(!target.isAlive()||(mode!=GameType.SURVIVAL&&mode!=GameType.ADVENTURE))return "target_not_in_survival";
        MinecraftServer server=target.level().getServer();
        if(server==null||!server.isPvpAllowed())return "server_pvp_off";
        if(!LexiClaims.available(server))return "claims_unavailable";
        if(!LexiClaims.unclaimed(server,employer.level(),employer.blockPosition())||!LexiClaims.unclaimed(server,target.level(),target.blockPosition()))return "claimed_ground";
        return "";
    }
}
