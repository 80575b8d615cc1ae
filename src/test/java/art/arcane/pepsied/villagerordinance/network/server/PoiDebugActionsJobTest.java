/*
 * Sends each POI debug action for one librarian through client networking. It checks the reply
 * message, the world's POI free tickets, and the villager's brain memories afterward. The test
 * first claims a bed and records it in the villager's memory. Before each action that should
 * release a ticket, it claims the site again, so each freeTickets value of 1 shows that the action
 * itself released it. The check with the config disabled runs first and must leave the job site
 * memory in place. host and target are fields only so that act can reach them.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState.PoiAction;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestPoiActionPayload;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_4140;
import net.minecraft.class_4153;
import net.minecraft.class_4208;
import net.minecraft.class_7477;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class PoiDebugActionsJobTest {
    private ExampleHost host;
    private VillagerTarget target;

    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void poiActionsUnlinkRescanRecheckAndUnlinkBed() {
        host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        target = VillagerInspectionPolicy.targetFor(librarian);
        class_4153 pois = host.world.method_19494();
        class_2338 jobSite = new class_2338(4, 64, 0);
        class_2338 bed = new class_2338(0, 64, 6);
        // Adds and claims a bed point, records it under the field_18438 memory, and marks the
        // villager as sleeping, so the bed unlink at the end has a ticket, a memory and a sleep
        // state to undo.
        pois.add(bed, class_7477.entry(class_7477.field_39291));
        pois.claim(bed);
        librarian.method_18868().remember(class_4140.field_18438, class_4208.of(host.world.method_27983(), bed));
        librarian.sleeping = true;

        StandInHostSupport.setServerConfig("debug.poi_debug_actions_enabled", "false");
        assertEquals("POI debug actions are disabled by the server configuration.", act(PoiAction.FORCE_UNLINK_WORKSTATION));
        // The job site memory (field_18439) is still present, so the refused unlink changed
        // nothing.
        assertTrue(librarian.method_18868().method_18904(class_4140.field_18439).isPresent());
        StandInHostSupport.setServerConfig("debug.poi_debug_actions_enabled", "true");

        assertEquals("POI rescan action applied.", act(PoiAction.FORCE_RESCAN));
        // After the rescan, the job site ticket is free, the bed stays claimed with 0 free
        // tickets, and the job site memory is kept.
        assertEquals(1, pois.freeTickets(jobSite));
        assertEquals(0, pois.freeTickets(bed));
        assertTrue(librarian.method_18868().method_18904(class_4140.field_18439).isPresent());

        pois.claim(jobSite);
        // The job site is claimed again so the reevaluation has a ticket to release; afterward
        // both the job site and the bed show 1 free ticket.
        assertEquals("POI reevaluation action applied.", act(PoiAction.REEVALUATE_POI));
        assertEquals(1, pois.freeTickets(jobSite));
        assertEquals(1, pois.freeTickets(bed));

        pois.claim(jobSite);
        // Claims the job site again before the unlink, so the 1 free ticket afterward comes from
        // this action along with the cleared memory.
        assertEquals("Workstation unlink action applied.", act(PoiAction.FORCE_UNLINK_WORKSTATION));
        assertTrue(librarian.method_18868().method_18904(class_4140.field_18439).isEmpty());
        assertEquals(1, pois.freeTickets(jobSite));

        // Claims the bed again for the same reason before the bed unlink.
        pois.claim(bed);
        assertEquals("Bed unlink action applied.", act(PoiAction.FORCE_UNLINK_BED));
        assertTrue(librarian.method_18868().method_18904(class_4140.field_18438).isEmpty());
        assertEquals(1, pois.freeTickets(bed));
        // The sleeping state set at the start is cleared by the bed unlink.
        assertFalse(librarian.method_6113());
    }

    private String act(PoiAction action) {
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestPoiActionPayload(target, action));
        // Returns the newest player message, which is the reply to the action just sent.
        return host.player.messages.get(host.player.messages.size() - 1).text().getString();
    }
}
