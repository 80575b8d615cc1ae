// Stand-in for Minecraft's Merchant (class_1915): something a player can open a trading menu with.
package net.minecraft;

public interface class_1915 {
    /**
     * Opens the trading menu for the player (titled with the name, showing the level); merchants with
     * offers also send them to the player's client.
     */
    default void method_17449(class_1657 player, class_2561 name, int levelProgress) {
        // Name, level and offers are ignored here.
        player.openHandledScreen(new class_1728(0, player.method_31548(), this));
    }
}
