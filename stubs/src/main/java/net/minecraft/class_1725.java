// Stand-in for Minecraft's MerchantInventory (class_1725): the two cost slots and the result slot of a merchant menu, and the selected offer.
package net.minecraft;

import java.util.function.Supplier;

public class class_1725 implements class_1263 {
    private final class_1799[] stacks = {class_1799.field_8037, class_1799.field_8037, class_1799.field_8037};
    private final Supplier<class_1916> offers;
    /** Index of the offer picked in the screen; the mod reads this exact field by reflection. */
    private int field_7842;
    /** The offer the current inputs pay for, or null. */
    private class_1914 tradeOffer;
    public int changeCount;

    public class_1725(Supplier<class_1916> offers) {
        this.offers = offers;
    }

    @Override public void method_5431() { changeCount++; }
    @Override public class_1799 method_5438(int slot) { return stacks[slot]; }
    @Override public int method_5439() { return stacks.length; }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 removed = stacks[slot];
        stacks[slot] = class_1799.field_8037;
        if (slot != 2) method_7647();
        return removed;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks[slot] = stack == null ? class_1799.field_8037 : stack;
        if (slot != 2) method_7647();
    }

    /** Picks the offer to prefer and recomputes the result. */
    public void method_7643(int index) {
        field_7842 = index;
        method_7647();
    }

    public int selectionHint() { return field_7842; }
    public class_1914 tradeOffer() { return tradeOffer; }

    /** Recomputes the result slot: the selected offer if the inputs pay for it, else the first offer they pay for. */
    public void method_7647() {
        tradeOffer = null;
        class_1916 list = offers.get();
        if (!stacks[0].method_7960() || !stacks[1].method_7960()) {
            if (field_7842 >= 0 && field_7842 < list.size() && pays(list.get(field_7842))) tradeOffer = list.get(field_7842);
            for (int i = 0; tradeOffer == null && i < list.size(); i++) if (pays(list.get(i))) tradeOffer = list.get(i);
        }
        stacks[2] = tradeOffer == null ? class_1799.field_8037 : tradeOffer.method_8250().method_7972();
        method_5431();
    }

    private boolean pays(class_1914 offer) {
        return !offer.method_8255() && covers(stacks[0], offer.method_19272()) && covers(stacks[1], offer.method_8247());
    }

    /** Stand-in helper: whether the input holds at least the cost (an empty cost is always covered). */
    static boolean covers(class_1799 input, class_1799 cost) {
        // Only item type and count are compared here; Minecraft's cost check also matches the
        // cost's component conditions.
        return cost.method_7960() || !input.method_7960() && input.method_7909() == cost.method_7909() && input.method_7947() >= cost.method_7947();
    }
}
