// Stand-in for net.minecraft.class_9322 (components access): reads component values.
package net.minecraft;

public interface class_9322 {
    class_9323 method_57353();

    /** The component's value, or null. */
    @SuppressWarnings("unchecked")
    default <T> T method_57824(class_9331<? extends T> type) {
        return (T) method_57353().values().get(type);
    }
}
