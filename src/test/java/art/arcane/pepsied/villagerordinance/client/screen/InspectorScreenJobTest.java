/*
 * Checks the inspector round trip for the unemployed villager. Using the villager makes the server
 * send the open-inspector payload, the client opens VillagerOrdinanceInspectorScreen, and after
 * ticking it shows the unemployed message. Each button is then checked by the payload id the
 * server receives: "Show POI" updates view preferences, "Rescan" requests a POI action and leads
 * to a chat confirmation, and "Pick" requests a pickup that removes the villager and closes the
 * screen.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class InspectorScreenJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void serverOpensTheInspectorForAnUnemployedVillagerAndItsButtonsSendTheirPayloads() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 unemployed = host.villagers.get(1);
        // Places the player beside this villager so using it counts as within interaction range.
        host.player.method_5814(-2.5, 64, 1.5);
        host.useEntity(unemployed);
        assertTrue(ClientPlayNetworking.deliveredPayloadIds().contains("villager_ordinance:s2c_open_villager_inspector"));
        assertInstanceOf(VillagerOrdinanceInspectorScreen.class, host.client.field_1755);
        host.tick(25);
        assertTrue(host.client.render().drawnText.contains("Villager is unemployed."), () -> host.client.render().drawnText.toString());

        List<String> received = ServerPlayNetworking.receivedPayloadIds();
        // The list is read after clicks without being fetched again, so clearing it here limits
        // the checks to payloads caused by these buttons.
        received.clear();
        assertTrue(host.client.clickButton("Show POI"));
        assertTrue(received.contains("villager_ordinance:c2s_update_view_preferences"));
        host.tick(25);
        assertTrue(host.client.clickButton("Rescan"));
        assertTrue(received.contains("villager_ordinance:c2s_request_poi_action"));
        assertTrue(host.player.messages.stream().anyMatch(message -> message.text().getString().equals("POI rescan action applied.")));

        assertTrue(host.client.clickButton("Pick"));
        assertTrue(received.contains("villager_ordinance:c2s_request_pickup_villager"));
        assertTrue(unemployed.method_31481(), "the picked villager leaves the world");
        assertNull(host.client.field_1755);
    }
}
