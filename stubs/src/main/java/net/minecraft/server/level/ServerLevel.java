// Stand-in for Minecraft's ServerLevel: the one overworld, saved to level.snbt in the world folder: only what this project calls.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds every entity in one map keyed by UUID and saves only game time, clock time, non-player
 * entities and changed blocks with their container items, as SNBT text in level.snbt rather than
 * Minecraft's region files.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server) { this.server = server; }
    @Override public boolean isClientSide() { return false; }
    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    /**
     * Loads nothing here.
     */
    public void getChunk(int x, int z) {}
    /**
     * The spawn point is always the fixed position 0, 64, 0.
     */
    public RespawnData getRespawnData() { return new RespawnData(new BlockPos(0, 64, 0)); }
    public Entity getEntity(UUID id) { return entities.get(id); }
    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }
    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        // Tracking starts at once between the new entity and every player in the level, with no
        // view-distance check as Minecraft has.
        for (Entity other : new ArrayList<>(entities.values())) {
            if (other == entity) continue;
            if (other instanceof ServerPlayer watcher) EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, watcher);
            if (entity instanceof ServerPlayer watcher) EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(other, watcher);
        }
        return true;
    }
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getUUID(), entity)) ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }
    public void tick() {
        gameTime++;
        clockTime++;
        for (Entity e : new ArrayList<>(entities.values())) if (!e.isRemoved()) e.tick();
    }
    public void save(Path dir) throws IOException {
        CompoundTag root = new CompoundTag();
        root.putLong("gameTime", gameTime);
        root.putLong("clockTime", clockTime);
        ListTag saved = new ListTag();
        for (Entity e : entities.values()) {
            if (e instanceof Player) continue;
            CompoundTag t = new CompoundTag();
            t.putString("id", e.getType().toString());
            e.save(t);
            saved.add(t);
        }
        root.put("entities", saved);
        ListTag blocks = new ListTag();
        for (Map.Entry<BlockPos, BlockState> b : changedBlocks.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putInt("x", b.getKey().getX()); t.putInt("y", b.getKey().getY()); t.putInt("z", b.getKey().getZ());
            t.putString("id", BuiltInRegistries.BLOCK.getKey(b.getValue().getBlock()).toString());
            if (getBlockEntity(b.getKey()) instanceof Container c) {
                ListTag items = new ListTag();
                for (int i = 0; i < c.getContainerSize(); i++) {
                    int slot = i;
                    ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, c.getItem(i)).result().ifPresent(tag -> {
                        CompoundTag item = (CompoundTag) tag;
                        item.putInt("Slot", slot);
                        items.add(item);
                    });
                }
                t.put("Items", items);
            }
            blocks.add(t);
        }
        root.put("blocks", blocks);
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("level.snbt"), root.toString());
    }
    public void load(Path dir) throws IOException {
        Path file = dir.resolve("level.snbt");
        if (!Files.exists(file)) return;
        CompoundTag root = TagParser.parseCompoundFully(Files.readString(file));
        gameTime = root.getLongOr("gameTime", 0);
        clockTime = root.getLongOr("clockTime", 0);
        ListTag blocks = root.getListOrEmpty("blocks");
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag t = blocks.getCompoundOrEmpty(i);
            BlockPos pos = new BlockPos(t.getIntOr("x", 0), t.getIntOr("y", 0), t.getIntOr("z", 0));
            setBlock(pos, BuiltInRegistries.BLOCK.getValue(Identifier.parse(t.getStringOr("id", "air"))).defaultBlockState(), 3);
            ListTag items = t.getListOrEmpty("Items");
            if (getBlockEntity(pos) instanceof Container c)
                for (int j = 0; j < items.size(); j++) {
                    CompoundTag item = items.getCompoundOrEmpty(j);
                    ItemStack.CODEC.parse(NbtOps.INSTANCE, item).result().ifPresent(s -> c.setItem(item.getIntOr("Slot", 0), s));
                }
        }
        ListTag saved = root.getListOrEmpty("entities");
        for (int i = 0; i < saved.size(); i++) {
            Entity e = EntityType.loadEntityRecursive(saved.getCompoundOrEmpty(i), this, new EntitySpawnRequest(EntitySpawnReason.LOAD, false), x -> x);
            if (e != null) addFreshEntity(e);
        }
    }

    public record RespawnData(BlockPos pos) {}
}
