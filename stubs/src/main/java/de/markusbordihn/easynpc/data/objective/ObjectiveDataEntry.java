// Stand-in for EasyNPC's ObjectiveDataEntry: only what this project calls.
package de.markusbordihn.easynpc.data.objective;

import net.minecraft.world.phys.Vec3;

public class ObjectiveDataEntry {
    private final ObjectiveType type;
    private final int priority;
    private String targetPlayerName = "";
    private Vec3 followOffset;
    /**
     * These settings are only stored in this stub and steer nothing, unlike EasyNPC, where
     * objectives drive the NPC's goals.
     */
    private double speedModifier = 1.0;
    private float attackRadius;
    private int attackInterval;

    public ObjectiveDataEntry(ObjectiveType type) { this(type, 1); }
    public ObjectiveDataEntry(ObjectiveType type, int priority) { this.type = type; this.priority = priority; }
    public ObjectiveType getType() { return type; }
    public String getTargetPlayerName() { return targetPlayerName; }
    public void setTargetPlayerName(String name) { targetPlayerName = name; }
    public void setFollowOffset(Vec3 offset) { followOffset = offset; }
    public ObjectiveDataEntry setSpeedModifier(double speed) { speedModifier = speed; return this; }
    public ObjectiveDataEntry setAttackRadius(float radius) { attackRadius = radius; return this; }
    public ObjectiveDataEntry setAttackInterval(int interval) { attackInterval = interval; return this; }
}
