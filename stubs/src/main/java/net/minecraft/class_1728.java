// Stand-in for Minecraft's MerchantScreenHandler (class_1728): the trading menu between a player and a merchant.
package net.minecraft;

public class class_1728 extends class_1703 {
    /** The merchant traded with. */
    private final class_1915 field_7863;
    /** The cost and result slots; the mod reads this exact field by reflection. */
    private final class_1725 field_7861;
    /** Offers received from the server (client side); null means the merchant's own offers. */
    private class_1916 offers;
    private int experience;
    private int levelProgress;
    private boolean leveled;
    private boolean canRefresh;

    public class_1728(int syncId, class_1661 playerInventory, class_1915 merchant) {
        this.field_7763 = syncId;
        this.field_7863 = merchant;
        this.field_7861 = new class_1725(this::method_17438);
        addSlot(new class_1735(field_7861, 0, 136, 37));
        addSlot(new class_1735(field_7861, 1, 162, 37));
        addSlot(new class_1735(field_7861, 2, 220, 37));
        addPlayerSlots(playerInventory);
        if (merchant instanceof class_3988 trader) {
            experience = trader.experience;
            leveled = trader.method_19270();
            canRefresh = trader.method_20708();
            levelProgress = trader instanceof class_1646 villager ? villager.method_7231().method_16925() : 0;
        }
    }

    public class_1915 merchant() { return field_7863; }

    public void method_17437(class_1916 offers) { this.offers = offers; }

    public class_1916 method_17438() {
        if (offers != null) return offers;
        return field_7863 instanceof class_3988 trader ? trader.method_8264() : new class_1916();
    }

    /** Stand-in helper: what the merchant-offers packet tells a client menu. */
    public void setMerchantState(int levelProgress, int experience, boolean leveled, boolean canRefresh) {
        this.levelProgress = levelProgress;
        this.experience = experience;
        this.leveled = leveled;
        this.canRefresh = canRefresh;
    }

    public int method_19254() { return experience; }

    /** Merchant xp the currently selected offer gives. */
    public int method_19256() {
        class_1916 list = method_17438();
        int index = field_7861.selectionHint();
        return index >= 0 && index < list.size() ? list.get(index).method_19279() : 0;
    }

    public int method_19258() { return levelProgress; }
    public boolean method_19259() { return leveled; }
    public boolean canRefreshTrades() { return canRefresh; }

    /** Selects the offer at the index. */
    public void method_7650(int index) { field_7861.method_7643(index); }

    /** Whether the player may keep using this menu: the merchant is trading with them. */
    public boolean method_7597(class_1657 player) {
        return !(field_7863 instanceof class_3988 trader) || trader.method_8257() == player;
    }

    /**
     * Stand-in helper: takes the result, i.e. makes the trade the inputs pay for: the costs leave the
     * input slots, the sold stack goes into the player's inventory and the merchant records the trade.
     */
    public boolean tradeSelected(class_1657 player) {
        class_1914 offer = field_7861.tradeOffer();
        if (offer == null || !(field_7863 instanceof class_3988 trader)) return false;
        class_1799 a = field_7861.method_5438(0), b = field_7861.method_5438(1);
        class_1799 costA = offer.method_19272(), costB = offer.method_8247();
        class_1799 result = field_7861.method_5441(2);
        if (!costA.method_7960()) a.method_7934(costA.method_7947());
        if (!costB.method_7960()) b.method_7934(costB.method_7947());
        player.method_31548().method_7398(result);
        trader.trade(offer);
        field_7861.method_7647();
        method_7623();
        return true;
    }

    /** Closing gives the input stacks back to the player and ends the merchant's trade. */
    @Override
    public void onClosed(class_1657 player) {
        for (int slot = 0; slot < 2; slot++) {
            class_1799 stack = field_7861.method_5441(slot);
            if (!stack.method_7960()) player.method_31548().method_7398(stack);
        }
        // Minecraft clears the merchant's customer on every close, not only when it is this
        // player.
        if (field_7863 instanceof class_3988 trader && trader.method_8257() == player) trader.method_8259(null);
    }
}
