/*
 * Outcome of ForcedRestockService.apply: status, message, the trade state to use next, the
 * villager's updated tally, and whether an override was allowed, actually applied, and whether
 * vanilla restock was available.
 */
package art.arcane.pepsied.villagerordinance.trade.restock;

import java.util.Objects;
import java.util.Optional;

public record ForcedRestockResult(
    ForcedRestockStatus status,
    String message,
    VillagerTradeRuntimeState tradeState,
    Optional<ForcedRestockState> state,
    boolean overrideAllowed,
    boolean overrideApplied,
    boolean vanillaRestockAvailable
) {
    public ForcedRestockResult {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(message, "message");
        Objects.requireNonNull(tradeState, "tradeState");
        Objects.requireNonNull(state, "state");
    }
}
