/*
 * Client-to-server message carrying four view flags for a villager target: overlay, info, POI and
 * inspection state. Only the target is checked at construction.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record C2SUpdateViewPreferencesPayload(
        VillagerTarget villager,
        boolean overlayVisible,
        boolean infoVisible,
        boolean poiVisible,
        boolean inspectionActive
) implements ClientToServerPayload {
    public static final String ID = "c2s_update_view_preferences";

    public C2SUpdateViewPreferencesPayload {
        // The four flags are primitive booleans and cannot be null, so only the target needs this
        // check.
        Objects.requireNonNull(villager, "villager");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
