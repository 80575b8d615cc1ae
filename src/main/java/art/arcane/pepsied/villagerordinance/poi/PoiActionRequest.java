/*
 * Immutable request to run one POI debug action on a captured villager snapshot at a given game
 * tick. The constructor rejects a null snapshot, a null action or a negative tick.
 */
package art.arcane.pepsied.villagerordinance.poi;

import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState.PoiAction;

import java.util.Objects;

public record PoiActionRequest(
        long gameTick,
        PoiDebugSnapshot snapshot,
        PoiAction action
) {
    public PoiActionRequest {
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(action, "action");
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }
    }
}
