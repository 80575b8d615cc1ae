// Stand-in for net.minecraft.class_5131 (attribute container): base values by attribute id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5131 {
    private final Map<String, Double> values = new LinkedHashMap<>();

    /** Copies every value of the other container into this one. */
    public void method_26846(class_5131 other) {
        // Minecraft also copies attribute modifiers.
        values.putAll(other.values);
    }

    /** Stand-in helper: a value, or the fallback when unset. */
    public double get(String attribute, double fallback) { return values.getOrDefault(attribute, fallback); }

    /** Stand-in helper. */
    public void set(String attribute, double value) { values.put(attribute, value); }
}
