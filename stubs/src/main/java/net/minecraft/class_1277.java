// Stand-in for Minecraft's SimpleInventory (class_1277): a fixed number of stack slots (a villager's 8-slot inventory).
package net.minecraft;

import java.util.Arrays;

public class class_1277 implements class_1263 {
    private final class_1799[] stacks;
    /** Counts changes (markDirty calls). */
    public int changeCount;

    public class_1277(int size) {
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override public void method_5431() { changeCount++; }
    @Override public class_1799 method_5438(int slot) { return stacks[slot]; }
    @Override public int method_5439() { return stacks.length; }
    /**
     * Neither marks dirty nor caps the count, unlike Minecraft's SimpleInventory.setStack.
     */
    @Override public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack == null ? class_1799.field_8037 : stack; }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 removed = stacks[slot];
        stacks[slot] = class_1799.field_8037;
        method_5431();
        return removed;
    }

    /** Stand-in helper: puts the stack into the first empty slot; returns what did not fit. */
    public class_1799 addStack(class_1799 stack) {
        // Never merges into a matching stack, unlike Minecraft's addStack, which fills those
        // first.
        for (int slot = 0; slot < stacks.length && !stack.method_7960(); slot++) {
            if (stacks[slot].method_7960()) {
                stacks[slot] = stack;
                method_5431();
                return class_1799.field_8037;
            }
        }
        return stack;
    }

    /** Stand-in helper: NBT list of {Slot, Item} for the filled slots. */
    public class_2499 toNbt() {
        class_2499 list = new class_2499();
        for (int slot = 0; slot < stacks.length; slot++) {
            if (stacks[slot].method_7960()) continue;
            class_2487 tag = new class_2487();
            tag.method_10569("Slot", slot);
            tag.method_10566("Item", (class_2520) class_1799.field_24671.encodeStart(class_2509.field_11560, stacks[slot]).getOrThrow());
            list.add(tag);
        }
        return list;
    }

    /** Stand-in helper: reads {@link #toNbt} back (slots not listed become empty). */
    public void fromNbt(class_2499 list) {
        Arrays.fill(stacks, class_1799.field_8037);
        for (class_2520 element : list) {
            if (element instanceof class_2487 tag && tag.method_10580("Slot") instanceof class_2514 slot
                    && slot.method_10701() >= 0 && slot.method_10701() < stacks.length) {
                stacks[slot.method_10701()] = class_1799.field_24671.parse(class_2509.field_11560, tag.method_10580("Item")).result().orElse(class_1799.field_8037);
            }
        }
    }
}
