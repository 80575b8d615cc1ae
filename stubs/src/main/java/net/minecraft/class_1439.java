// Stand-in for Minecraft's IronGolemEntity (class_1439): the village guard; summoned by villagers or built by a player.
package net.minecraft;

public class class_1439 extends class_1308 {
    /** Built by a player (not summoned by villagers). */
    public boolean playerCreated;

    public class_1439(class_1299<? extends class_1439> type, class_1937 world) {
        super(type, world);
    }
}
