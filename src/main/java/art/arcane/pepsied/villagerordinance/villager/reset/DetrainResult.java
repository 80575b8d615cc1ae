/*
 * Outcome of applyDetrain. The three booleans report which per-villager stores were reset: all
 * false when denied and all true when applied.
 */
package art.arcane.pepsied.villagerordinance.villager.reset;

import java.util.Objects;

public record DetrainResult(
    DetrainStatus status,
    String message,
    VillagerDetrainState villagerState,
    boolean cacheInvalidated,
    boolean cycleStateCleared,
    boolean tradePolicyStateCleared
) {
    public DetrainResult {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(message, "message");
        Objects.requireNonNull(villagerState, "villagerState");
    }
}
