/*
 * Outcomes of a manual reroll: applied, or denied for missing previews, cooldown or the limit.
 */
package art.arcane.pepsied.villagerordinance.reroll;

public enum ManualRerollStatus {
    APPLIED,
    DENIED_NO_PREVIEW_OFFERS,
    DENIED_COOLDOWN,
    DENIED_MAX_REROLLS
}
