/*
 * Checks that a villager's stored condition tree, nearest-match candidate, locked trade cache and
 * preview deck survive a server restart, and that its trade view afterward shows the same offers.
 * Before the restart, the test opens trading and starts an auto-cycle with a tree that only half
 * holds, so a candidate is stored. It then writes the villager to NBT with method_5647. After the
 * restart, it rebuilds the villager from that NBT under the same UUID, ticks once, and reads
 * VillagerPersistentSavedData. The client sync state is cleared so the final comparison reads
 * freshly synced data.
 */
package art.arcane.pepsied.villagerordinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.condition.ConditionGroup;
import art.arcane.pepsied.villagerordinance.condition.ConditionMatcher;
import art.arcane.pepsied.villagerordinance.condition.ConditionTreeCodec;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.CycleSettings;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SStartAutoCyclePayload;
import art.arcane.pepsied.villagerordinance.network.sync.SyncedVillagerState;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;

import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_2487;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class PersistenceJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void conditionsPreviewsLockedCachesAndNearestMatchesSurviveAServerRestart() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        // Places the player beside the villager before useEntity.
        host.player.method_5814(2.5, 64, 1.5);
        host.useEntity(librarian);
        host.tick(2);
        // Takes the sell item of the first offer so the first matcher is sure to hold: 1 of 2
        // matchers, a partial match that stores a candidate.
        String sellItem = librarian.method_8264().get(0).method_8250().method_7909().toString();
        // One condition the offers meet and one they do not: a partial (nearest) match.
        ConditionTreePayload tree = ConditionTreeCodec.toPayload(ConditionGroup.and(List.of(
                ConditionMatcher.sellItemEquals(sellItem), ConditionMatcher.sellItemEquals("minecraft:diamond_sword"))));
        // The target is taken from the synced trade view rather than built directly.
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SStartAutoCyclePayload(
                state(librarian).tradeViewState().villager(), tree, new CycleSettings(0, 5, 100L), false));
        host.tick(2);
        SyncedVillagerState before = state(librarian);
        assertTrue(before.cycleViewState().nearestMatch().candidateStored());
        assertFalse(before.tradeViewState().lockedOffers().isEmpty());
        // The villager is written to NBT before the restart; this data is all that carries it
        // across.
        class_2487 saved = librarian.method_5647(new class_2487());

        // restart returns a new host, so the variable is reassigned and used from here on.
        host = StandInHostSupport.restart(host);
        VillagerOrdinanceClientSyncState.clear();
        // The stand-in world keeps no entities: the villager comes back as the world would load it.
        class_1646 loaded = class_1299.field_6077.method_5883(host.world);
        // The UUID is set again after loading, so lookups by the old villager's UUID find the
        // rebuilt one.
        loaded.method_5651(saved);
        loaded.method_5826(librarian.method_5667());
        host.world.method_8649(loaded);
        host.tick(1);
        // The runtime rewrites its saved data from what it holds each tick.
        VillagerPersistentState restored = VillagerPersistentSavedData.get(host.server).states().stream()
                .filter(state -> state.villagerUuid().equals(loaded.method_5667())).findFirst().orElseThrow();
        // The restored tree equals the one sent, and exactly one nearest-match candidate came
        // back.
        assertEquals(Optional.of(tree), restored.storedConditionTree());
        assertEquals(1, restored.nearestMatchCandidates().size());
        assertTrue(restored.hasLockedTradeCache() && restored.hasPersistentPreviewDeck());

        host.player.method_5814(2.5, 64, 1.5);
        host.useEntity(loaded);
        host.tick(2);
        // Opens trading with the rebuilt villager and compares its synced offers with those seen
        // before the restart.
        assertEquals(before.tradeViewState().offers(), state(loaded).tradeViewState().offers());
    }

    private static SyncedVillagerState state(class_1646 villager) {
        return VillagerOrdinanceClientSyncState.stateFor(villager.method_5667()).orElseThrow();
    }
}
