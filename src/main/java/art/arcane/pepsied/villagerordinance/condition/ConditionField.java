/*
 * Properties a matcher tests; the codec also reads the stored name SLOT_IN_TIER as TRADE_ROW.
 */
package art.arcane.pepsied.villagerordinance.condition;

public enum ConditionField {
    VISIBILITY,
    TIER,
    TRADE_ROW,
    SELL_ITEM,
    SELL_ITEM_EFFECT,
    SELL_ITEM_NBT_PATH,
    FIRST_BUY_ITEM,
    SECOND_BUY_ITEM,
    SELL_ITEM_ENCHANTMENT,
    BASE_PRICE
}
