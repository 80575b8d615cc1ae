// Stand-in for Minecraft's Inventory (class_1263): numbered item stack slots.
package net.minecraft;

public interface class_1263 {
    /** Total count of the item over all slots. */
    default int method_18861(class_1792 item) {
        int count = 0;
        for (int slot = 0; slot < method_5439(); slot++) {
            class_1799 stack = method_5438(slot);
            if (!stack.method_7960() && stack.method_7909() == item) count += stack.method_7947();
        }
        return count;
    }

    /** Marks the content as changed. */
    void method_5431();
    class_1799 method_5438(int slot);
    int method_5439();
    /** Takes the whole stack out of the slot. */
    class_1799 method_5441(int slot);
    void method_5447(int slot, class_1799 stack);
}
