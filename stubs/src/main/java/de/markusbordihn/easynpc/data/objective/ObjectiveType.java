// Stand-in for EasyNPC's ObjectiveType: only what this project calls.
package de.markusbordihn.easynpc.data.objective;

public enum ObjectiveType { FOLLOW_PLAYER, MELEE_ATTACK, BOW_ATTACK, CROSSBOW_ATTACK }
