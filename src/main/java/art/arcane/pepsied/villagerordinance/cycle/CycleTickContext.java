/*
 * Per-tick input for advancing a session. It carries the offers used to rebuild the trade view and
 * check for a match, plus state flags that the manager hands to the evaluator's context-stop
 * check. It is checked when built in the same way as the start and stop requests.
 */
package art.arcane.pepsied.villagerordinance.cycle;

import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public record CycleTickContext(
    VillagerTarget villager,
    long gameTick,
    String professionId,
    int highestUnlockedTier,
    List<OfferSnapshot> previewedOffers,
    boolean lockedTradeVisibilityAllowed,
    boolean guiOpen,
    boolean villagerLoaded,
    boolean villagerValid,
    boolean sessionValid
) {
    /**
     * Rejects a null villager or profession, a negative tick or a negative tier.
     */
    public CycleTickContext {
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
     * Accepts any Collection and checks for null first so the failure names the argument.
     */
    public static CycleTickContext create(
        VillagerTarget villager,
        long gameTick,
        String professionId,
        int highestUnlockedTier,
        Collection<OfferSnapshot> previewedOffers,
        boolean lockedTradeVisibilityAllowed,
        boolean guiOpen,
        boolean villagerLoaded,
        boolean villagerValid,
        boolean sessionValid
    ) {
        Objects.requireNonNull(previewedOffers, "previewedOffers");
        return new CycleTickContext(
            villager,
            gameTick,
            professionId,
            highestUnlockedTier,
            List.copyOf(previewedOffers),
            lockedTradeVisibilityAllowed,
            guiOpen,
            villagerLoaded,
            villagerValid,
            sessionValid
        );
    }
}
