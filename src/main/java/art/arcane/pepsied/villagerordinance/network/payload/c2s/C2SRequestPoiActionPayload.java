/*
 * Client-to-server request asking for one PoiDebugState.PoiAction on a villager target. Both
 * components are required, so a null target or action throws NullPointerException at construction,
 * and packetId always returns the fixed id.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record C2SRequestPoiActionPayload(
        VillagerTarget villager,
        PoiDebugState.PoiAction action
) implements ClientToServerPayload {
    public static final String ID = "c2s_request_poi_action";

    public C2SRequestPoiActionPayload {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(action, "action");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
