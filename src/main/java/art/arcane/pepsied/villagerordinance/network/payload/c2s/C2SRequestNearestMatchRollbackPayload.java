/*
 * Client-to-server rollback request pairing a villager target with a condition tree and a
 * clearRequested flag. The constructor rejects a null target or tree, and packetId always returns
 * the fixed id.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record C2SRequestNearestMatchRollbackPayload(
        VillagerTarget villager,
        ConditionTreePayload conditionTree,
        boolean clearRequested
) implements ClientToServerPayload {
    public static final String ID = "c2s_request_nearest_match_rollback";

    public C2SRequestNearestMatchRollbackPayload {
        // The two object components are checked, while clearRequested is a primitive that cannot
        // be null and needs no check.
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(conditionTree, "conditionTree");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
