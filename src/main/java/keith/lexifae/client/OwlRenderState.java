package keith.lexifae.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Per-frame render data for [OwlRenderer]; adds no fields to LivingEntityRenderState.
 */
public class OwlRenderState extends LivingEntityRenderState {
}
