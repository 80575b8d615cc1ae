// Stand-in for net.minecraft.class_9331 (data component type): an id plus the codec that saves its values.
package net.minecraft;

import com.mojang.serialization.Codec;

public interface class_9331<T> {
    /** Stand-in helper: the component id, e.g. minecraft:custom_data. */
    class_2960 id();

    /** Stand-in helper: the codec of the component's values. */
    Codec<T> codec();

    /** Stand-in helper: a component type. */
    static <T> class_9331<T> of(class_2960 id, Codec<T> codec) {
        return new Type<>(id, codec);
    }

    record Type<T>(class_2960 id, Codec<T> codec) implements class_9331<T> {
        @Override public String toString() { return id.toString(); }
    }
}
