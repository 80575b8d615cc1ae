/*
 * Client-to-server locate request carrying a query type, a query id, a search radius and a request
 * id. The compact constructor validates these before the record's fields are set, so an instance
 * with a null type, a blank id or a radius below one cannot be built.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerLocateQueryType;

import java.util.Objects;

public record C2SLocateVillagersByEnchantmentPayload(
        VillagerLocateQueryType queryType,
        String queryId,
        int radius,
        long requestId
) implements ClientToServerPayload {
    public static final String ID = "c2s_locate_villagers_by_enchantment";

    public C2SLocateVillagersByEnchantmentPayload {
        queryType = Objects.requireNonNull(queryType, "queryType");
        // Trimming happens before the blank check, so "  " is rejected and " x " is stored as "x".
        queryId = Objects.requireNonNull(queryId, "queryId").trim();
        if (queryId.isBlank()) {
            throw new IllegalArgumentException("queryId must not be blank");
        }
        // A radius of 0 throws, and 1 is the smallest value accepted.
        if (radius < 1) {
            throw new IllegalArgumentException("radius must be >= 1");
        }
    }

    @Override
    public String packetId() {
        return ID;
    }
}
