/*
 * Names the reasons recorded when a villager's locked trade cache is dropped.
 */
package art.arcane.pepsied.villagerordinance.offer.cache;

public enum LockedTradeCacheInvalidationReason {
    PROFESSION_CHANGED,
    DETRAINED,
    OFFERS_REGENERATED,
    ABNORMAL_VILLAGER_STATE
}
