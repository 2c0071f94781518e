/*
 * Hooks the start of entity render-state extraction, so an NPC with a synced animal form is drawn
 * from LexiClientForms' substitute state instead of her own.
 */
package keith.lexifae.mixin.client;

import keith.lexifae.client.LexiClientForms;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A null answer from trySubstitute lets vanilla extraction run unchanged.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {
    @Inject(method = "extractEntity", at = @At("HEAD"), cancellable = true)
    private void lexi$substitute(Entity entity, float partialTick, CallbackInfoReturnable<EntityRenderState> cir) {
        EntityRenderState substitute =
                LexiClientForms.trySubstitute((EntityRenderDispatcher) (Object) this, entity, partialTick);
        if (substitute != null) cir.setReturnValue(substitute);
    }
}
