/*
 * Immutable runtime view of one villager's offers together with a restock counter and the last
 * restock tick. The queries test offers for stock exhaustion. applyRestock returns a new state in
 * which exhausted offers are restored and, if asked, demand is reset. It bumps the counter and
 * tick only if some offer actually changed, and otherwise returns the same instance.
 */
package art.arcane.pepsied.villagerordinance.trade.restock;

import art.arcane.pepsied.villagerordinance.config.RestockDemandResetMode;
import art.arcane.pepsied.villagerordinance.trade.runtime.TradeOfferRuntimeState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public record VillagerTradeRuntimeState(
    List<TradeOfferRuntimeState> offers,
    int dailyRestocksUsed,
    long lastRestockGameTick
) {
    public VillagerTradeRuntimeState {
        // List.copyOf makes the list unmodifiable and throws on a null list or null elements.
        offers = List.copyOf(offers);
        if (dailyRestocksUsed < 0) {
            throw new IllegalArgumentException("dailyRestocksUsed must be >= 0");
        }
        if (lastRestockGameTick < 0L) {
            throw new IllegalArgumentException("lastRestockGameTick must be >= 0");
        }
    }

    public static VillagerTradeRuntimeState create(
        Collection<TradeOfferRuntimeState> offers,
        int dailyRestocksUsed,
        long lastRestockGameTick
    ) {
        // create accepts any Collection; offers keep the collection's iteration order.
        return new VillagerTradeRuntimeState(List.copyOf(offers), dailyRestocksUsed, lastRestockGameTick);
    }

    public boolean hasExhaustedOffers() {
        return offers.stream().anyMatch(TradeOfferRuntimeState::stockExhausted);
    }

    public int exhaustedOfferCount() {
        return (int) offers.stream().filter(TradeOfferRuntimeState::stockExhausted).count();
    }

    /**
     * No demand reset here, so the mode passed along is never consulted.
     */
    public VillagerTradeRuntimeState applyRestock(long gameTick) {
        return applyRestock(gameTick, false, RestockDemandResetMode.ALL_DEMAND);
    }

    public VillagerTradeRuntimeState applyRestock(
        long gameTick,
        boolean resetDemandOnRestock,
        RestockDemandResetMode demandResetMode
    ) {
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }

        List<TradeOfferRuntimeState> restoredOffers = new ArrayList<>(offers.size());
        boolean changed = false;
        for (TradeOfferRuntimeState offer : offers) {
            // Offers that are not exhausted are kept as they are, but a demand reset below can
            // still change them.
            TradeOfferRuntimeState restored = offer.stockExhausted() ? offer.restoreUsable() : offer;
            if (resetDemandOnRestock) {
                restored = restored.resetDemand(demandResetMode);
            }
            restoredOffers.add(restored);
            // Change is judged per offer by equals against the original offer.
            changed |= !restored.equals(offer);
        }
        // Returns the same instance when nothing changed, which ForcedRestockService reads as no
        // override applied. Example: [exhausted A, usable B] with 1 restock used, applied at tick
        // 2400, gives [restored A, B], 2 restocks, tick 2400.
        return changed
            ? new VillagerTradeRuntimeState(restoredOffers, dailyRestocksUsed + 1, gameTick)
            : this;
    }
}
