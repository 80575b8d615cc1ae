/*
 * Builds a condition editor model from a trade view. For each visible offer it makes one condition
 * with filters for the sell item, both buy items, each sell-item enchantment with its level, and
 * each sell-item effect id; when asked, it also adds every leaf of the sell item's tag data. Each
 * condition is appended to the root group of a fresh model. All filters are built by one helper,
 * so every filter starts enabled, not required and not negated.
 */
package art.arcane.pepsied.villagerordinance.client.condition;

import art.arcane.pepsied.villagerordinance.condition.ConditionComparison;
import art.arcane.pepsied.villagerordinance.condition.ConditionField;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshotNbt;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Turns the villager's current trades into a profile that asks for exactly those trades again,
 * e.g. to keep rolling a second villager until it offers the same set.
 */
@Environment(EnvType.CLIENT)
public final class ConditionProfileTradeCloneFactory {
    private ConditionProfileTradeCloneFactory() {
    }

    /**
     * One condition per visible offer under an AND root, so the profile matches only when every
     * one of those trades is offered again.
     */
    public static ConditionEditorModel fromTradeViewState(TradeViewState tradeViewState, boolean includeSellItemNbt) {
        ConditionEditorModel model = new ConditionEditorModel();
        for (OfferSnapshot offer : Objects.requireNonNull(tradeViewState, "tradeViewState").visibleOffers()) {
            ConditionEntryState condition = new ConditionEntryState();
            // An empty slot becomes an IS_EMPTY filter rather than being skipped, so an offer with
            // no second buy item also asks that the cloned trade has none.
            condition.addFilter(itemFilter(ConditionField.SELL_ITEM, offer.sellItem()));
            condition.addFilter(itemFilter(ConditionField.FIRST_BUY_ITEM, offer.firstBuyItem()));
            condition.addFilter(itemFilter(ConditionField.SECOND_BUY_ITEM, offer.secondBuyItem()));
            for (EnchantmentSnapshot enchantment : offer.sellItemEnchantments()) {
                // The level goes into the detail as a decimal string, e.g. level 3 gives detail
                // "3", which the text form writes as "id@3".
                condition.addFilter(filter(ConditionField.SELL_ITEM_ENCHANTMENT, ConditionComparison.CONTAINS,
                        enchantment.enchantmentId(), Integer.toString(enchantment.level())));
            }
            for (String effectId : ItemStackSnapshotNbt.effectIds(offer.sellItem())) {
                condition.addFilter(filter(ConditionField.SELL_ITEM_EFFECT, ConditionComparison.CONTAINS, effectId, ""));
            }
            // Each leaf yields one EQUALS filter with the leaf path as value and the leaf's value
            // as detail, the order the text form writes for NBT paths.
            if (includeSellItemNbt) {
                for (ItemStackSnapshotNbt.NbtPathValue leaf : ItemStackSnapshotNbt.flattenItemTagLeafValues(offer.sellItem(), null)) {
                    condition.addFilter(filter(ConditionField.SELL_ITEM_NBT_PATH, ConditionComparison.EQUALS, leaf.path(), leaf.value()));
                }
            }
            // children() is the group's live list, so this adds the condition directly to the
            // model's root.
            model.rootGroup().children().add(condition);
        }
        return model;
    }

    private static ConditionFilterState itemFilter(ConditionField field, ItemStackSnapshot item) {
        return item.empty()
                ? filter(field, ConditionComparison.IS_EMPTY, "", "")
                : filter(field, ConditionComparison.EQUALS, item.itemId(), "");
    }

    private static ConditionFilterState filter(ConditionField field, ConditionComparison comparison, String value, String detail) {
        // The argument order is enabled, mustBeMet, negated, then field, comparison, value and
        // detail, the same order the parser uses.
        return new ConditionFilterState(true, false, false, field, comparison, value, detail);
    }
}
