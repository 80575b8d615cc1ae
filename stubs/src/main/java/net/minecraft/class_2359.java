// Stand-in for net.minecraft.class_2359 (indexed iterable): values by raw numeric id.
package net.minecraft;

public interface class_2359<T> extends Iterable<T> {
    /** The value with the raw id, or null. */
    T method_10200(int rawId);
}
