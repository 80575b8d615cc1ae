/*
 * Immutable input for stopping a session, checked when built. It rejects null villager and
 * profession values and negative tick or tier values, and holds its own copy of the previewed
 * offers.
 */
package art.arcane.pepsied.villagerordinance.cycle;

import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public record CycleStopRequest(
    VillagerTarget villager,
    long gameTick,
    String professionId,
    int highestUnlockedTier,
    List<OfferSnapshot> previewedOffers,
    boolean lockedTradeVisibilityAllowed
) {
    public CycleStopRequest {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(professionId, "professionId");
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }
        if (highestUnlockedTier < 0) {
            throw new IllegalArgumentException("highestUnlockedTier must be >= 0");
        }
        // Copying rejects a null list or null elements and makes the stored list unmodifiable.
        previewedOffers = List.copyOf(previewedOffers);
    }

    /**
     * Accepts any Collection and fails with a named message when it is null.
     */
    public static CycleStopRequest create(
        VillagerTarget villager,
        long gameTick,
        String professionId,
        int highestUnlockedTier,
        Collection<OfferSnapshot> previewedOffers,
        boolean lockedTradeVisibilityAllowed
    ) {
        Objects.requireNonNull(previewedOffers, "previewedOffers");
        return new CycleStopRequest(
            villager,
            gameTick,
            professionId,
            highestUnlockedTier,
            List.copyOf(previewedOffers),
            lockedTradeVisibilityAllowed
        );
    }
}
