/*
 * Client-to-server request for the village trade browser with a search radius and a request id.
 * The constructor checks both numbers before the fields are set.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;

public record C2SRequestVillageTradeBrowserPayload(int radius, long requestId)
        implements ClientToServerPayload {
    public static final String ID = "c2s_request_village_trade_browser";

    public C2SRequestVillageTradeBrowserPayload {
        if (radius < 1) {
            throw new IllegalArgumentException("radius must be >= 1");
        }
        // Zero is a valid request id, while any negative value throws.
        if (requestId < 0L) {
            throw new IllegalArgumentException("requestId must be >= 0");
        }
    }

    @Override
    public String packetId() {
        return ID;
    }
}
