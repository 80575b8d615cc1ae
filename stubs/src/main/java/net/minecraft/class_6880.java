// Stand-in for net.minecraft.class_6880 (registry entry): a value with the key it is registered under.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T comp_349();

    boolean method_40225(class_5321<T> key);

    Optional<class_5321<T>> method_40230();

    /** A reference entry; the key is null for a direct (unregistered) entry. */
    public static class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override public T comp_349() { return value; }
        @Override public boolean method_40225(class_5321<T> other) { return key != null && key.equals(other); }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.ofNullable(key); }

        @Override public boolean equals(Object o) {
            return o instanceof class_6883<?> e && java.util.Objects.equals(e.key, key) && (key != null || java.util.Objects.equals(e.value, value));
        }

        @Override public int hashCode() { return key != null ? key.hashCode() : java.util.Objects.hashCode(value); }
        @Override public String toString() { return "Reference{" + (key == null ? value : key.method_29177()) + "}"; }
    }
}
