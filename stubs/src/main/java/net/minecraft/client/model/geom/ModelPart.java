// Stand-in for Minecraft's ModelPart: only what this project calls.
package net.minecraft.client.model.geom;

import java.util.*;

public record ModelPart(List<float[]> cubes, PartPose pose, Map<String, ModelPart> children) {
    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }
}
