/*
 * Gives the librarian 5 wheat and 2 bread, opens its inventory viewer through the "VO" and "Inv"
 * buttons, and checks the "2 / 8 slots used" summary. Clicking the first grid slot must send the
 * take-stack payload and move all 5 wheat to the player. The "Empty Inventory" button must send
 * its payload and move the 2 bread. The count helper totals matching stacks over every slot, so
 * moves are checked by amount, not by slot position.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1263;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class InventoryViewerJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void viewerShowsTheSlotsAndTakeAndEmptySendTheirPayloads() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        librarian.method_35199().addStack(new class_1799(class_1802.get("wheat"), 5));
        librarian.method_35199().addStack(new class_1799(class_1802.get("bread"), 2));
        host.useEntity(librarian);
        host.tick(5);
        assertTrue(host.client.clickButton("VO"));
        assertTrue(host.client.clickButton("Inv"));
        assertInstanceOf(VillagerInventoryViewerScreen.class, host.client.field_1755);
        host.tick(2);
        // Wheat and bread sit in separate slots, so 2 of the 8 are in use.
        assertTrue(host.client.render().drawnText.contains("2 / 8 slots used"), () -> host.client.render().drawnText.toString());

        List<String> received = ServerPlayNetworking.receivedPayloadIds();
        // Cleared so each later contains check sees only payloads from the clicks below.
        received.clear();
        // The first slot of the grid, centred in the 854x480 window.
        assertTrue(host.client.click(394, 200));
        assertTrue(received.contains("villager_ordinance:c2s_request_take_villager_inventory_stack"));
        // The whole stack of 5 moves in one click, leaving 0 wheat with the librarian.
        assertEquals(5, count(host.player.method_31548(), "wheat"));
        assertEquals(0, count(librarian.method_35199(), "wheat"));

        host.tick(2);
        assertTrue(host.client.clickButton("Empty Inventory"));
        assertTrue(received.contains("villager_ordinance:c2s_request_empty_villager_inventory"));
        assertEquals(2, count(host.player.method_31548(), "bread"));
        assertEquals(0, count(librarian.method_35199(), "bread"));
    }

    /**
     * Walks every slot from 0 up to the inventory size and adds a stack's count when its item is
     * the one from class_1802.get(item). After the take, the librarian gives 0 for wheat and 2 for
     * bread.
     */
    private static int count(class_1263 inventory, String item) {
        int total = 0;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            total += stack.method_7909() == class_1802.get(item) ? stack.method_7947() : 0;
        }
        return total;
    }
}
