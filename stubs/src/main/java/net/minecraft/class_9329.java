// Stand-in for net.minecraft.class_9329 (component predicate): matches component maps that hold all its values.
package net.minecraft;

import java.util.Objects;

public class class_9329 implements java.util.function.Predicate<class_9323> {
    private final class_9323 components;

    private class_9329(class_9323 components) {
        this.components = components;
    }

    public static class_9329 method_57865(class_9323 components) {
        return new class_9329(class_9323.of(components.values()));
    }

    /** Stand-in helper: the required component values. */
    public class_9323 components() { return components; }

    @Override public boolean test(class_9323 other) {
        return components.values().entrySet().stream()
                .allMatch(entry -> Objects.equals(other.values().get(entry.getKey()), entry.getValue()));
    }

    @Override public boolean equals(Object o) { return o instanceof class_9329 p && p.components.equals(components); }
    @Override public int hashCode() { return components.hashCode(); }
}
