/*
 * Carries one non-null village trade browser state to the client under a fixed packet id.
 * Reassigning the checked value leaves the state unchanged and throws NullPointerException on
 * null.
 */
package art.arcane.pepsied.villagerordinance.network.payload.s2c;

import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillageTradeBrowserState;

import java.util.Objects;

public record S2CVillageTradeBrowserStatePayload(VillageTradeBrowserState state) implements ServerToClientPayload {
    public static final String ID = "s2c_village_trade_browser_state";

    public S2CVillageTradeBrowserStatePayload {
        state = Objects.requireNonNull(state, "state");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
