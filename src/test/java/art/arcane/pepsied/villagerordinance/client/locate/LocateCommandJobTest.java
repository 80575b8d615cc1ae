/*
 * Runs the villagerordinance locate client command end to end on a host from StandInHostSupport,
 * checking both the reply text and which villagers VillagerLocateClientController marks to glow.
 * The librarian gets one offer: 20 emeralds plus a book for a mending book, so each query form
 * tried here has one known answer. Each locate call replaces the glow set. A search with no match
 * clears it, and turning locate off in the server config refuses even a valid query and clears the
 * earlier glow.
 */
package art.arcane.pepsied.villagerordinance.client.locate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import java.util.Map;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class LocateCommandJobTest {
    /**
     * Assigned at the start of the test and read by locate(), which needs this host's client
     * player messages.
     */
    private ExampleHost host;

    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void locateCommandFindsMatchingVillagersAndMakesThemGlow() throws Exception {
        host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        // Index 2 is used as the nitwit; it gets no offers, so it fails the trade searches and is
        // the one match for the profession search.
        class_1646 nitwit = host.villagers.get(2);
        class_1799 book = new class_1799(class_1802.get("enchanted_book"), 1);
        book.set(class_9334.STORED_ENCHANTMENTS, new class_9304(Map.of(
                class_7923.ENCHANTMENTS.entry(class_7923.ENCHANTMENTS.method_10223(class_2960.method_12829("minecraft:mending"))), 1)));
        class_1916 offers = new class_1916();
        // First buy 20 emeralds, second buy 1 book, sell the mending book, so "firstbuy emerald",
        // "secondbuy book", "sell enchanted_book" and "item book" each hit this one offer.
        offers.add(new class_1914(new class_1799(class_1802.get("emerald"), 20), new class_1799(class_1802.get("book"), 1), book, 0, 12, 5, 0.2F));
        librarian.method_16917(offers);

        assertEquals("Found 1 villager(s) matching minecraft:mending. They glow for 20 seconds.", locate("enchantment minecraft:mending"));
        assertTrue(VillagerLocateClientController.shouldForceGlow(librarian));
        assertFalse(VillagerLocateClientController.shouldForceGlow(nitwit));
        for (String query : new String[] {"item book", "sell enchanted_book", "firstbuy emerald", "secondbuy book"}) {
            assertTrue(locate(query).startsWith("Found 1 villager(s)"), query);
        }
        // No villager sells emeralds, so this is the no-match reply, and the next check shows the
        // librarian's glow from the earlier search is gone.
        assertEquals("No nearby villagers match minecraft:emerald.", locate("sell emerald"));
        assertFalse(VillagerLocateClientController.shouldForceGlow(librarian));

        assertEquals("Found 1 villager(s) matching minecraft:nitwit. They glow for 20 seconds.", locate("profession minecraft:nitwit"));
        assertTrue(VillagerLocateClientController.shouldForceGlow(nitwit));
        // An id missing from the enchantment registry gets the unknown-enchantment message instead
        // of a search result.
        assertEquals("Unknown enchantment: minecraft:not_real", locate("enchantment minecraft:not_real"));
        // With the server switch off, even the valid mending query is refused, and the nitwit's
        // glow from the profession search is cleared.
        StandInHostSupport.setServerConfig("villager_actions.trade_locate_requests_enabled", "false");
        assertEquals("Villager locate is disabled on this server.", locate("enchantment minecraft:mending"));
        assertFalse(VillagerLocateClientController.shouldForceGlow(nitwit));
    }

    /**
     * Clears the player's messages, runs the command, then keeps the last message that is not the
     * searching line, or an empty string if no other message arrived.
     */
    private String locate(String query) throws Exception {
        var messages = host.client.field_1724.messages;
        messages.clear();
        ClientCommandManager.executeCommand("villagerordinance locate " + query);
        // The reply comes back in-process before the command prints its "Searching..." line.
        return messages.stream().map(message -> message.text().getString())
                .filter(text -> !text.startsWith("Searching for villagers")).reduce((first, second) -> second).orElse("");
    }
}
