// Stand-in for EasyNPC's CombatAttributes: only what this project calls.
package de.markusbordihn.easynpc.data.attribute;

public record CombatAttributes(boolean isAttackableByPlayers, boolean isAttackableByMonsters, boolean isInvulnerable,
        boolean isImmuneToFire, boolean isImmuneToFall, boolean isImmuneToFreezing, double healthRegeneration) {
    public CombatAttributes withIsAttackableByPlayers(boolean v) { return new CombatAttributes(v, isAttackableByMonsters, isInvulnerable, isImmuneToFire, isImmuneToFall, isImmuneToFreezing, healthRegeneration); }
    public CombatAttributes withIsInvulnerable(boolean v) { return new CombatAttributes(isAttackableByPlayers, isAttackableByMonsters, v, isImmuneToFire, isImmuneToFall, isImmuneToFreezing, healthRegeneration); }
}
