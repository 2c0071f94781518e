// Stand-in for Minecraft's EntityRendererProvider: only what this project calls.
package net.minecraft.client.renderer.entity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /**
     * Unlike Minecraft's, holds no game resources; only bakes layers.
     */
    class Context {
        public ModelPart bakeLayer(ModelLayerLocation location) { return ModelLayerRegistry.bake(location); }
    }
}
