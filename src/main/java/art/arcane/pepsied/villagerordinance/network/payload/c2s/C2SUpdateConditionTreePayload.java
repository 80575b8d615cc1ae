/*
 * Client-to-server message replacing the condition tree held for one villager target. Both
 * components must be non-null, or construction throws NullPointerException, and packetId always
 * returns the fixed id.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record C2SUpdateConditionTreePayload(
        VillagerTarget villager,
        ConditionTreePayload conditionTree
) implements ClientToServerPayload {
    public static final String ID = "c2s_update_condition_tree";

    public C2SUpdateConditionTreePayload {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(conditionTree, "conditionTree");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
