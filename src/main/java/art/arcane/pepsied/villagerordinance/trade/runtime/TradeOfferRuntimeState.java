/*
 * Immutable record of one trade offer's live stock: the row it occupies, how often it has been
 * used against its cap, its demand bonus and a separate out-of-stock flag. The derived checks
 * count the offer as exhausted when either the flag is set or uses reaches maxUses. Both copy
 * methods return a new record and leave this one unchanged.
 */
package art.arcane.pepsied.villagerordinance.trade.runtime;

import art.arcane.pepsied.villagerordinance.config.RestockDemandResetMode;

import java.util.Objects;

public record TradeOfferRuntimeState(
        int absoluteRowIndex,
        int uses,
        int maxUses,
        int demandBonus,
        boolean outOfStock
) {

    /**
     * Rejects a negative row index or use count and any cap below 1. demandBonus is not checked
     * and may be negative. uses may exceed maxUses, which remainingUses clamps to 0: uses 14 with
     * maxUses 12 gives 0.
     */
    public TradeOfferRuntimeState {
        if (absoluteRowIndex < 0) {
            throw new IllegalArgumentException("absoluteRowIndex must be >= 0");
        }
        if (uses < 0) {
            throw new IllegalArgumentException("uses must be >= 0");
        }
        if (maxUses < 1) {
            throw new IllegalArgumentException("maxUses must be >= 1");
        }
    }

    public boolean usable() {
        return !outOfStock && uses < maxUses;
    }

    public boolean stockExhausted() {
        return outOfStock || uses >= maxUses;
    }

    public int remainingUses() {
        return Math.max(0, maxUses - uses);
    }

    /**
     * Clears uses and the flag but keeps demandBonus, so a full restock also needs resetDemand.
     */
    public TradeOfferRuntimeState restoreUsable() {
        return new TradeOfferRuntimeState(absoluteRowIndex, 0, maxUses, demandBonus, false);
    }

    public TradeOfferRuntimeState resetDemand(RestockDemandResetMode mode) {
        return new TradeOfferRuntimeState(
                absoluteRowIndex,
                uses,
                maxUses,
                Objects.requireNonNull(mode, "mode").apply(demandBonus),
                outOfStock
        );
    }
}
