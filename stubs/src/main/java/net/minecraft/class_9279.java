// Stand-in for net.minecraft.class_9279 (custom data component): an immutable copy of an NBT compound.
package net.minecraft;

import java.util.function.Consumer;

public class class_9279 {
    private final class_2487 tag;

    /** Stand-in helper: custom data holding a copy of the compound. */
    public class_9279(class_2487 tag) {
        this.tag = tag.method_10553();
    }

    /** Edits the stack's custom data: the consumer changes a copy, which is then stored on the stack. */
    public static void method_57452(class_9331<class_9279> type, class_1799 stack, Consumer<class_2487> editor) {
        class_9279 current = stack.method_57824(type);
        class_2487 edited = current == null ? new class_2487() : current.method_57461();
        editor.accept(edited);
        stack.set(type, edited.method_33133() ? null : new class_9279(edited));
    }

    /** A copy of the compound. */
    public class_2487 method_57461() { return tag.method_10553(); }

    @Override public boolean equals(Object o) { return o instanceof class_9279 d && d.tag.equals(tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
