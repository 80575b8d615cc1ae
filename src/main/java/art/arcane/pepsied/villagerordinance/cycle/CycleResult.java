/*
 * Immutable outcome of one auto-cycle operation. It pairs a status and message with the cycle and
 * trade view states, plus flags for whether a reroll was requested and whether the stop state
 * changed.
 */
package art.arcane.pepsied.villagerordinance.cycle;

import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;

import java.util.Objects;

public record CycleResult(
        CycleResultStatus status,
        String message,
        CycleViewState cycleViewState,
        TradeViewState tradeViewState,
        boolean rerollRequested,
        boolean stopStateChanged
) {
    public CycleResult {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(message, "message");
        Objects.requireNonNull(cycleViewState, "cycleViewState");
        Objects.requireNonNull(tradeViewState, "tradeViewState");
    }
}
