// Stand-in for Minecraft's MerchantEntity (class_3988): a mob that trades: offers, the trading player, xp and an 8-slot inventory.
package net.minecraft;

public abstract class class_3988 extends class_1296 implements class_1915 {
    /** Null until first asked for; then filled by {@link #fillRecipes()}. */
    protected class_1916 offers;
    private class_1657 customer;
    private final class_1277 inventory = new class_1277(8);
    /** Merchant xp earned by trades. */
    protected int experience;

    protected class_3988(class_1299<? extends class_3988> type, class_1937 world) {
        super(type, world);
    }

    /** The offers, generated on first use. */
    public class_1916 method_8264() {
        if (offers == null) {
            offers = new class_1916();
            fillRecipes();
        }
        return offers;
    }

    /** Adds this merchant's first offers to {@link #offers}. */
    protected abstract void fillRecipes();

    /** The player trading now, or null. */
    public class_1657 method_8257() { return customer; }
    public void method_8259(class_1657 player) { customer = player; }
    /** Whether a player is trading with this merchant. */
    public boolean method_18009() { return customer != null; }
    public class_1277 method_35199() { return inventory; }
    /** Whether the trading screen shows a level bar. */
    public boolean method_19270() { return false; }
    /** Whether the offers restock (shown by the trading screen). */
    public boolean method_20708() { return false; }

    /** Stand-in helper: the player starts trading (as on a right click): opens the menu with the offers. */
    public void beginTradeWith(class_1657 player) {
        method_8259(player);
        method_17449(player, method_5476(), 0);
    }

    /** Opens the trading menu and, for a server player, sends the offers with the container id. */
    @Override
    public void method_17449(class_1657 player, class_2561 name, int levelProgress) {
        // Unlike Minecraft, the name argument is ignored and the handler is built with id 0, not
        // the opened screen's id.
        int syncId = player.openHandledScreen(new class_1728(0, player.method_31548(), this));
        class_1916 list = method_8264();
        if (player instanceof class_3222 serverPlayer && !list.isEmpty()) {
            serverPlayer.method_17354(syncId, list, levelProgress, experience, method_19270(), method_20708());
        }
    }

    /** Records a completed trade of the offer: one more use, its xp, then {@link #method_8262}. */
    public void trade(class_1914 offer) {
        offer.method_8244();
        experience += offer.method_19279();
        method_8262(offer);
    }

    /** What happens after a trade beyond the use and xp (villagers level up, remember the player). */
    protected void method_8262(class_1914 offer) {
        // Abstract in Minecraft; this stub only logs.
        if (world != null) world.log("trade " + method_5628() + " " + offer.method_8250());
    }

    /** Saves offers, inventory and xp along with the entity. */
    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        class_2499 list = new class_2499();
        for (class_1914 offer : method_8264()) list.add((class_2520) class_1914.field_48849.encodeStart(class_2509.field_11560, offer).getOrThrow());
        nbt.method_10566("Offers", list);
        nbt.method_10566("Inventory", inventory.toNbt());
        nbt.method_10569("Xp", experience);
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        if (nbt.method_10545("Offers")) {
            offers = new class_1916();
            for (class_2520 tag : nbt.method_10554("Offers", 10)) class_1914.field_48849.parse(class_2509.field_11560, tag).result().ifPresent(offers::add);
        }
        inventory.fromNbt(nbt.method_10554("Inventory", 10));
        if (nbt.method_10580("Xp") instanceof class_2514 xp) experience = xp.method_10701();
    }
}
