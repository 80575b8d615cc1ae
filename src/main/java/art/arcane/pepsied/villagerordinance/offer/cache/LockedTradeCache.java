/*
 * Holds one villager's previewed trade offers grouped by tier, where tiers up to
 * highestUnlockedTier are visible and higher tiers are locked. create groups a flat collection by
 * each offer's meta tier and passes the map to the canonical constructor. The constructor rebuilds
 * that map into a sorted, unmodifiable copy, stamping each offer's visibility and ordering each
 * tier by absoluteRowIndex. Because the record is immutable, the unlock and rebuild methods return
 * a new instance, or this one when nothing changes, and callers must keep the returned value.
 */
package art.arcane.pepsied.villagerordinance.offer.cache;

import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

public record LockedTradeCache(
        UUID villagerUuid,
        String professionId,
        int highestUnlockedTier,
        NavigableMap<Integer, List<OfferSnapshot>> previewedOffersByTier
) {

    /**
     * Sorts offers by absoluteRowIndex in ascending order, both inside each tier when the map is
     * built and across tiers in the visible and locked lists.
     */
    private static final Comparator<OfferSnapshot> OFFER_ORDER =
            Comparator.comparingInt(offer -> offer.meta().absoluteRowIndex());

    /**
     * Replaces the caller's map with a normalized copy, so later changes to the map or lists that
     * were passed in do not reach this record.
     */
    public LockedTradeCache {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(professionId, "professionId");

        if (highestUnlockedTier < 0) {
            throw new IllegalArgumentException("highestUnlockedTier must be >= 0");
        }

        previewedOffersByTier = immutableTierMap(previewedOffersByTier, highestUnlockedTier);
    }

    public static LockedTradeCache create(
            UUID villagerUuid,
            String professionId,
            int highestUnlockedTier,
            Collection<OfferSnapshot> previewedOffers
    ) {
        Objects.requireNonNull(previewedOffers, "previewedOffers");

        // A TreeMap keeps tiers ascending, which previewedOffers and maxPreviewedTier depend on.
        NavigableMap<Integer, List<OfferSnapshot>> grouped = new TreeMap<>();

        for (OfferSnapshot offer : previewedOffers) {
            // A null element throws NullPointerException before any cache is built.
            OfferSnapshot normalizedOffer = Objects.requireNonNull(offer, "offer");
            grouped.computeIfAbsent(normalizedOffer.meta().tier(), ignored -> new ArrayList<>()).add(normalizedOffer);
        }

        return new LockedTradeCache(villagerUuid, professionId, highestUnlockedTier, grouped);
    }

    /**
     * Concatenates the tiers in ascending tier order and keeps row order only within each tier, so
     * unlike visibleOffers the result is not sorted across tiers. Each offer already carries the
     * visibility set by the constructor.
     */
    public List<OfferSnapshot> previewedOffers() {
        List<OfferSnapshot> combined = new ArrayList<>();

        for (List<OfferSnapshot> offers : previewedOffersByTier.values()) {
            combined.addAll(offers);
        }

        return List.copyOf(combined);
    }

    public List<OfferSnapshot> visibleOffers() {
        return offersMatchingVisibility(OfferVisibility.VISIBLE);
    }

    public List<OfferSnapshot> lockedOffers() {
        return offersMatchingVisibility(OfferVisibility.LOCKED);
    }

    public boolean hasLockedOffers() {
        return !lockedOffers().isEmpty();
    }

    /**
     * With no previewed offers this returns the current unlocked tier, so unlockToTier then
     * changes nothing and returns this.
     */
    public int maxPreviewedTier() {
        return previewedOffersByTier.isEmpty() ? highestUnlockedTier : previewedOffersByTier.lastKey();
    }

    public LockedTradeCache unlockNextTier() {
        return unlockToTier(highestUnlockedTier + 1);
    }

    /**
     * Example: highestUnlockedTier 2 with previewed tiers 1 to 4. A request for 3 gives max(2,
     * min(3, 4)) = 3, a request for 7 is clamped to 4, and a request for 1 stays at 2 and returns
     * this.
     */
    public LockedTradeCache unlockToTier(int requestedUnlockedTier) {
        // Never lowers the unlocked tier and never goes past the highest previewed tier.
        int normalizedUnlockedTier = Math.max(
                highestUnlockedTier,
                Math.min(requestedUnlockedTier, maxPreviewedTier())
        );

        // Building a new instance runs the constructor again, which re-stamps visibility against
        // the new unlocked tier.
        return normalizedUnlockedTier == highestUnlockedTier
                ? this
                : new LockedTradeCache(villagerUuid, professionId, normalizedUnlockedTier, previewedOffersByTier);
    }

    /**
     * Keeps this cache's villager UUID and profession, but the tier parameter shadows the field,
     * so the stored unlocked tier is not carried over.
     */
    public LockedTradeCache rebuild(Collection<OfferSnapshot> previewedOffers, int highestUnlockedTier) {
        return create(villagerUuid, professionId, highestUnlockedTier, previewedOffers);
    }

    /**
     * Recomputes each offer's visibility from highestUnlockedTier and re-applies it, then sorts
     * the matches by row index across all tiers.
     */
    private List<OfferSnapshot> offersMatchingVisibility(OfferVisibility visibility) {
        List<OfferSnapshot> filtered = new ArrayList<>();

        for (List<OfferSnapshot> offers : previewedOffersByTier.values()) {
            for (OfferSnapshot offer : offers) {
                OfferVisibility effectiveVisibility = effectiveVisibility(offer);
                if (effectiveVisibility == visibility) {
                    filtered.add(offer.withVisibility(effectiveVisibility));
                }
            }
        }

        filtered.sort(OFFER_ORDER);
        return List.copyOf(filtered);
    }

    /**
     * Example: with highestUnlockedTier 2, a tier-2 offer is VISIBLE and a tier-3 offer is LOCKED.
     * Tier 0 stays visible even when the unlocked tier is 0.
     */
    private OfferVisibility effectiveVisibility(OfferSnapshot offer) {
        return offer.meta().tier() <= highestUnlockedTier
                ? OfferVisibility.VISIBLE
                : OfferVisibility.LOCKED;
    }

    private static NavigableMap<Integer, List<OfferSnapshot>> immutableTierMap(
            NavigableMap<Integer, List<OfferSnapshot>> previewedOffersByTier,
            int highestUnlockedTier
    ) {
        Objects.requireNonNull(previewedOffersByTier, "previewedOffersByTier");

        TreeMap<Integer, List<OfferSnapshot>> normalized = new TreeMap<>();

        for (Map.Entry<Integer, List<OfferSnapshot>> entry : previewedOffersByTier.entrySet()) {
            // Null and negative tier keys are rejected, which matches the constructor's check on
            // highestUnlockedTier.
            Integer tier = Objects.requireNonNull(entry.getKey(), "tier");
            if (tier < 0) {
                throw new IllegalArgumentException("tier must be >= 0");
            }

            List<OfferSnapshot> offers = new ArrayList<>();
            for (OfferSnapshot offer : entry.getValue()) {
                OfferSnapshot normalizedOffer = Objects.requireNonNull(offer, "offer");
                // Each offer must sit under its own meta tier. For example, an offer of tier 3
                // stored under key 2 throws.
                if (normalizedOffer.meta().tier() != tier) {
                    throw new IllegalArgumentException(
                            "Offer tier " + normalizedOffer.meta().tier() + " did not match map tier " + tier
                    );
                }

                // Applies the same rule as effectiveVisibility, so stored offers already match
                // what the visible and locked queries compute.
                OfferVisibility effectiveVisibility = tier <= highestUnlockedTier
                        ? OfferVisibility.VISIBLE
                        : OfferVisibility.LOCKED;

                offers.add(normalizedOffer.withVisibility(effectiveVisibility));
            }

            offers.sort(OFFER_ORDER);
            normalized.put(tier, List.copyOf(offers));
        }

        // The view wraps a TreeMap that only this method holds, and each value is a List.copyOf,
        // so neither the map nor its lists can be changed through the record.
        return Collections.unmodifiableNavigableMap(normalized);
    }
}
