/*
 * Calls VillagerLocateClientController.requestLocate directly, with list-backed callbacks for sent
 * payloads and feedback, so the test sees exactly what would go out or be shown. A valid query
 * returns 1 and adds one payload: "  Mending " is trimmed, lowercased and namespaced to
 * minecraft:mending, with radius 64. An unknown id returns 0, sends nothing and reports "Unknown
 * <type>: " followed by the raw query. Once the host is stopped, any query returns 0 with a
 * join-a-world message.
 */
package art.arcane.pepsied.villagerordinance.client.locate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerLocateQueryType;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SLocateVillagersByEnchantmentPayload;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class LocateQueryParsingTest {
    /**
     * Every payload handed to the send callback, in order; entries 0 and 1 are the two accepted
     * requests.
     */
    private final List<ClientToServerPayload> sent = new ArrayList<>();
    /**
     * Text of each feedback message, in the order the controller reported them.
     */
    private final List<String> feedback = new ArrayList<>();

    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void queriesAreNormalisedAndUnknownIdsGetTheMessageOfTheirType() {
        StandInHostSupport.startHost();
        assertEquals(1, locate(VillagerLocateQueryType.ENCHANTMENT, "  Mending "));
        C2SLocateVillagersByEnchantmentPayload payload = (C2SLocateVillagersByEnchantmentPayload) sent.get(0);
        assertEquals("minecraft:mending", payload.queryId());
        assertEquals(64, payload.radius());
        assertEquals(1, locate(VillagerLocateQueryType.SECOND_BUY_ITEM, "minecraft:book"));
        // A second-buy query uses the same payload class as an enchantment query and differs only
        // in queryType.
        assertEquals(VillagerLocateQueryType.SECOND_BUY_ITEM, ((C2SLocateVillagersByEnchantmentPayload) sent.get(1)).queryType());

        sent.clear();
        feedback.clear();
        // "mending" is not an item id, so the item type rejects it, though the enchantment type
        // accepts the same word.
        assertEquals(0, locate(VillagerLocateQueryType.ITEM, "mending"));
        assertEquals(0, locate(VillagerLocateQueryType.PROFESSION, "  "));
        assertEquals(0, locate(VillagerLocateQueryType.ENCHANTMENT, "Not Valid!"));
        // The echoed query keeps its original spacing and case, including the two spaces of the
        // blank profession query.
        assertEquals(List.of("Unknown item: mending", "Unknown profession:   ", "Unknown enchantment: Not Valid!"), feedback);
        assertTrue(sent.isEmpty());

        StandInHostSupport.stopHost();
        feedback.clear();
        assertEquals(0, locate(VillagerLocateQueryType.ENCHANTMENT, "mending"));
        assertEquals(List.of("Join a world before using locate."), feedback);
    }

    private int locate(VillagerLocateQueryType type, String query) {
        return VillagerLocateClientController.requestLocate(type, query, sent::add, message -> feedback.add(message.getString()));
    }
}
