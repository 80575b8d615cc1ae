// Stand-in for Minecraft's PlayerScreenHandler (class_1723): the player's own inventory menu (container id 0).
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723() { }

    /** The menu over the player's inventory slots. */
    public class_1723(class_1661 inventory) {
        // Only the player slots; Minecraft's menu also has crafting and armor slots.
        addPlayerSlots(inventory);
    }
}
