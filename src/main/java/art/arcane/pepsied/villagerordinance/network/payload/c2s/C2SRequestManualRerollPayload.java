/*
 * Client-to-server manual reroll request for one villager target. A null target throws
 * NullPointerException at construction, and packetId always returns the fixed id.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record C2SRequestManualRerollPayload(VillagerTarget villager) implements ClientToServerPayload {
    public static final String ID = "c2s_request_manual_reroll";

    public C2SRequestManualRerollPayload {
        Objects.requireNonNull(villager, "villager");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
