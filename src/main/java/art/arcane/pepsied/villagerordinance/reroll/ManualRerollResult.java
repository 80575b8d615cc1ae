/*
 * Outcome of a manual reroll attempt. The service fills the cache and trade view only on APPLIED
 * and leaves both empty on every denial. state is the villager's reroll record and can be null
 * when a denied villager has no history.
 */
package art.arcane.pepsied.villagerordinance.reroll;

import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;

import java.util.Objects;
import java.util.Optional;

public record ManualRerollResult(
        ManualRerollStatus status,
        String message,
        ManualRerollState state,
        long nextAllowedGameTick,
        Optional<LockedTradeCache> lockedTradeCache,
        Optional<TradeViewState> tradeViewState
) {
    /**
     * nextAllowedGameTick must be non-negative. state is the only reference field not checked for
     * null.
     */
    public ManualRerollResult {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(message, "message");
        Objects.requireNonNull(lockedTradeCache, "lockedTradeCache");
        Objects.requireNonNull(tradeViewState, "tradeViewState");
        if (nextAllowedGameTick < 0L) {
            throw new IllegalArgumentException("nextAllowedGameTick must be >= 0");
        }
    }

    /**
     * True only for APPLIED; every denial status gives false.
     */
    public boolean applied() {
        return status == ManualRerollStatus.APPLIED;
    }
}
