/*
 * Input for one manual reroll attempt. It names the villager and the requesting player, the
 * profession and tier used to rebuild the locked trade cache, and the current tick. It also
 * carries the previewed offers and whether locked trades may be shown. The offers are stored as an
 * unmodifiable list.
 */
package art.arcane.pepsied.villagerordinance.reroll;

import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public record ManualRerollRequest(
        VillagerTarget villager,
        UUID playerUuid,
        String professionId,
        int highestUnlockedTier,
        long gameTick,
        List<OfferSnapshot> previewedOffers,
        boolean lockedTradeVisibilityAllowed
) {
    /**
     * highestUnlockedTier and gameTick must be non-negative. The flag needs no check, and
     * previewedOffers is guarded only by the copy below.
     */
    public ManualRerollRequest {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(playerUuid, "playerUuid");
        Objects.requireNonNull(professionId, "professionId");
        if (highestUnlockedTier < 0) {
            throw new IllegalArgumentException("highestUnlockedTier must be >= 0");
        }
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }
        // List.copyOf throws NullPointerException on a null list or a null element, so a null
        // previewedOffers fails here without a named message.
        previewedOffers = List.copyOf(previewedOffers);
    }

    /**
     * Accepts any Collection and turns it into a list in the collection's iteration order.
     */
    public static ManualRerollRequest create(
            VillagerTarget villager,
            UUID playerUuid,
            String professionId,
            int highestUnlockedTier,
            long gameTick,
            Collection<OfferSnapshot> previewedOffers,
            boolean lockedTradeVisibilityAllowed
    ) {
        // Checked here so a null collection fails with the parameter name. The constructor then
        // copies the list a second time.
        Objects.requireNonNull(previewedOffers, "previewedOffers");
        return new ManualRerollRequest(
                villager,
                playerUuid,
                professionId,
                highestUnlockedTier,
                gameTick,
                List.copyOf(previewedOffers),
                lockedTradeVisibilityAllowed
        );
    }
}
