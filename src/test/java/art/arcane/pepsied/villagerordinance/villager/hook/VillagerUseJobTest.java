/*
 * Drives host.useEntity on the host's villagers to check which action a use runs. A use on the
 * nitwit at index 2 sends the open-inspector payload and shows the inspector screen for it. A
 * sneaking use on the librarian follows villager_actions.shift_click_villager_action. When that
 * action is pick_up_villager but villager_pickup_enabled is false, the inspector payload is sent
 * instead; once pickup is on, the librarian is removed and the player holds the picked-villager
 * item. Config changes take effect between uses, so the steps run as one ordered sequence.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.client.screen.VillagerOrdinanceInspectorScreen;
import art.arcane.pepsied.villagerordinance.item.VillagerOrdinanceItems;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class VillagerUseJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void emptyHandUseOpensTheInspectorForANitwitAndSneakUseDoesTheConfiguredAction() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 nitwit = host.villagers.get(2);
        host.useEntity(nitwit);
        assertTrue(ClientPlayNetworking.deliveredPayloadIds().contains("villager_ordinance:s2c_open_villager_inspector"));
        assertTrue(assertInstanceOf(VillagerOrdinanceInspectorScreen.class, host.client.field_1755)
                .inspects(VillagerInspectionPolicy.targetFor(nitwit)));

        class_1646 librarian = host.villagers.get(0);
        // The open screen is cleared with method_1507(null), so the next instance check can only
        // pass for a screen opened by the sneak use, not the one left by the nitwit.
        host.client.method_1507(null);
        // The flag is set on both player objects, so either side treats the next use as a sneak
        // use.
        host.player.sneaking = true;
        host.client.field_1724.sneaking = true;
        // String options are written with their own quotes, while booleans and numbers elsewhere
        // are written bare.
        StandInHostSupport.setServerConfig("villager_actions.shift_click_villager_action", "\"open_info_panel\"");
        host.useEntity(librarian);
        assertTrue(assertInstanceOf(VillagerOrdinanceInspectorScreen.class, host.client.field_1755)
                .inspects(VillagerInspectionPolicy.targetFor(librarian)));
        assertNull(librarian.method_8257());

        // Pick-up while pickup is disabled falls back to the inspector.
        StandInHostSupport.setServerConfig("villager_actions.shift_click_villager_action", "\"pick_up_villager\"");
        StandInHostSupport.setServerConfig("villager_actions.villager_pickup_enabled", "false");
        // The delivered-id list is emptied, so the next contains check can only match a payload
        // sent by this use.
        ClientPlayNetworking.deliveredPayloadIds().clear();
        host.useEntity(librarian);
        assertTrue(ClientPlayNetworking.deliveredPayloadIds().contains("villager_ordinance:s2c_open_villager_inspector"));
        assertFalse(librarian.method_31481());

        StandInHostSupport.setServerConfig("villager_actions.villager_pickup_enabled", "true");
        // Same sneak use and same action, now with pickup allowed.
        host.useEntity(librarian);
        assertTrue(librarian.method_31481());
        assertEquals(VillagerOrdinanceItems.pickedVillager(), host.player.method_6047().method_7909());
    }
}
