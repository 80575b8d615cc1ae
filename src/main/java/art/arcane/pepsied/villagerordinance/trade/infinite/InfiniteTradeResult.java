/*
 * Outcome of InfiniteTradesService.applySuccessfulTrade: status, explanatory message, the offer
 * state to use next, the per-offer tally (empty when bypassed) and three flags. The constructor
 * rejects null references.
 */
package art.arcane.pepsied.villagerordinance.trade.infinite;

import art.arcane.pepsied.villagerordinance.trade.runtime.TradeOfferRuntimeState;

import java.util.Objects;
import java.util.Optional;

public record InfiniteTradeResult(
    InfiniteTradeStatus status,
    String message,
    TradeOfferRuntimeState offerState,
    Optional<InfiniteTradeState> state,
    boolean offerUsable,
    boolean stockExhaustionPrevented,
    boolean offerStateChanged
) {
    public InfiniteTradeResult {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(message, "message");
        Objects.requireNonNull(offerState, "offerState");
        Objects.requireNonNull(state, "state");
    }
}
