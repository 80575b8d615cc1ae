/*
 * Kinds of criteria a villager locate query can match on.
 */
package art.arcane.pepsied.villagerordinance.network.model;

public enum VillagerLocateQueryType {
    ENCHANTMENT,
    ITEM,
    SELL_ITEM,
    FIRST_BUY_ITEM,
    SECOND_BUY_ITEM,
    PROFESSION
}
