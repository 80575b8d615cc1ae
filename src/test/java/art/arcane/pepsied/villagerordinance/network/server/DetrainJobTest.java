/*
 * Sends the same detrain request twice for the first villager. The first time,
 * villager_actions.detrain_enabled is false: the player gets a refusal message and nothing
 * changes. The second time it is true: the profession becomes class_3852.field_17051, the level
 * drops from 2 to 1 and the offers empty. method_18904 for class_4140.field_18439 also becomes
 * empty, and jobSite gains one free ticket.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestDetrainPayload;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_3852;
import net.minecraft.class_4140;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class DetrainJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void detrainUnemploysTheVillagerAndIsRefusedWhenDisabled() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        // The free-ticket count at this position goes from 0 to 1 only when detrain is carried
        // out.
        class_2338 jobSite = new class_2338(4, 64, 0);
        C2SRequestDetrainPayload detrain = new C2SRequestDetrainPayload(VillagerInspectionPolicy.targetFor(librarian));

        StandInHostSupport.setServerConfig("villager_actions.detrain_enabled", "false");
        FabricVillagerOrdinanceClientNetworking.sendToServer(detrain);
        // The refusal is read from the last message in the player's list.
        assertEquals("Detrain is disabled by the server configuration.", host.player.messages.get(host.player.messages.size() - 1).string());
        assertEquals(class_3852.LIBRARIAN, librarian.method_7231().method_16924());
        assertEquals(2, librarian.method_7231().method_16925());
        assertFalse(librarian.method_8264().isEmpty());
        // While detrain is refused, no ticket at the job site is freed.
        assertEquals(0, host.world.method_19494().freeTickets(jobSite));

        StandInHostSupport.setServerConfig("villager_actions.detrain_enabled", "true");
        FabricVillagerOrdinanceClientNetworking.sendToServer(detrain);
        assertEquals(class_3852.field_17051, librarian.method_7231().method_16924());
        assertEquals(1, librarian.method_7231().method_16925());
        assertTrue(librarian.method_8264().isEmpty());
        assertTrue(librarian.method_18868().method_18904(class_4140.field_18439).isEmpty());
        assertEquals(1, host.world.method_19494().freeTickets(jobSite));
    }
}
