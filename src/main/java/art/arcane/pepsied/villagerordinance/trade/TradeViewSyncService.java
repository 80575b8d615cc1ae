/*
 * Builds the trade view sent for one villager by merging the offers the villager shows now with
 * offers kept in its locked-trade cache, one entry per absolute row index. All four overloads end
 * in the last one. The two without managementActionEnabled pass false for it, and the two taking a
 * LockedTradeCacheService look up the cache by the villager's UUID before delegating. Current
 * offers are forced to VISIBLE and go in first. Cached offers are marked LOCKED and only fill rows
 * that are still empty. The result lists offers in ascending row order and carries how many of
 * them count as visible.
 */
package art.arcane.pepsied.villagerordinance.trade;

import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheService;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

public final class TradeViewSyncService {

    private static final Comparator<OfferSnapshot> OFFER_ORDER = Comparator.comparingInt(offer -> offer.meta().absoluteRowIndex());

    public TradeViewState buildTradeViewState(
        VillagerTarget villager,
        Collection<OfferSnapshot> currentVisibleOffers,
        boolean lockedTradeVisibilityAllowed,
        boolean pickupActionEnabled,
        LockedTradeCacheService lockedTradeCacheService
    ) {
        return buildTradeViewState(
            villager,
            currentVisibleOffers,
            lockedTradeVisibilityAllowed,
            false,
            pickupActionEnabled,
            lockedTradeCacheService
        );
    }

    public TradeViewState buildTradeViewState(
        VillagerTarget villager,
        Collection<OfferSnapshot> currentVisibleOffers,
        boolean lockedTradeVisibilityAllowed,
        boolean managementActionEnabled,
        boolean pickupActionEnabled,
        LockedTradeCacheService lockedTradeCacheService
    ) {
        // Both references are checked here because cacheFor is called before delegating;
        // currentVisibleOffers is checked by the overload this one calls.
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(lockedTradeCacheService, "lockedTradeCacheService");
        return buildTradeViewState(
            villager,
            currentVisibleOffers,
            lockedTradeVisibilityAllowed,
            managementActionEnabled,
            pickupActionEnabled,
            lockedTradeCacheService.cacheFor(villager.villagerUuid())
        );
    }

    public TradeViewState buildTradeViewState(
        VillagerTarget villager,
        Collection<OfferSnapshot> currentVisibleOffers,
        boolean lockedTradeVisibilityAllowed,
        boolean pickupActionEnabled,
        Optional<LockedTradeCache> lockedTradeCache
    ) {
        return buildTradeViewState(
            villager,
            currentVisibleOffers,
            lockedTradeVisibilityAllowed,
            false,
            pickupActionEnabled,
            lockedTradeCache
        );
    }

    public TradeViewState buildTradeViewState(
        VillagerTarget villager,
        Collection<OfferSnapshot> currentVisibleOffers,
        boolean lockedTradeVisibilityAllowed,
        boolean managementActionEnabled,
        boolean pickupActionEnabled,
        Optional<LockedTradeCache> lockedTradeCache
    ) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(currentVisibleOffers, "currentVisibleOffers");
        Objects.requireNonNull(lockedTradeCache, "lockedTradeCache");

        // Keying by row index makes each row hold at most one offer, and the TreeMap hands the
        // values back in ascending row order. If two current offers share a row, the one iterated
        // later replaces the earlier one.
        NavigableMap<Integer, OfferSnapshot> offersByRow = new TreeMap<>();
        for (OfferSnapshot offer : currentVisibleOffers) {
            OfferSnapshot normalizedOffer = normalizeVisibleOffer(offer);
            offersByRow.put(normalizedOffer.meta().absoluteRowIndex(), normalizedOffer);
        }

        // When locked trades may not be shown, the cache is ignored even if one is present. An
        // empty Optional also skips the merge.
        if (lockedTradeVisibilityAllowed) {
            lockedTradeCache.ifPresent(cache -> mergeLockedOffers(cache, offersByRow));
        }

        // List.copyOf gives an unmodifiable list. Example: current offers at rows 0, 2 and 5 plus
        // cached offers at rows 2 and 7 give rows 0, 2, 5, 7, and row 2 keeps the current, visible
        // offer.
        List<OfferSnapshot> combinedOffers = List.copyOf(offersByRow.values());
        // Counts the offers whose isVisible holds; locked offers merged above carry LOCKED
        // visibility rather than VISIBLE.
        int unlockedOfferCount = (int) combinedOffers.stream()
            .filter(OfferSnapshot::isVisible)
            .count();
        return new TradeViewState(
            villager,
            combinedOffers,
            unlockedOfferCount,
            lockedTradeVisibilityAllowed,
            managementActionEnabled,
            pickupActionEnabled
        );
    }

    /**
     * putIfAbsent leaves rows already taken by current offers untouched, so a cached copy never
     * overrides what the villager offers now.
     */
    private void mergeLockedOffers(LockedTradeCache lockedTradeCache, NavigableMap<Integer, OfferSnapshot> offersByRow) {
        for (OfferSnapshot lockedOffer : lockedTradeCache.lockedOffers()) {
            offersByRow.putIfAbsent(lockedOffer.meta().absoluteRowIndex(), lockedOffer.withVisibility(OfferVisibility.LOCKED));
        }
    }

    /**
     * A null entry in the input collection fails here with an NPE naming "offer", before anything
     * is added to the map.
     */
    private OfferSnapshot normalizeVisibleOffer(OfferSnapshot offer) {
        return Objects.requireNonNull(offer, "offer").withVisibility(OfferVisibility.VISIBLE);
    }
}
