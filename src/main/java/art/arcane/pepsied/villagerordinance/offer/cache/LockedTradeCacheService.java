/*
 * Keeps at most one LockedTradeCache per villager UUID in a concurrent map, next to the reason
 * each villager's cache was last invalidated. Rebuilding or restoring a cache clears that
 * villager's reason, and invalidating removes the cache and records the reason. Unlocks replace
 * the stored cache with computeIfPresent, so they never create an entry. Snapshots turn the stored
 * caches into VillagerPersistentState values for saving.
 */
package art.arcane.pepsied.villagerordinance.offer.cache;

import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.persistence.VillagerPersistentState;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LockedTradeCacheService {

    private final Map<UUID, LockedTradeCache> caches = new ConcurrentHashMap<>();
    /**
     * Holds an entry only for villagers that were invalidated and have not since been rebuilt or
     * restored.
     */
    private final Map<UUID, LockedTradeCacheInvalidationReason> invalidationReasons = new ConcurrentHashMap<>();

    public LockedTradeCache rebuildCache(
            UUID villagerUuid,
            String professionId,
            int highestUnlockedTier,
            Collection<OfferSnapshot> previewedOffers
    ) {
        LockedTradeCache cache = LockedTradeCache.create(
                villagerUuid,
                professionId,
                highestUnlockedTier,
                previewedOffers
        );

        // The key is taken from the cache itself, after create has already checked the UUID for
        // null.
        caches.put(cache.villagerUuid(), cache);
        // A fresh cache supersedes any earlier invalidation, so lastInvalidationReason reports
        // empty from here on.
        invalidationReasons.remove(cache.villagerUuid());
        return cache;
    }

    public Optional<LockedTradeCache> cacheFor(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        return Optional.ofNullable(caches.get(villagerUuid));
    }

    /**
     * A villager with no cache gets an empty list rather than an error.
     */
    public List<OfferSnapshot> visibleOffers(UUID villagerUuid) {
        return cacheFor(villagerUuid)
                .map(LockedTradeCache::visibleOffers)
                .orElseGet(List::of);
    }

    public List<OfferSnapshot> lockedOffers(UUID villagerUuid) {
        return cacheFor(villagerUuid)
                .map(LockedTradeCache::lockedOffers)
                .orElseGet(List::of);
    }

    /**
     * Returns empty when no cache exists. When the cache is already at its highest previewed tier,
     * the same instance is stored again and returned.
     */
    public Optional<LockedTradeCache> unlockNextTier(UUID villagerUuid) {
        return update(villagerUuid, LockedTradeCache::unlockNextTier);
    }

    public Optional<LockedTradeCache> unlockToTier(UUID villagerUuid, int requestedUnlockedTier) {
        return update(villagerUuid, cache -> cache.unlockToTier(requestedUnlockedTier));
    }

    /**
     * Records the reason even when no cache was stored, and a later rebuild or restore erases it.
     */
    public void invalidate(UUID villagerUuid, LockedTradeCacheInvalidationReason reason) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(reason, "reason");

        caches.remove(villagerUuid);
        invalidationReasons.put(villagerUuid, reason);
    }

    public Optional<LockedTradeCacheInvalidationReason> lastInvalidationReason(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        return Optional.ofNullable(invalidationReasons.get(villagerUuid));
    }

    public Optional<VillagerPersistentState> snapshotPersistentState(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        return cacheFor(villagerUuid).map(VillagerPersistentState::forLockedTradeCache);
    }

    /**
     * Sorting by the UUID's string form gives the same order on every call for the same set of
     * caches.
     */
    public List<VillagerPersistentState> snapshotPersistentStates() {
        return caches.values().stream()
                .sorted(Comparator.comparing(cache -> cache.villagerUuid().toString()))
                .map(VillagerPersistentState::forLockedTradeCache)
                .toList();
    }

    public void restorePersistentState(VillagerPersistentState persistentState) {
        Objects.requireNonNull(persistentState, "persistentState");

        // A state without a cache leaves any cache already stored for that villager in place.
        persistentState.lockedTradeCache().ifPresent(cache -> {
            caches.put(cache.villagerUuid(), cache);
            invalidationReasons.remove(cache.villagerUuid());
        });
    }

    /**
     * A null element throws, but the states before it have already been restored.
     */
    public void restorePersistentStates(Collection<VillagerPersistentState> persistentStates) {
        Objects.requireNonNull(persistentStates, "persistentStates");

        for (VillagerPersistentState persistentState : persistentStates) {
            restorePersistentState(Objects.requireNonNull(persistentState, "persistentState"));
        }
    }

    public void clear() {
        caches.clear();
        invalidationReasons.clear();
    }

    private Optional<LockedTradeCache> update(UUID villagerUuid, CacheUpdater updater) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(updater, "updater");

        // computeIfPresent runs the updater atomically for that key and skips it when no cache
        // exists, which yields null and so an empty Optional.
        LockedTradeCache updated = caches.computeIfPresent(villagerUuid, (ignored, existing) -> updater.update(existing));
        return Optional.ofNullable(updated);
    }

    @FunctionalInterface
    private interface CacheUpdater {
        LockedTradeCache update(LockedTradeCache cache);
    }
}
