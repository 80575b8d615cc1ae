/*
 * Records where an offer sits in a trade list and whether it is visible or locked; the constructor
 * rejects a null visibility and any negative position. Row and slot are stored zero-based and
 * shown one-based, while tier is shown as stored.
 */
package art.arcane.pepsied.villagerordinance.offer;

import java.util.Objects;

public record OfferMeta(OfferVisibility visibility, int absoluteRowIndex, int tier, int slotInTier) {
    public OfferMeta {
        visibility = Objects.requireNonNull(visibility, "visibility");
        if (absoluteRowIndex < 0) {
            throw new IllegalArgumentException("absoluteRowIndex must be >= 0");
        }
        if (tier < 0) {
            throw new IllegalArgumentException("tier must be >= 0");
        }
        if (slotInTier < 0) {
            throw new IllegalArgumentException("slotInTier must be >= 0");
        }
    }

    public boolean isVisible() {
        return visibility == OfferVisibility.VISIBLE;
    }

    public boolean isLocked() {
        return visibility == OfferVisibility.LOCKED;
    }

    /**
     * Example: absoluteRowIndex 0 is shown as row 1.
     */
    public int userFacingTradeRow() {
        return absoluteRowIndex + 1;
    }

    public int userFacingTier() {
        return tier;
    }

    public int userFacingSlotInTier() {
        return slotInTier + 1;
    }

    /**
     * Returns a new meta with only visibility changed, and the constructor checks the new value
     * again.
     */
    public OfferMeta withVisibility(OfferVisibility visibility) {
        return new OfferMeta(visibility, absoluteRowIndex, tier, slotInTier);
    }
}
