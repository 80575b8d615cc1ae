/*
 * Two plain restock mode constants, with no fields or behavior.
 */
package art.arcane.pepsied.villagerordinance.config;

public enum ForcedRestockMode {
    VANILLA,
    TIME_OF_DAY_ONLY
}
