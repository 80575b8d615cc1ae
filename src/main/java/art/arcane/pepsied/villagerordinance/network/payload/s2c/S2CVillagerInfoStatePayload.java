/*
 * Carries one non-null villager info state to the client under a fixed packet id. A null state
 * throws NullPointerException in the compact constructor.
 */
package art.arcane.pepsied.villagerordinance.network.payload.s2c;

import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerInfoState;

import java.util.Objects;

public record S2CVillagerInfoStatePayload(
        VillagerInfoState villagerInfoState
) implements ServerToClientPayload {
    public static final String ID = "s2c_villager_info_state";

    public S2CVillagerInfoStatePayload {
        Objects.requireNonNull(villagerInfoState, "villagerInfoState");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
