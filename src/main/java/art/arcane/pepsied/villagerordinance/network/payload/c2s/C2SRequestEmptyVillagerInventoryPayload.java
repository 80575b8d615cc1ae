/*
 * Client-to-server request to empty the inventory of one villager target. A null target throws
 * NullPointerException at construction, and packetId always returns the fixed id.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record C2SRequestEmptyVillagerInventoryPayload(VillagerTarget villager) implements ClientToServerPayload {
    public static final String ID = "c2s_request_empty_villager_inventory";

    public C2SRequestEmptyVillagerInventoryPayload {
        Objects.requireNonNull(villager, "villager");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
