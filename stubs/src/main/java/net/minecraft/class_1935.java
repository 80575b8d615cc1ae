// Stand-in for net.minecraft.class_1935 (item convertible): items and blocks that stand for an item.
package net.minecraft;

public interface class_1935 {
    /** Stand-in helper: the item this stands for. */
    class_1792 asItem();
}
