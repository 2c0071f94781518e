// Stand-in for Minecraft's Level: a flat world, stone below y=64 and air above: only what this project calls.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    protected final Map<BlockPos, BlockState> changedBlocks = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    protected long gameTime, clockTime;

    public abstract boolean isClientSide();
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos);
        return changed != null ? changed : (pos.getY() < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }
    /**
     * This always succeeds, ignores flags and updates no neighbours, and only a chest gets a block
     * entity.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        changedBlocks.put(pos, state);
        blockEntities.remove(pos);
        if (state.getBlock() == Blocks.CHEST) blockEntities.put(pos, new ChestBlockEntity());
        return true;
    }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public FluidState getFluidState(BlockPos pos) { return new FluidState(!getBlockState(pos).getBlock().isFluid()); }
    /**
     * Every position counts as loaded, since there are no chunks here.
     */
    public boolean hasChunkAt(BlockPos pos) { return true; }
    public WorldBorder getWorldBorder() { return border; }
    /**
     * Each colliding block counts as a full cube, whereas Minecraft uses the block's shape and
     * also checks hard-colliding entities and the world border.
     */
    public boolean noCollision(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (getBlockState(p).getBlock().hasCollision() && box.intersects(new AABB(p))) return false;
                }
        return true;
    }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntitiesOfClass(Entity.class, box, e -> e != except); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values()))
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public long getGameTime() { return gameTime; }
    public long getOverworldClockTime() { return clockTime; }
    public void setClockTime(long time) { clockTime = time; }
}
