/*
 * Client-to-server message with no fields, so every instance is alike and carries only its fixed
 * packet id.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;

public record C2SCancelVillageTradeRequestPayload(
) implements ClientToServerPayload {
    public static final String ID = "c2s_cancel_village_trade_request";

    @Override
    public String packetId() {
        return ID;
    }
}
