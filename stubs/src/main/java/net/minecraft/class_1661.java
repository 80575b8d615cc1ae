// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0-8 hotbar), 4 armor slots and the off hand (slot 40).
package net.minecraft;

import java.util.Arrays;
import java.util.Objects;

public class class_1661 implements class_1263 {
    public static final int MAIN_SIZE = 36, OFF_HAND_SLOT = 40, SIZE = 41;
    public final class_1657 player;
    private final class_1799[] stacks = new class_1799[SIZE];
    /** Hotbar slot held in the main hand (0-8). */
    public int selectedSlot;
    /** Counts changes (markDirty calls). */
    public int changeCount;

    public class_1661(class_1657 player) {
        this.player = player;
        Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override public int method_5439() { return SIZE; }
    @Override public class_1799 method_5438(int slot) { return stacks[slot]; }
    @Override public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack == null ? class_1799.field_8037 : stack; }
    @Override public void method_5431() { changeCount++; }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 removed = stacks[slot];
        stacks[slot] = class_1799.field_8037;
        return removed;
    }

    /** Puts the stack into the inventory (merging into equal stacks first, then empty slots); what does not fit is dropped. */
    public void method_7398(class_1799 stack) {
        if (stack.method_7960()) return;
        // Merges in main-slot order only; the game first tries the held stack and then the off
        // hand.
        for (int slot = 0; slot < MAIN_SIZE && !stack.method_7960(); slot++) {
            class_1799 here = stacks[slot];
            if (!here.method_7960() && here.method_7909() == stack.method_7909()
                    && Objects.equals(here.method_57353(), stack.method_57353())) {
                int moved = Math.min(stack.method_7947(), here.method_7914() - here.method_7947());
                if (moved > 0) {
                    here.method_7939(here.method_7947() + moved);
                    stack.method_7939(stack.method_7947() - moved);
                }
            }
        }
        for (int slot = 0; slot < MAIN_SIZE && !stack.method_7960(); slot++) {
            if (stacks[slot].method_7960()) {
                stacks[slot] = stack.method_7972();
                stack.method_7939(0);
            }
        }
        if (!stack.method_7960()) {
            player.droppedStacks.add(stack.method_7972());
            stack.method_7939(0);
        }
        method_5431();
    }
}
