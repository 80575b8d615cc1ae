// Stand-in for net.minecraft.class_2378 (registry): values keyed by identifier (implementation in class_7923.Simple).
package net.minecraft;

import java.util.Set;

public interface class_2378<T> extends class_7225.class_7226<T>, class_2359<T> {
    /** Id of a registered value, or null. */
    class_2960 method_10221(T value);

    /** Value with the id; a defaulted registry answers its default value for unknown ids, others null. */
    T method_10223(class_2960 id);

    /** Registers a value under an id and returns it. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.register(id, value);
        return value;
    }

    Set<class_2960> method_10235();

    boolean method_10250(class_2960 id);

    /** Stand-in helper: adds a value and returns its reference entry. */
    class_6880.class_6883<T> register(class_2960 id, T value);

    /** Stand-in helper: the reference entry of a registered value, or null. */
    class_6880.class_6883<T> entry(T value);
}
