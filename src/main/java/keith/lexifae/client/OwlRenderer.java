/*
 * Draws the owl entity by baking OwlModel from its registered layer, which LexiFaeClient
 * registers. Every frame uses one fixed texture and a fresh OwlRenderState.
 */
package keith.lexifae.client;

import keith.lexifae.OwlEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

/**
 * Renderer for [OwlEntity]: [OwlModel] baked from its layer, a fixed texture and a 0.4 shadow.
 */
public class OwlRenderer extends MobRenderer<OwlEntity, OwlRenderState, OwlModel> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("lexi_fae", "textures/entity/owl.png");

    public OwlRenderer(final EntityRendererProvider.Context context) {
        // 0.4F is the shadow radius passed to MobRenderer.
        super(context, new OwlModel(context.bakeLayer(OwlModel.LAYER)), 0.4F);
    }

    @Override
    public Identifier getTextureLocation(final OwlRenderState state) {
        return TEXTURE;
    }

    @Override
    public OwlRenderState createRenderState() {
        // MobRenderer fills this empty state from the entity during extraction.
        return new OwlRenderState();
    }

}
