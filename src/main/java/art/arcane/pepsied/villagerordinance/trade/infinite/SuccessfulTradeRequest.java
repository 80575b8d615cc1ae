/*
 * Describes one completed trade for applySuccessfulTrade: the villager, the trading player, a
 * profession id, the offer's state after the trade and the game tick. The constructor rejects null
 * references and a negative tick, so the tallies built from it always get valid values.
 */
package art.arcane.pepsied.villagerordinance.trade.infinite;

import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.trade.runtime.TradeOfferRuntimeState;

import java.util.Objects;
import java.util.UUID;

public record SuccessfulTradeRequest(
    VillagerTarget villager,
    UUID playerUuid,
    String professionId,
    TradeOfferRuntimeState postTradeOfferState,
    long gameTick
) {
    public SuccessfulTradeRequest {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(playerUuid, "playerUuid");
        Objects.requireNonNull(professionId, "professionId");
        Objects.requireNonNull(postTradeOfferState, "postTradeOfferState");
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }
    }
}
