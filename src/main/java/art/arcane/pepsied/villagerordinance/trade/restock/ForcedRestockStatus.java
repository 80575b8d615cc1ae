/*
 * Outcomes of ForcedRestockService.apply; only APPLIED_OVERRIDE and NO_OVERRIDE_NEEDED come with
 * overrideAllowed set.
 */
package art.arcane.pepsied.villagerordinance.trade.restock;

public enum ForcedRestockStatus {
    BYPASSED_VANILLA,
    APPLIED_OVERRIDE,
    NO_OVERRIDE_NEEDED,
    DENIED_OUTSIDE_RESTOCK_WINDOW,
    DENIED_INVALID_VILLAGER_STATE
}
