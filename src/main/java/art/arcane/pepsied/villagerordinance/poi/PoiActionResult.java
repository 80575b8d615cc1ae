/*
 * Outcome of a POI debug action: a status, a readable message, the resulting snapshot, the rebuilt
 * debug state and whether the action took effect. The constructor rejects null for every reference
 * field.
 */
package art.arcane.pepsied.villagerordinance.poi;

import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;

import java.util.Objects;

public record PoiActionResult(
        PoiActionStatus status,
        String message,
        PoiDebugSnapshot snapshot,
        PoiDebugState state,
        boolean actionApplied
) {
    public PoiActionResult {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(message, "message");
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(state, "state");
    }
}
