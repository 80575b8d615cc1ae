/*
 * Carries one non-null trade view state to the client under a fixed packet id. A null state throws
 * NullPointerException in the compact constructor.
 */
package art.arcane.pepsied.villagerordinance.network.payload.s2c;

import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;

import java.util.Objects;

public record S2CTradeViewStatePayload(TradeViewState tradeViewState) implements ServerToClientPayload {
    public static final String ID = "s2c_trade_view_state";

    public S2CTradeViewStatePayload {
        Objects.requireNonNull(tradeViewState, "tradeViewState");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
