/*
 * Keeps client-wide, shared copies of per-villager state received over the network, keyed by
 * villager UUID, along with one pending merchant-screen open and an optional remote validity
 * override. Every apply method checks its payload for null and passes it to update, which merges
 * it into that villager's entry and marks that villager as the latest one read by latestState.
 * prepareMerchantOpen sets the pending open and the override together, but callers read and clear
 * them separately. clear resets all four pieces of shared state at once.
 */
package art.arcane.pepsied.villagerordinance.network.sync;

import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerInfoState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

public final class VillagerOrdinanceClientSyncState {
    /**
     * A concurrent map, so that compute in update is atomic per key while other threads read.
     * Entries are created only in update and removed only by clear.
     */
    private static final Map<UUID, SyncedVillagerState> STATES = new ConcurrentHashMap<>();
    private static volatile UUID latestVillagerUuid;
    private static volatile PreparedMerchantOpen pendingMerchantOpen;
    private static volatile RemoteMerchantValidityOverride remoteMerchantValidityOverride;

    private VillagerOrdinanceClientSyncState() {
    }

    public static void applyTradeViewState(TradeViewState tradeViewState) {
        Objects.requireNonNull(tradeViewState, "tradeViewState");
        update(tradeViewState.villager(), current -> current.withTradeViewState(tradeViewState));
    }

    public static void applyCycleViewState(CycleViewState cycleViewState) {
        Objects.requireNonNull(cycleViewState, "cycleViewState");
        update(cycleViewState.villager(), current -> current.withCycleViewState(cycleViewState));
    }

    public static void applyPoiDebugState(PoiDebugState poiDebugState) {
        Objects.requireNonNull(poiDebugState, "poiDebugState");
        update(poiDebugState.villager(), current -> current.withPoiDebugState(poiDebugState));
    }

    public static void applyVillagerInfoState(VillagerInfoState villagerInfoState) {
        Objects.requireNonNull(villagerInfoState, "villagerInfoState");
        update(villagerInfoState.villager(), current -> current.withVillagerInfoState(villagerInfoState));
    }

    public static void applyStopState(VillagerTarget villager, CycleViewState.CycleStopState stopState) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(stopState, "stopState");
        update(villager, current -> current.withStopState(stopState));
    }

    public static Optional<SyncedVillagerState> latestState() {
        // The volatile field is read once so that the null check and the lookup use the same UUID.
        UUID villagerUuid = latestVillagerUuid;
        return villagerUuid == null ? Optional.empty() : Optional.ofNullable(STATES.get(villagerUuid));
    }

    public static Optional<SyncedVillagerState> stateFor(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        return Optional.ofNullable(STATES.get(villagerUuid));
    }

    /**
     * A negative containerId throws before any field changes, so a failed call leaves the previous
     * pending open and override in place. When remoteValidityBypass is false the override is set
     * to null, so an override from an earlier open does not carry over to this one.
     */
    public static void prepareMerchantOpen(VillagerTarget villager, int containerId, boolean remoteValidityBypass) {
        Objects.requireNonNull(villager, "villager");
        if (containerId < 0) {
            throw new IllegalArgumentException("containerId must be >= 0");
        }
        pendingMerchantOpen = new PreparedMerchantOpen(villager, containerId, System.currentTimeMillis());
        remoteMerchantValidityOverride = remoteValidityBypass
                ? new RemoteMerchantValidityOverride(villager.villagerUuid(), containerId)
                : null;
    }

    public static Optional<PreparedMerchantOpen> preparedMerchantOpen() {
        return Optional.ofNullable(pendingMerchantOpen);
    }

    public static void clearPreparedMerchantOpen() {
        pendingMerchantOpen = null;
    }

    /**
     * This matches only an override for exactly this villager and container id. For example, an
     * override of (A, 5) allows (A, 5) but not (A, 6) or (B, 5). Negative ids return false early
     * because an override never holds one.
     */
    public static boolean remoteMerchantValidityAllowed(UUID villagerUuid, int containerId) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        if (containerId < 0) {
            return false;
        }
        RemoteMerchantValidityOverride override = remoteMerchantValidityOverride;
        return override != null
                && override.containerId() == containerId
                && override.villagerUuid().equals(villagerUuid);
    }

    public static void clearRemoteMerchantValidityOverride() {
        remoteMerchantValidityOverride = null;
    }

    public static void clear() {
        STATES.clear();
        latestVillagerUuid = null;
        pendingMerchantOpen = null;
        remoteMerchantValidityOverride = null;
    }

    private static void update(VillagerTarget villager, UnaryOperator<SyncedVillagerState> updater) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(updater, "updater");
        // compute applies the updater atomically for the key. A missing entry starts from
        // SyncedVillagerState.empty(villager), so the first payload for a villager goes through
        // the same with-method as later ones.
        STATES.compute(villager.villagerUuid(), (ignored, current) -> updater.apply(
                current == null ? SyncedVillagerState.empty(villager) : current
        ));
        // Written after the map update, so a reader that follows this UUID finds the entry unless
        // clear runs in between.
        latestVillagerUuid = villager.villagerUuid();
    }

    /**
     * createdAtMillis is wall-clock time taken when the open was prepared. The compact constructor
     * repeats the non-negative container id rule, so directly built instances must follow it too.
     */
    public record PreparedMerchantOpen(VillagerTarget villager, int containerId, long createdAtMillis) {
        public PreparedMerchantOpen {
            Objects.requireNonNull(villager, "villager");
            if (containerId < 0) {
                throw new IllegalArgumentException("containerId must be >= 0");
            }
        }
    }

    private record RemoteMerchantValidityOverride(UUID villagerUuid, int containerId) {
        private RemoteMerchantValidityOverride {
            Objects.requireNonNull(villagerUuid, "villagerUuid");
            if (containerId < 0) {
                throw new IllegalArgumentException("containerId must be >= 0");
            }
        }
    }
}
