// Stand-in for net.minecraft.class_1890 (enchantment helper): reads a stack's enchantments.
package net.minecraft;

public class class_1890 {
    /** The stack's enchantments: the stored ones of a book-like stack, else the applied ones, else none. */
    public static class_9304 method_57532(class_1799 stack) {
        class_9304 stored = stack.method_57824(class_9334.STORED_ENCHANTMENTS);
        if (stored != null) {
            return stored;
        }
        class_9304 applied = stack.method_57824(class_9334.ENCHANTMENTS);
        return applied != null ? applied : class_9304.EMPTY;
    }
}
