// Stand-in for Minecraft's EntityRenderer (draws nothing; it only fills render states): only what this project calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {}
    public abstract S createRenderState();
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        state.entityType = entity.getType();
        return state;
    }
}
