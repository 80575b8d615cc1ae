/*
 * Gives the librarian one mending-book offer and opens the trade browser directly through
 * VillageTradeBrowserClientController.open, sending through the client networking. The first
 * render must report one nearby trade set and show "Mending". With trade_browser.enabled turned
 * off in the server config, pressing "Refresh" must give the no-visible-trades message, so a
 * disabled server answers a new scan with nothing rather than the earlier list.
 */
package art.arcane.pepsied.villagerordinance.client.village;

import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;

import java.util.List;
import java.util.Map;

import net.fabricmc.loader.impl.ExampleHost;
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

class TradeBrowserScanJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void scanListsVillagersWithVisibleOffersAndNothingWhenDisabled() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1799 book = new class_1799(class_1802.get("enchanted_book"), 1);
        book.set(class_9334.STORED_ENCHANTMENTS, new class_9304(Map.of(
                class_7923.ENCHANTMENTS.entry(class_7923.ENCHANTMENTS.method_10223(class_2960.method_12829("minecraft:mending"))), 1)));
        class_1916 offers = new class_1916();
        offers.add(new class_1914(new class_1799(class_1802.get("emerald"), 20), new class_1799(class_1802.get("book"), 1), book, 0, 12, 5, 0.2F));
        host.villagers.get(0).method_16917(offers);

        // Requests go through sendToServer, so the scan takes the same route as a real client's.
        VillageTradeBrowserClientController.open(host.client, FabricVillagerOrdinanceClientNetworking::sendToServer);
        List<String> shown = host.client.render().drawnText;
        assertTrue(shown.containsAll(List.of("Found 1 nearby villager trade set(s).", "Mending")), shown::toString);

        StandInHostSupport.setServerConfig("trade_browser.enabled", "false");
        // Refresh runs a new scan under the changed server config.
        assertTrue(host.client.clickButton("Refresh"));
        shown = host.client.render().drawnText;
        assertTrue(shown.contains("No nearby villagers with visible trades were found."), shown::toString);
    }
}
