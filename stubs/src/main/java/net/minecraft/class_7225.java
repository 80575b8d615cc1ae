// Stand-in for net.minecraft.class_7225 (registry wrapper) and its lookups: views over the stand-in registries.
package net.minecraft;

import com.mojang.serialization.DynamicOps;
import java.util.stream.Stream;

public interface class_7225<T> extends class_7871<T> {
    /** Stand-in helper: all entries in registration order. */
    Stream<class_6880.class_6883<T>> entries();

    default Stream<class_5321<T>> method_46754() {
        return entries().map(entry -> entry.method_40230().orElseThrow());
    }

    public static interface class_7226<T> extends class_7225<T> {
    }

    /** Registry lookup: every stand-in registry is global, so any instance sees the same registries. */
    public static interface class_7874 {
        @SuppressWarnings("unchecked")
        default <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey) {
            class_2378<?> registry = class_7923.byKey(registryKey.method_29177());
            if (registry == null) {
                throw new IllegalStateException("Missing registry " + registryKey.method_29177());
            }
            return (class_7226<T>) registry;
        }

        default <V> class_6903<V> method_57093(DynamicOps<V> ops) {
            return new class_6903<>(ops, this);
        }
    }
}
