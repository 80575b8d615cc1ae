/*
 * Client-to-server request to stop auto-cycling for one villager target. A null target throws
 * NullPointerException at construction, and packetId always returns the fixed id.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record C2SStopAutoCyclePayload(VillagerTarget villager) implements ClientToServerPayload {
    public static final String ID = "c2s_stop_auto_cycle";

    public C2SStopAutoCyclePayload {
        Objects.requireNonNull(villager, "villager");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
