/*
 * Checks that the info and POI states are sent only while the client asks for them. A
 * view-preferences payload sets the client's choices. A condition-tree update is then sent as a
 * refresh that makes the server send states to the client.
 * ClientPlayNetworking.deliveredPayloadIds() records the ids the client received, and the list is
 * cleared before each phase, so each check sees only that phase's payloads.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.condition.ConditionGroup;
import art.arcane.pepsied.villagerordinance.condition.ConditionMatcher;
import art.arcane.pepsied.villagerordinance.condition.ConditionTreeCodec;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.network.model.VillagerInfoState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateViewPreferencesPayload;
import art.arcane.pepsied.villagerordinance.network.sync.SyncedVillagerState;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.ExampleHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class InfoAndPoiPanelsJobTest {
    /**
     * Payload ids looked for in the delivered list.
     */
    private static final String INFO = "villager_ordinance:s2c_villager_info_state";
    private static final String POI = "villager_ordinance:s2c_poi_debug_state";

    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void openPanelsGetInfoAndPoiStatesAndClosedPanelsStopThem() {
        ExampleHost host = StandInHostSupport.startHost();
        VillagerTarget target = VillagerInspectionPolicy.targetFor(host.villagers.get(0));
        C2SUpdateConditionTreePayload refresh = new C2SUpdateConditionTreePayload(target,
                ConditionTreeCodec.toPayload(ConditionGroup.and(List.of(ConditionMatcher.sellItemEquals("minecraft:bookshelf")))));

        ClientPlayNetworking.deliveredPayloadIds().clear();
        // With the second and third flags true, the refresh must deliver both INFO and POI.
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SUpdateViewPreferencesPayload(target, true, true, true, false));
        FabricVillagerOrdinanceClientNetworking.sendToServer(refresh);
        assertTrue(ClientPlayNetworking.deliveredPayloadIds().containsAll(List.of(INFO, POI)), ClientPlayNetworking.deliveredPayloadIds()::toString);
        SyncedVillagerState state = VillagerOrdinanceClientSyncState.stateFor(target.villagerUuid()).orElseThrow();
        // The synced info must differ from the empty info for this target, and the POI state must
        // report a valid job site.
        assertNotEquals(VillagerInfoState.empty(target), state.villagerInfoState());
        assertTrue(state.poiDebugState().hasValidJobSite());

        ClientPlayNetworking.deliveredPayloadIds().clear();
        // With the second and third flags false, neither INFO nor POI may arrive.
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SUpdateViewPreferencesPayload(target, true, false, false, false));
        FabricVillagerOrdinanceClientNetworking.sendToServer(refresh);
        // Five ticks also run, so any later sends would show up in the delivered list; the trade
        // view state still arrives.
        host.tick(5);
        List<String> delivered = ClientPlayNetworking.deliveredPayloadIds();
        assertTrue(delivered.contains("villager_ordinance:s2c_trade_view_state"), delivered::toString);
        assertFalse(delivered.contains(INFO) || delivered.contains(POI), delivered::toString);
    }
}
