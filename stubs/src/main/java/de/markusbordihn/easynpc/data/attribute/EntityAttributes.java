// Stand-in for EasyNPC's EntityAttributes: only what this project calls.
package de.markusbordihn.easynpc.data.attribute;

public class EntityAttributes {
    private CombatAttributes combat;

    public CombatAttributes getCombatAttributes() { return combat; }
    public void setCombatAttributes(CombatAttributes combat) { this.combat = combat; }
}
