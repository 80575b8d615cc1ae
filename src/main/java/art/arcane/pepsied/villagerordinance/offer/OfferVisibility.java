/*
 * The two states tested by OfferMeta.isVisible and isLocked.
 */
package art.arcane.pepsied.villagerordinance.offer;

public enum OfferVisibility {
    VISIBLE,
    LOCKED
}
