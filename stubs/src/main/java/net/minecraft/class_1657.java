// Stand-in for Minecraft's PlayerEntity (class_1657): game profile, inventory (hands live in it), abilities, sneaking, screen handlers and received messages.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    /** A chat line (overlay=false) or action-bar line (overlay=true) the player received. */
    public record Message(class_2561 text, boolean overlay) {
        public String string() { return text.getString(); }
    }

    /** The player's own inventory screen handler. */
    public class_1723 field_7498;
    /** The screen handler now open (the player's own one when no other is). */
    public class_1703 field_7512;
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    public boolean sneaking;
    public boolean spectator;
    /** Messages received, oldest first. */
    public final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    /** Stacks that did not fit into the inventory and were dropped. */
    public final List<class_1799> droppedStacks = new ArrayList<>();
    private int lastSyncId;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        method_5826(profile.getId());
        field_7498 = new class_1723(inventory);
        field_7512 = field_7498;
    }

    public GameProfile method_7334() { return profile; }
    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    public boolean method_21823() { return sneaking; }
    public boolean method_7325() { return spectator; }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return inventory.method_5438(hand == class_1268.field_5808 ? inventory.selectedSlot : class_1661.OFF_HAND_SLOT);
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        inventory.method_5447(hand == class_1268.field_5808 ? inventory.selectedSlot : class_1661.OFF_HAND_SLOT, stack);
    }

    /** Opens the handler as the current screen and gives it the next container id (1..100), which is returned. */
    public int openHandledScreen(class_1703 handler) {
        if (field_7512 != field_7498) closeScreen();
        lastSyncId = lastSyncId % 100 + 1;
        handler.field_7763 = lastSyncId;
        field_7512 = handler;
        return lastSyncId;
    }

    /** Goes back to the player's own screen handler. */
    public void closeScreen() {
        if (field_7512 != field_7498) field_7512.onClosed(this);
        field_7512 = field_7498;
    }

    /** A dead player stays in the world (it is not discarded). */
    @Override
    protected void onDeath(class_1282 source) {
        // Drops nothing and sends no death message, unlike the game, where a dying player drops
        // the inventory unless keepInventory is on.
        dead = true;
        world.log("death " + method_5628() + " " + method_5864());
    }
}
