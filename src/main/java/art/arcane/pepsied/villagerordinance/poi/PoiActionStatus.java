/*
 * Outcomes of a POI debug action: applied, or one of two denial reasons.
 */
package art.arcane.pepsied.villagerordinance.poi;

public enum PoiActionStatus {
    APPLIED,
    DENIED_ACTIONS_DISABLED,
    DENIED_UNSUPPORTED_ACTION
}
