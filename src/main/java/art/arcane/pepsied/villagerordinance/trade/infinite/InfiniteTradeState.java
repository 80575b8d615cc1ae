/*
 * Immutable per-offer tally kept by InfiniteTradesService: who traded last, at which tick, how
 * many successful trades were handled and how many of them had their stock exhaustion undone.
 */
package art.arcane.pepsied.villagerordinance.trade.infinite;

import java.util.Objects;
import java.util.UUID;

public record InfiniteTradeState(
    UUID lastPlayerUuid,
    long lastTradeGameTick,
    int successfulTradesHandled,
    int stockExhaustionsPrevented
) {
    /**
     * The constructor rejects a null player and negative values, so every stored tally has
     * non-negative ticks and counters.
     */
    public InfiniteTradeState {
        Objects.requireNonNull(lastPlayerUuid, "lastPlayerUuid");
        if (lastTradeGameTick < 0L) {
            throw new IllegalArgumentException("lastTradeGameTick must be >= 0");
        }
        if (successfulTradesHandled < 0) {
            throw new IllegalArgumentException("successfulTradesHandled must be >= 0");
        }
        if (stockExhaustionsPrevented < 0) {
            throw new IllegalArgumentException("stockExhaustionsPrevented must be >= 0");
        }
    }

    /**
     * Returns a new tally and leaves this one unchanged. Example: (tick 100, 4 trades, 1
     * prevented).next(p, 120, true) gives (p, 120, 5, 2). The tick is not required to be later
     * than the previous one.
     */
    public InfiniteTradeState next(UUID playerUuid, long gameTick, boolean preventedStockExhaustion) {
        return new InfiniteTradeState(
            Objects.requireNonNull(playerUuid, "playerUuid"),
            gameTick,
            successfulTradesHandled + 1,
            stockExhaustionsPrevented + (preventedStockExhaustion ? 1 : 0)
        );
    }
}
