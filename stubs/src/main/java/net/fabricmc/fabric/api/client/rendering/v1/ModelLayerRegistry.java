// Stand-in for Fabric API's ModelLayerRegistry: only what this project calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class ModelLayerRegistry {
    private static final Map<ModelLayerLocation, TexturedLayerDefinitionProvider> LAYERS = new ConcurrentHashMap<>();

    public static void registerModelLayer(ModelLayerLocation location, TexturedLayerDefinitionProvider provider) { LAYERS.put(location, provider); }
    public static ModelPart bake(ModelLayerLocation location) {
        TexturedLayerDefinitionProvider provider = LAYERS.get(location);
        if (provider == null) throw new IllegalArgumentException("No model for layer " + location);
        return provider.createLayerDefinition().bakeRoot();
    }

    public interface TexturedLayerDefinitionProvider { LayerDefinition createLayerDefinition(); }
}
