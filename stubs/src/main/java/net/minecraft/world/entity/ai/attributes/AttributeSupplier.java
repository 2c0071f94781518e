// Stand-in for Minecraft's AttributeSupplier: only what this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public final class AttributeSupplier {
    public static final class Builder {
        private final Map<Holder<Attribute>, Double> values = new HashMap<>();

        public Builder add(Holder<Attribute> attribute, double value) { values.put(attribute, value); return this; }
        /**
         * An attribute that was never added gives its default here, where Minecraft's
         * AttributeSupplier throws.
         */
        public double value(Holder<Attribute> attribute) { return values.getOrDefault(attribute, attribute.value().defaultValue()); }
    }
}
