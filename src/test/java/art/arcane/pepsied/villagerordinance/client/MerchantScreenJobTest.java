/*
 * Drives one villager interaction through the test host. Using the first villager must open
 * VillagerOrdinanceMerchantScreen and deliver the trade view state payload to the client; clicking
 * the "VO" button must then make the client send the view preferences payload. Finally the
 * rendered overlay must name the villager's first offer by that offer's display text.
 */
package art.arcane.pepsied.villagerordinance.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.client.screen.VillagerOrdinanceMerchantScreen;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.ExampleHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class MerchantScreenJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void usingAVillagerSwapsInTheModsMerchantScreenWhoseOverlaySendsItsPayloads() {
        ExampleHost host = StandInHostSupport.startHost();
        host.useEntity(host.villagers.get(0));
        host.tick(5);
        assertInstanceOf(VillagerOrdinanceMerchantScreen.class, host.client.field_1755);
        assertTrue(ClientPlayNetworking.deliveredPayloadIds().contains("villager_ordinance:s2c_trade_view_state"));

        // Cleared so the next check only sees payloads the server received after the button click.
        ServerPlayNetworking.receivedPayloadIds().clear();
        assertTrue(host.client.clickButton("VO"));
        host.tick(25);
        assertTrue(ServerPlayNetworking.receivedPayloadIds().contains("villager_ordinance:c2s_update_view_preferences"),
                ServerPlayNetworking.receivedPayloadIds()::toString);
        // The expected label is read from the villager's own first offer, so the check does not
        // depend on which trades the villager rolled.
        String firstSellItem = host.villagers.get(0).method_8264().get(0).method_8250().method_7964().getString();
        List<String> overlay = host.client.render().drawnText;
        assertTrue(overlay.contains("Offer 1 (" + firstSellItem + ")"), overlay::toString);
    }
}
