// Stand-in for Minecraft's Slot (class_1735): one slot of an inventory as shown in a screen handler.
package net.minecraft;

public class class_1735 {
    public final class_1263 inventory;
    public final int index;
    public final int x, y;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public class_1799 method_7677() { return inventory.method_5438(index); }

    /** Stand-in helper: puts a stack into the slot. */
    public void setStack(class_1799 stack) {
        inventory.method_5447(index, stack);
        inventory.method_5431();
    }
}
