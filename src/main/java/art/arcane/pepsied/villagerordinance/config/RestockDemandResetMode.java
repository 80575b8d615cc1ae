/*
 * Defines two ways to reduce a trade's demand value when it restocks, through apply.
 */
package art.arcane.pepsied.villagerordinance.config;

public enum RestockDemandResetMode {
    ALL_DEMAND,
    PARTIAL_DEMAND;

    public int apply(int currentDemand) {
        // A demand of zero or below is returned as is, so -4 stays -4 in both modes.
        if (currentDemand <= 0) {
            return currentDemand;
        }

        return switch (this) {
            case ALL_DEMAND -> 0;
            // Integer division rounds down, so 7 becomes 3 and 1 becomes 0.
            case PARTIAL_DEMAND -> currentDemand / 2;
        };
    }
}
