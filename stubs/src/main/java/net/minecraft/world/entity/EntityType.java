// Stand-in for Minecraft's EntityType: only what this project calls.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<ServerPlayer> PLAYER = register("minecraft:player", (type, level) -> null, 0.6F, 1.8F);
    public static final EntityType<Mob> ZOMBIE = register("minecraft:zombie", (type, level) -> new Mob(type, level) {}, 0.6F, 1.95F);
    public static final EntityType<AbstractVillager> VILLAGER = register("minecraft:villager", (type, level) -> new AbstractVillager(type, level) {}, 0.6F, 1.95F);
    public static final EntityType<Projectile> ARROW = register("minecraft:arrow", (type, level) -> new Projectile(type, level) {}, 0.5F, 0.5F);
    private final EntityFactory<T> factory;
    private final float width, height;
    /**
     * Default attributes live on the type here, whereas Minecraft looks them up in a separate
     * table by entity type.
     */
    private AttributeSupplier.Builder defaultAttributes = new AttributeSupplier.Builder();

    private EntityType(EntityFactory<T> factory, float width, float height) { this.factory = factory; this.width = width; this.height = height; }
    public static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.parse(id), new EntityType<>(factory, width, height));
    }
    /**
     * The spawn reason is ignored.
     */
    public T create(Level level, EntitySpawnReason reason) { return factory.create(this, level); }
    public float width() { return width; }
    public float height() { return height; }
    public AttributeSupplier.Builder defaultAttributes() { return defaultAttributes; }
    public void setDefaultAttributes(AttributeSupplier.Builder attributes) { defaultAttributes = attributes; }
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, EntitySpawnRequest request, Function<Entity, Entity> onLoaded) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(tag.getStringOr("id", "")));
        if (type == null) return null;
        Entity entity = type.create(level, request.reason());
        if (entity == null) return null;
        entity.load(tag);
        return onLoaded.apply(entity);
    }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }
        /**
         * The category is ignored.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        /**
         * The key is ignored; the type keeps only its factory and size.
         */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(factory, width, height); }
    }
}
