// Stand-in for Minecraft's Entity: only what this project calls.
package net.minecraft.world.entity;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private int id = ++nextId;
    private double x, y, z;
    public double xo, yo, zo, xOld, yOld, zOld;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public int tickCount;
    private boolean onGround, removed, invulnerable;
    private Component customName;
    private boolean customNameVisible;
    private final Set<String> tags = new LinkedHashSet<>();

    protected Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public AABB getBoundingBox() {
        double half = type.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public void setCustomName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public Component getName() { return customName != null ? customName : Component.literal(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type))); }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() {
        if (removed) return;
        removed = true;
        if (level instanceof ServerLevel server) server.removeEntity(this);
    }
    public boolean isInvulnerable() { return invulnerable; }
    public void setPermanentlyInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    /**
     * Refuses any level other than the current one, whereas Minecraft moves the entity across
     * dimensions.
     */
    public boolean teleportTo(ServerLevel target, double tx, double ty, double tz, Set<?> relatives, float newYRot, float newXRot, boolean setCamera) {
        if (target != level || removed) return false;
        setPos(tx, ty, tz);
        yRot = newYRot;
        xRot = newXRot;
        return true;
    }
    /**
     * Only records previous position and rotation and counts the tick; no movement or physics run.
     */
    public void tick() {
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
    }
    /**
     * Writes UUID as a string and CustomName as plain text, whereas Minecraft stores the UUID as
     * an int array and the name as a text component.
     */
    public void save(CompoundTag tag) {
        tag.putString("UUID", uuid.toString());
        ListTag pos = new ListTag();
        for (double d : new double[] {x, y, z}) pos.add(DoubleTag.valueOf(d));
        tag.put("Pos", pos);
        ListTag tagList = new ListTag();
        for (String t : tags) tagList.add(StringTag.valueOf(t));
        tag.put("Tags", tagList);
        if (customName != null) tag.putString("CustomName", customName.getString());
    }
    public void load(CompoundTag tag) {
        tag.getString("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        ListTag pos = tag.getListOrEmpty("Pos");
        if (pos.size() == 3) setPos(pos.getDoubleOr(0, 0), pos.getDoubleOr(1, 0), pos.getDoubleOr(2, 0));
        ListTag tagList = tag.getListOrEmpty("Tags");
        for (int i = 0; i < tagList.size(); i++) tags.add(tagList.getStringOr(i, ""));
        tag.getString("CustomName").ifPresent(s -> customName = Component.literal(s));
    }
}
