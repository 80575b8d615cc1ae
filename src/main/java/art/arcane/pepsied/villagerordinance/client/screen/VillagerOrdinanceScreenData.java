/*
 * Holds the trade, cycle and POI view states that VillagerOrdinanceScreen draws, and rejects null
 * for any of them when the record is built. fromSyncedState takes the three parts straight from a
 * synced villager state.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.network.sync.SyncedVillagerState;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record VillagerOrdinanceScreenData(
        TradeViewState tradeViewState,
        CycleViewState cycleViewState,
        PoiDebugState poiDebugState
) {
    public VillagerOrdinanceScreenData {
        Objects.requireNonNull(tradeViewState, "tradeViewState");
        Objects.requireNonNull(cycleViewState, "cycleViewState");
        Objects.requireNonNull(poiDebugState, "poiDebugState");
    }

    /**
     * A null synced state fails here with its own message, before any of its parts are read.
     */
    public static VillagerOrdinanceScreenData fromSyncedState(SyncedVillagerState syncedVillagerState) {
        Objects.requireNonNull(syncedVillagerState, "syncedVillagerState");
        return new VillagerOrdinanceScreenData(
                syncedVillagerState.tradeViewState(),
                syncedVillagerState.cycleViewState(),
                syncedVillagerState.poiDebugState()
        );
    }
}
