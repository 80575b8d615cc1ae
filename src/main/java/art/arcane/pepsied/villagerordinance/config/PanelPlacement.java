/*
 * Lists exactly three panel placements: left, right, and a compact overlay.
 */
package art.arcane.pepsied.villagerordinance.config;

public enum PanelPlacement {
    LEFT,
    RIGHT,
    COMPACT_OVERLAY
}
