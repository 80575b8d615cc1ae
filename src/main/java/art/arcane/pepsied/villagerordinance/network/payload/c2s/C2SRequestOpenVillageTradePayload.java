/*
 * Client-to-server request to open village trading around one villager target within a radius. The
 * constructor enforces a non-null target and a positive radius before the fields are set.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record C2SRequestOpenVillageTradePayload(VillagerTarget villager, int radius)
        implements ClientToServerPayload {
    public static final String ID = "c2s_request_open_village_trade";

    public C2SRequestOpenVillageTradePayload {
        villager = Objects.requireNonNull(villager, "villager");
        // For example, radius 0 or -5 throws IllegalArgumentException, while 1 is accepted.
        if (radius < 1) {
            throw new IllegalArgumentException("radius must be >= 1");
        }
    }

    @Override
    public String packetId() {
        return ID;
    }
}
