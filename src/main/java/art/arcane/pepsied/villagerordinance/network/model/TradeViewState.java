/*
 * Offer list for a villager's trade screen, filtered by whether locked trades may be shown. The
 * compact constructor does the filtering: when locked visibility is off, it keeps only offers
 * whose isVisible is true. unlockedOfferCount is always recomputed from the kept list, so the
 * count passed in is ignored.
 */
package art.arcane.pepsied.villagerordinance.network.model;

import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public record TradeViewState(
    VillagerTarget villager,
    List<OfferSnapshot> offers,
    int unlockedOfferCount,
    boolean lockedTradeVisibilityAllowed,
    boolean managementActionEnabled,
    boolean pickupActionEnabled
) {
    /**
     * Shorter form that sets managementActionEnabled to false.
     */
    public TradeViewState(
        VillagerTarget villager,
        List<OfferSnapshot> offers,
        int unlockedOfferCount,
        boolean lockedTradeVisibilityAllowed,
        boolean pickupActionEnabled
    ) {
        this(villager, offers, unlockedOfferCount, lockedTradeVisibilityAllowed, false, pickupActionEnabled);
    }

    public TradeViewState {
        Objects.requireNonNull(villager, "villager");
        List<OfferSnapshot> sanitizedOffers = List.copyOf(offers);
        if (!lockedTradeVisibilityAllowed) {
            sanitizedOffers = sanitizedOffers.stream()
                .filter(OfferSnapshot::isVisible)
                .toList();
        }
        offers = sanitizedOffers;
        unlockedOfferCount = (int) sanitizedOffers.stream().filter(OfferSnapshot::isVisible).count();
    }

    public List<OfferSnapshot> visibleOffers() {
        return offersMatchingVisibility(true);
    }

    /**
     * Returns an empty list when locked visibility is off. In that case the constructor has
     * already removed the non-visible offers.
     */
    public List<OfferSnapshot> lockedOffers() {
        if (!lockedTradeVisibilityAllowed) {
            return List.of();
        }
        return offersMatchingVisibility(false);
    }

    /**
     * Checks the flag first, so no list is built when locked offers are hidden.
     */
    public boolean hasLockedOffers() {
        return lockedTradeVisibilityAllowed && !lockedOffers().isEmpty();
    }

    public TradeViewState sanitizeLockedOfferVisibility() {
        return lockedTradeVisibilityAllowed
            ? this
            : new TradeViewState(
                villager,
                offers,
                unlockedOfferCount,
                false,
                managementActionEnabled,
                pickupActionEnabled
            );
    }

    /**
     * Returns an unmodifiable copy of the offers whose isVisible equals the requested value, in
     * their original order.
     */
    private List<OfferSnapshot> offersMatchingVisibility(boolean visible) {
        List<OfferSnapshot> matchingOffers = new ArrayList<>();
        for (OfferSnapshot offer : offers) {
            if (offer.isVisible() == visible) {
                matchingOffers.add(offer);
            }
        }
        return List.copyOf(matchingOffers);
    }
}
