/*
 * Wires the client side at startup: form-update packets go to LexiClientForms, and the owl entity
 * gets its renderer and model layer. Each received payload is logged and then handed to the
 * client's task queue.
 */
package keith.lexifae.client;

import keith.lexifae.LexiEntities;
import keith.lexifae.LexiFae;
import keith.lexifae.LexiFormPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;

/**
 * Client-only init. Registers the [LexiFormPayload] type and its client receiver that feeds
 * [LexiClientForms], the [OwlRenderer] for [LexiEntities.OWL] and the [OwlModel] layer.
 */
public final class LexiFaeClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Must come before registerGlobalReceiver, which refers to LexiFormPayload.TYPE.
        LexiFormPayload.registerType();
        ClientPlayNetworking.registerGlobalReceiver(
                LexiFormPayload.TYPE,
                (payload, context) -> {
                    LexiFae.LOGGER.info("LEXI_DIAG recv npc={} form={}", payload.npc(), payload.form());
                    // The update is scheduled through the client's executor instead of being
                    // applied inside the receiver callback.
                    context.client().execute(() ->
                            LexiClientForms.update(payload.npc(), payload.form()));
                });
        EntityRendererRegistry.register(
                LexiEntities.OWL,
                OwlRenderer::new);
        ModelLayerRegistry.registerModelLayer(
                OwlModel.LAYER,
                OwlModel::createBodyLayer);
    }
}
