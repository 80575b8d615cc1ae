/*
 * Defines three shift-click behaviours: ignore the click, open the info panel, or pick up the
 * villager.
 */
package art.arcane.pepsied.villagerordinance.config;

public enum ShiftClickVillagerActionMode {
    IGNORE,
    OPEN_INFO_PANEL,
    PICK_UP_VILLAGER
}
