/*
 * Gathers each villager's saved state from the locked trade caches, the preview store, the
 * nearest-match rollback manager and a condition-tree map supplied by the caller. It combines
 * these into VillagerPersistentState records and puts them back after a load. A snapshot skips
 * villagers that have nothing in any source. Restoring first wipes every service and the caller's
 * condition map. The cycle, infinite-trade and forced-restock services are only cleared and are
 * never refilled here.
 */
package art.arcane.pepsied.villagerordinance.persistence;

import art.arcane.pepsied.villagerordinance.cycle.CycleSessionManager;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.server.NearestMatchRollbackManager;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheService;
import art.arcane.pepsied.villagerordinance.trade.infinite.InfiniteTradesService;
import art.arcane.pepsied.villagerordinance.trade.restock.ForcedRestockService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;
import java.util.UUID;

public final class VillagerPersistenceService {

    private final LockedTradeCacheService lockedTradeCacheService;
    private final PersistentPreviewStore persistentPreviewStore;
    private final CycleSessionManager cycleSessionManager;
    private final InfiniteTradesService infiniteTradesService;
    private final ForcedRestockService forcedRestockService;
    private final NearestMatchRollbackManager nearestMatchRollbackManager;

    /**
     * All six collaborators are required, and a null one throws at construction.
     */
    public VillagerPersistenceService(
            LockedTradeCacheService lockedTradeCacheService,
            PersistentPreviewStore persistentPreviewStore,
            CycleSessionManager cycleSessionManager,
            InfiniteTradesService infiniteTradesService,
            ForcedRestockService forcedRestockService,
            NearestMatchRollbackManager nearestMatchRollbackManager
    ) {
        this.lockedTradeCacheService = Objects.requireNonNull(lockedTradeCacheService, "lockedTradeCacheService");
        this.persistentPreviewStore = Objects.requireNonNull(persistentPreviewStore, "persistentPreviewStore");
        this.cycleSessionManager = Objects.requireNonNull(cycleSessionManager, "cycleSessionManager");
        this.infiniteTradesService = Objects.requireNonNull(infiniteTradesService, "infiniteTradesService");
        this.forcedRestockService = Objects.requireNonNull(forcedRestockService, "forcedRestockService");
        this.nearestMatchRollbackManager = Objects.requireNonNull(nearestMatchRollbackManager, "nearestMatchRollbackManager");
    }

    public Optional<VillagerPersistentState> snapshotPersistentState(
            UUID villagerUuid,
            Optional<ConditionTreePayload> storedConditionTree
    ) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(storedConditionTree, "storedConditionTree");

        Optional<LockedTradeCache> lockedTradeCache = lockedTradeCacheService.cacheFor(villagerUuid);
        Optional<PersistentPreviewDeck> persistentPreviewDeck = persistentPreviewStore.snapshotPersistentPreview(villagerUuid);
        List<PersistentNearestMatchCandidate> nearestMatchCandidates =
                nearestMatchRollbackManager.snapshotPersistentCandidates(villagerUuid);

        // Returns empty only when all four sources are empty. Data in any one source produces a
        // state in which the others appear empty.
        if (lockedTradeCache.isEmpty()
                && persistentPreviewDeck.isEmpty()
                && storedConditionTree.isEmpty()
                && nearestMatchCandidates.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(new VillagerPersistentState(
                villagerUuid,
                lockedTradeCache,
                persistentPreviewDeck,
                storedConditionTree,
                nearestMatchCandidates
        ));
    }

    public List<VillagerPersistentState> snapshotPersistentStates(Map<UUID, ConditionTreePayload> storedConditions) {
        Objects.requireNonNull(storedConditions, "storedConditions");

        // Orders UUIDs by their string form, the same order LockedTradeCacheService uses, and
        // merges duplicates so each villager is snapshotted once.
        TreeSet<UUID> villagerUuids = new TreeSet<>((left, right) -> left.toString().compareTo(right.toString()));

        // Only the UUIDs of these states are used, and each villager's full state is gathered
        // again below.
        for (VillagerPersistentState state : lockedTradeCacheService.snapshotPersistentStates()) {
            villagerUuids.add(state.villagerUuid());
        }
        villagerUuids.addAll(persistentPreviewStore.villagerUuidsWithPersistentPreview());
        villagerUuids.addAll(nearestMatchRollbackManager.villagerUuidsWithCandidates());
        villagerUuids.addAll(storedConditions.keySet());

        List<VillagerPersistentState> states = new ArrayList<>(villagerUuids.size());
        for (UUID villagerUuid : villagerUuids) {
            // A villager without a stored condition tree gets Optional.empty, and any villager
            // whose sources all turn out empty is dropped.
            snapshotPersistentState(villagerUuid, Optional.ofNullable(storedConditions.get(villagerUuid)))
                    .ifPresent(states::add);
        }

        return List.copyOf(states);
    }

    /**
     * storedConditions must be mutable, because it is cleared and refilled in place.
     */
    public void restoreAfterLoad(
            Collection<VillagerPersistentState> persistentStates,
            Map<UUID, ConditionTreePayload> storedConditions
    ) {
        Objects.requireNonNull(persistentStates, "persistentStates");
        Objects.requireNonNull(storedConditions, "storedConditions");

        // Everything is wiped before restoring, so no entry from earlier in-memory state survives
        // alongside the loaded data.
        cycleSessionManager.clear();
        infiniteTradesService.clear();
        forcedRestockService.clear();
        lockedTradeCacheService.clear();
        persistentPreviewStore.clearPersistentPreviews();
        nearestMatchRollbackManager.clear();
        storedConditions.clear();

        // Caches for the whole collection are restored first. A null element throws during that
        // step, before any preview, condition tree or candidate is restored.
        lockedTradeCacheService.restorePersistentStates(persistentStates);

        for (VillagerPersistentState persistentState : persistentStates) {
            Objects.requireNonNull(persistentState, "persistentState");
            persistentState.persistentPreviewDeck()
                    .ifPresent(previewDeck -> persistentPreviewStore.restorePersistentPreview(
                            persistentState.villagerUuid(),
                            previewDeck
                    ));

            persistentState.storedConditionTree()
                    .ifPresent(conditionTree -> storedConditions.put(persistentState.villagerUuid(), conditionTree));

            // Passes the candidate list even when it is empty.
            nearestMatchRollbackManager.restorePersistentCandidates(
                    persistentState.villagerUuid(),
                    persistentState.nearestMatchCandidates()
            );
        }
    }
}
