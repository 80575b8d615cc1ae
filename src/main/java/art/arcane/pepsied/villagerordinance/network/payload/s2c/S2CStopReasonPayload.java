/*
 * Carries a villager target together with a cycle stop state to the client under a fixed packet
 * id. Both parts are required, and a null in either throws NullPointerException with that
 * component's name as the message.
 */
package art.arcane.pepsied.villagerordinance.network.payload.s2c;

import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record S2CStopReasonPayload(
        VillagerTarget villager,
        CycleViewState.CycleStopState stopState
) implements ServerToClientPayload {
    public static final String ID = "s2c_stop_reason";

    public S2CStopReasonPayload {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(stopState, "stopState");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
