/*
 * Trade progress that a detrain clears, validated so that counters and ticks are never negative.
 */
package art.arcane.pepsied.villagerordinance.villager.reset;

import art.arcane.pepsied.villagerordinance.trade.runtime.TradeOfferRuntimeState;

import java.util.List;

public record VillagerTradeProgressState(
    int tradeXp,
    List<TradeOfferRuntimeState> offers,
    int demandBonusTotal,
    int dailyRestocksUsed,
    long lastRestockGameTick,
    boolean everTraded
) {
    /**
     * offers is copied into an unmodifiable list, and nulls throw. Each counter and the last
     * restock tick must be zero or more.
     */
    public VillagerTradeProgressState {
        offers = List.copyOf(offers);
        if (tradeXp < 0) {
            throw new IllegalArgumentException("tradeXp must be >= 0");
        }
        if (demandBonusTotal < 0) {
            throw new IllegalArgumentException("demandBonusTotal must be >= 0");
        }
        if (dailyRestocksUsed < 0) {
            throw new IllegalArgumentException("dailyRestocksUsed must be >= 0");
        }
        if (lastRestockGameTick < 0L) {
            throw new IllegalArgumentException("lastRestockGameTick must be >= 0");
        }
    }

    /**
     * Returns the zero state with no offers and everTraded false, which passes the constructor's
     * checks.
     */
    public VillagerTradeProgressState resetForDetrain() {
        return new VillagerTradeProgressState(0, List.of(), 0, 0, 0L, false);
    }
}
