// Stand-in for net.minecraft.class_465 (HandledScreen): a screen over a menu (screen handler), centred as a backgroundWidth x backgroundHeight window at x, y.
package net.minecraft;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public abstract class class_465<T extends class_1703> extends class_437 {
    /** Window left edge. */
    protected int field_2776;
    /** Window top edge. */
    protected int field_2800;
    /** Window width. */
    protected int field_2792 = 176;
    /** Window height. */
    protected int field_2779 = 166;
    /** The menu this screen shows. */
    protected T field_2797;
    protected final class_1661 playerInventory;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.playerInventory = inventory;
    }

    public T method_17577() {
        return this.field_2797;
    }

    /** Centres the window in the screen. */
    @Override
    protected void method_25426() {
        this.field_2776 = (this.field_22789 - this.field_2792) / 2;
        this.field_2800 = (this.field_22790 - this.field_2779) / 2;
    }

    /** Children and Escape first; otherwise the inventory key closes the screen too. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (this.field_22787 != null && this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
            this.method_25419();
            return true;
        }
        return false;
    }

    /** The screen tick runs the handled-screen tick. */
    @Override
    public void method_25393() {
        this.method_37432();
    }

    /** Per-tick work of the handled screen. */
    protected void method_37432() {
    }

    /**
     * Closing the screen closes the menu: the client player is back on its own inventory menu, and the
     * server player's menu closes too, as on the game's container-close packet.
     */
    @Override
    public void method_25419() {
        class_746 player = this.field_22787 == null ? null : this.field_22787.field_1724;
        if (player != null && player.field_7512 == this.field_2797) {
            player.field_7512 = player.field_7498;
        }
        class_3222 serverPlayer = ClientPlayNetworking.connectedPlayer();
        if (serverPlayer != null) {
            serverPlayer.closeScreen();
        }
        super.method_25419();
    }

    /** Taken off the screen (closed or covered by another screen); the menu itself stays open until closed. */
    @Override
    public void method_25432() {
    }
}
