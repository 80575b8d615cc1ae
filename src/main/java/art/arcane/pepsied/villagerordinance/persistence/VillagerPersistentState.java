/*
 * Bundles everything kept for one villager: an optional locked trade cache, an optional preview
 * deck, an optional condition tree and a list of nearest-match candidates. The has methods for the
 * three optionals drive the presence flags that VillagerPersistentStateCodec writes.
 */
package art.arcane.pepsied.villagerordinance.persistence;

import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public record VillagerPersistentState(
        UUID villagerUuid,
        Optional<LockedTradeCache> lockedTradeCache,
        Optional<PersistentPreviewDeck> persistentPreviewDeck,
        Optional<ConditionTreePayload> storedConditionTree,
        List<PersistentNearestMatchCandidate> nearestMatchCandidates
) {
    /**
     * Every component must be non-null; an absent part is expressed as Optional.empty() or an
     * empty list.
     */
    public VillagerPersistentState {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        lockedTradeCache = Objects.requireNonNull(lockedTradeCache, "lockedTradeCache");
        persistentPreviewDeck = Objects.requireNonNull(persistentPreviewDeck, "persistentPreviewDeck");
        storedConditionTree = Objects.requireNonNull(storedConditionTree, "storedConditionTree");
        // List.copyOf makes the list immutable and rejects null elements, so callers cannot change
        // it afterwards.
        nearestMatchCandidates = List.copyOf(Objects.requireNonNull(nearestMatchCandidates, "nearestMatchCandidates"));

        // A present cache must carry the same UUID. The codec writes both UUIDs separately, so a
        // payload where they differ fails here with IllegalArgumentException.
        lockedTradeCache.ifPresent(cache -> {
            if (!cache.villagerUuid().equals(villagerUuid)) {
                throw new IllegalArgumentException("Persistent villager UUID must match the locked trade cache UUID");
            }
        });
    }

    /**
     * Taking the UUID from the cache itself guarantees that the constructor's match check passes.
     */
    public static VillagerPersistentState forLockedTradeCache(LockedTradeCache lockedTradeCache) {
        Objects.requireNonNull(lockedTradeCache, "lockedTradeCache");
        return new VillagerPersistentState(
                lockedTradeCache.villagerUuid(),
                Optional.of(lockedTradeCache),
                Optional.empty(),
                Optional.empty(),
                List.of()
        );
    }

    public boolean hasLockedTradeCache() {
        return lockedTradeCache.isPresent();
    }

    public boolean hasPersistentPreviewDeck() {
        return persistentPreviewDeck.isPresent();
    }

    public boolean hasStoredConditionTree() {
        return storedConditionTree.isPresent();
    }

    public boolean hasNearestMatchCandidates() {
        return !nearestMatchCandidates.isEmpty();
    }
}
