// Stand-in for net.minecraft.class_5321 (registry key): the id of a value inside the registry with a given id.
package net.minecraft;

public class class_5321<T> {
    private static final class_2960 ROOT = class_2960.method_60655("minecraft", "root");
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public class_2960 method_29177() { return value; }

    /** Stand-in helper: id of the registry this key belongs to. */
    public class_2960 registry() { return registry; }

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registryKey, class_2960 id) {
        return new class_5321<>(registryKey.value, id);
    }

    /** Stand-in helper: the key naming a registry, e.g. ofRegistry("item"). */
    public static <T> class_5321<class_2378<T>> ofRegistry(String path) {
        return new class_5321<>(ROOT, class_2960.method_60655("minecraft", path));
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5321<?> key && key.registry.equals(registry) && key.value.equals(value);
    }

    @Override public int hashCode() { return 31 * registry.hashCode() + value.hashCode(); }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
