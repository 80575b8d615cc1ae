/*
 * Lists four sort keys for the village trade browser: distance, name, UUID, and level.
 */
package art.arcane.pepsied.villagerordinance.config;

public enum VillageTradeBrowserSortMode {
    DISTANCE,
    NAME,
    UUID,
    LEVEL
}
