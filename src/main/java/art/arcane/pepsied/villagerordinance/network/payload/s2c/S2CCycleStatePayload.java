/*
 * Carries one non-null cycle view state to the client under a fixed packet id. A null state throws
 * NullPointerException in the compact constructor, so the record never exists without one.
 */
package art.arcane.pepsied.villagerordinance.network.payload.s2c;

import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;

import java.util.Objects;

public record S2CCycleStatePayload(CycleViewState cycleViewState) implements ServerToClientPayload {
    public static final String ID = "s2c_cycle_state";

    public S2CCycleStatePayload {
        Objects.requireNonNull(cycleViewState, "cycleViewState");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
