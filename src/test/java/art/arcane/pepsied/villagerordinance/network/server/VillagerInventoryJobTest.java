/*
 * Moves items from the first villager's method_35199 inventory into the player's inventory through
 * two requests. One takes a single slot; the other empties everything and is gated by
 * villager_actions.empty_inventory_button_enabled. Wheat sits in slot 0 and bread in slot 1, so
 * after slot 1 is taken only the wheat is left. That is why the final message reports 1 stack and
 * 5 items. The count helper sums matching stacks across every player slot.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestEmptyVillagerInventoryPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestTakeVillagerInventoryStackPayload;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class VillagerInventoryJobTest {
    private static final class_1792 WHEAT = class_1802.get("wheat");
    private static final class_1792 BREAD = class_1802.get("bread");

    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void takeOneStackEmptyAllAndRefuseWhenTheButtonIsDisabled() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1277 villagerInventory = host.villagers.get(0).method_35199();
        villagerInventory.method_5447(0, new class_1799(WHEAT, 5));
        villagerInventory.method_5447(1, new class_1799(BREAD, 3));
        VillagerTarget target = VillagerInspectionPolicy.targetFor(host.villagers.get(0));

        // Slot index 1 holds the 3 bread; a wheat count of 0 afterward shows that only that slot
        // moved.
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestTakeVillagerInventoryStackPayload(target, 1));
        assertEquals(3, count(host.player.method_31548(), BREAD));
        assertTrue(villagerInventory.method_5438(1).method_7960());
        assertEquals(0, count(host.player.method_31548(), WHEAT));

        StandInHostSupport.setServerConfig("villager_actions.empty_inventory_button_enabled", "false");
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestEmptyVillagerInventoryPayload(target));
        // The refusal comes back as a message, and the 5 wheat stay in slot 0.
        assertEquals("Empty villager inventory is disabled on this server.", lastMessage(host));
        assertEquals(5, villagerInventory.method_5438(0).method_7947());

        StandInHostSupport.setServerConfig("villager_actions.empty_inventory_button_enabled", "true");
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestEmptyVillagerInventoryPayload(target));
        // Only slot 0 still holds items, giving 1 stack of 5.
        assertEquals("Moved 1 stack(s) and 5 item(s) out of the villager inventory.", lastMessage(host));
        assertEquals(5, count(host.player.method_31548(), WHEAT));
        assertTrue(villagerInventory.method_5438(0).method_7960());
    }

    private static int count(class_1661 inventory, class_1792 item) {
        int total = 0;
        // Visits every slot up to method_5439 and adds a stack's count only when its item is the
        // same object as the one asked for; an inventory with no match gives 0.
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            total += stack.method_7909() == item ? stack.method_7947() : 0;
        }
        return total;
    }

    private static String lastMessage(ExampleHost host) {
        // Returns the newest player message, which is the reply to the request just sent.
        return host.player.messages.get(host.player.messages.size() - 1).text().getString();
    }
}
