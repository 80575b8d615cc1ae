/*
 * Carries one non-null POI debug state to the client under a fixed packet id. A null state throws
 * NullPointerException in the compact constructor.
 */
package art.arcane.pepsied.villagerordinance.network.payload.s2c;

import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;

import java.util.Objects;

public record S2CPoiDebugStatePayload(PoiDebugState poiDebugState) implements ServerToClientPayload {
    public static final String ID = "s2c_poi_debug_state";

    public S2CPoiDebugStatePayload {
        Objects.requireNonNull(poiDebugState, "poiDebugState");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
