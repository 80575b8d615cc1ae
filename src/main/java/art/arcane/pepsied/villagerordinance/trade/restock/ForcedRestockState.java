/*
 * Immutable per-villager tally kept by ForcedRestockService: who asked last, when, when an
 * override last took effect, how many requests were handled and overridden, and the last status.
 */
package art.arcane.pepsied.villagerordinance.trade.restock;

import java.util.Objects;
import java.util.UUID;

public record ForcedRestockState(
    UUID lastPlayerUuid,
    long lastRequestGameTick,
    long lastSuccessfulRestockGameTick,
    int requestsHandled,
    int overridesApplied,
    ForcedRestockStatus lastStatus
) {
    /**
     * The constructor rejects null references and negative ticks or counters, so every stored
     * tally stays non-negative.
     */
    public ForcedRestockState {
        Objects.requireNonNull(lastPlayerUuid, "lastPlayerUuid");
        Objects.requireNonNull(lastStatus, "lastStatus");
        if (lastRequestGameTick < 0L) {
            throw new IllegalArgumentException("lastRequestGameTick must be >= 0");
        }
        if (lastSuccessfulRestockGameTick < 0L) {
            throw new IllegalArgumentException("lastSuccessfulRestockGameTick must be >= 0");
        }
        if (requestsHandled < 0) {
            throw new IllegalArgumentException("requestsHandled must be >= 0");
        }
        if (overridesApplied < 0) {
            throw new IllegalArgumentException("overridesApplied must be >= 0");
        }
    }

    /**
     * Returns a new tally: the request count always goes up by one, while the override count and
     * the success tick change only when overrideApplied is set. Example: (tick 500, success 0, 1,
     * 0).next(p, 900, APPLIED_OVERRIDE, true) gives (900, 900, 2, 1); with false it gives (900, 0,
     * 2, 0).
     */
    public ForcedRestockState next(
        UUID playerUuid,
        long gameTick,
        ForcedRestockStatus status,
        boolean overrideApplied
    ) {
        return new ForcedRestockState(
            Objects.requireNonNull(playerUuid, "playerUuid"),
            gameTick,
            overrideApplied ? gameTick : lastSuccessfulRestockGameTick,
            requestsHandled + 1,
            overridesApplied + (overrideApplied ? 1 : 0),
            Objects.requireNonNull(status, "status")
        );
    }
}
