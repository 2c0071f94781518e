/*
 * A small owl: a body with a head on top and a wing on each side, on a 32x32 texture. The layer
 * is registered by LexiFaeClient and baked by OwlRenderer.
 */
package keith.lexifae.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

/**
 * Model for [OwlEntity]; its parts hold no animation, so the owl is drawn in one pose.
 */
public class OwlModel extends EntityModel<OwlRenderState> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("lexi_fae", "owl"), "main");

    public OwlModel(final ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Offsets are in model pixels from the entity's feet, 24 being the ground line.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -4.0F, -2.5F, 6.0F, 8.0F, 5.0F),
                PartPose.offset(0.0F, 18.0F, 0.0F));
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 13).addBox(-3.0F, -5.0F, -2.5F, 6.0F, 5.0F, 5.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));
        root.addOrReplaceChild("left_wing", CubeListBuilder.create().texOffs(22, 0).addBox(0.0F, 0.0F, -2.0F, 1.0F, 6.0F, 4.0F),
                PartPose.offset(3.0F, 15.0F, 0.0F));
        root.addOrReplaceChild("right_wing", CubeListBuilder.create().texOffs(22, 10).addBox(-1.0F, 0.0F, -2.0F, 1.0F, 6.0F, 4.0F),
                PartPose.offset(-3.0F, 15.0F, 0.0F));
        return LayerDefinition.create(mesh, 32, 32);
    }

}
