// Stand-in for net.minecraft.class_9306 (traded item): a trade cost of an item, a count and required components.
package net.minecraft;

public record class_9306(class_6880<class_1792> item, int count, class_9329 components) {
    /** Stand-in helper: a new stack of this cost, carrying the required components. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_1799 itemStack() {
        class_1799 stack = new class_1799(item.comp_349(), count);
        components.components().values().forEach((type, value) -> stack.set((class_9331) type, value));
        return stack;
    }
}
