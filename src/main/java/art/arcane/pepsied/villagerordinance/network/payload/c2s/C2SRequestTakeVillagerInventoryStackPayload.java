/*
 * Client-to-server request to take the stack in one slot of a villager target's inventory. The
 * constructor requires a non-null target and a slot index that is not negative.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record C2SRequestTakeVillagerInventoryStackPayload(VillagerTarget villager, int slotIndex)
        implements ClientToServerPayload {
    public static final String ID = "c2s_request_take_villager_inventory_stack";

    public C2SRequestTakeVillagerInventoryStackPayload {
        Objects.requireNonNull(villager, "villager");
        // Slot 0 is accepted and -1 throws; no upper bound is checked here.
        if (slotIndex < 0) {
            throw new IllegalArgumentException("slotIndex must be non-negative");
        }
    }

    @Override
    public String packetId() {
        return ID;
    }
}
