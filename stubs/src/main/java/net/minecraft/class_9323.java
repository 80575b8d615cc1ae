// Stand-in for net.minecraft.class_9323 (component map): an unmodifiable snapshot of component values.
package net.minecraft;

import java.util.Map;

public interface class_9323 {
    /** Stand-in helper: the values by type, in insertion order. */
    Map<class_9331<?>, Object> values();

    /** Stand-in helper: a snapshot of the given values. */
    static class_9323 of(Map<class_9331<?>, Object> values) {
        return new Snapshot(java.util.Collections.unmodifiableMap(new java.util.LinkedHashMap<>(values)));
    }

    record Snapshot(Map<class_9331<?>, Object> values) implements class_9323 {
    }
}
