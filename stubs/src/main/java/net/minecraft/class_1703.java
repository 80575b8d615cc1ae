// Stand-in for Minecraft's ScreenHandler (class_1703): the slots of an open menu, its container id and the cursor stack.
package net.minecraft;

public abstract class class_1703 {
    /** Slots in menu order. */
    public class_2371<class_1735> field_7761 = class_2371.create();
    /** Container (sync) id; set when the player opens the menu. */
    public int field_7763;
    /** Stack carried by the mouse cursor. */
    public class_1799 cursorStack = class_1799.field_8037;
    /** Counts content broadcasts (sendContentUpdates calls). */
    public int revision;

    protected class_1735 addSlot(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    /** Adds the 27 main and 9 hotbar slots of the player inventory (so the last 36 slots are the player's). */
    protected void addPlayerSlots(class_1263 playerInventory) {
        for (int i = 9; i < 36; i++) addSlot(new class_1735(playerInventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) addSlot(new class_1735(playerInventory, i, 8 + i * 18, 142));
    }

    public class_1799 method_34255() { return cursorStack; }
    public class_1735 method_7611(int index) { return field_7761.get(index); }

    /** Sends the current contents to the viewer; here it only counts the broadcast. */
    public void method_7623() { revision++; }

    /** Stand-in helper: called when the player closes this menu. */
    public void onClosed(class_1657 player) { }
}
