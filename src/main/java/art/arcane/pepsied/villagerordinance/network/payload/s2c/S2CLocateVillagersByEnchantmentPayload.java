/*
 * Carries the server's answer to a villager locate query to the client under a fixed packet id.
 * The answer holds the query type and id, the request id, whether the query was allowed, and the
 * matching villager targets.
 */
package art.arcane.pepsied.villagerordinance.network.payload.s2c;

import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerLocateQueryType;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.List;
import java.util.Objects;

public record S2CLocateVillagersByEnchantmentPayload(
        VillagerLocateQueryType queryType,
        String queryId,
        long requestId,
        boolean allowed,
        List<VillagerTarget> matchingVillagers
) implements ServerToClientPayload {
    public static final String ID = "s2c_locate_villagers_by_enchantment";

    public S2CLocateVillagersByEnchantmentPayload {
        queryType = Objects.requireNonNull(queryType, "queryType");
        // The id is trimmed before the blank check, so " abc " is stored as "abc" and an id of
        // only spaces is rejected with IllegalArgumentException.
        queryId = Objects.requireNonNull(queryId, "queryId").trim();
        if (queryId.isBlank()) {
            throw new IllegalArgumentException("queryId must not be blank");
        }
        // The list is stored unmodifiable, and a null element throws NullPointerException, so
        // later changes to the caller's list do not reach the record.
        matchingVillagers = List.copyOf(Objects.requireNonNull(matchingVillagers, "matchingVillagers"));
    }

    @Override
    public String packetId() {
        return ID;
    }
}
