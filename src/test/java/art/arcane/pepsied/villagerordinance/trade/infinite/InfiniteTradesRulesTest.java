/*
 * Calls InfiniteTradesService.applySuccessfulTrade directly with offer-state records, first with
 * the policy off and then on. When off, the state comes back unchanged and no counters are stored
 * for the offer. When on, the offer is made usable again, and counters are kept per villager UUID
 * and offer index. resetVillager removes those counters.
 */
package art.arcane.pepsied.villagerordinance.trade.infinite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.trade.runtime.TradeOfferRuntimeState;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class InfiniteTradesRulesTest {
    private static final VillagerTarget VILLAGER = new VillagerTarget(new UUID(5L, 6L), 9,
            new VillagerTarget.WorldPosition("minecraft:overworld", 0, 64, 0));
    private static final UUID PLAYER = new UUID(7L, 8L);

    @Test
    void enabledTradesAreRestoredAndCountedWhileDisabledOnesAreLeftAlone() {
        InfiniteTradesService service = new InfiniteTradesService();
        // Offer index 2 with 12 uses against a bound of 12, a demand of 4 and the flag set, so it
        // starts out unusable.
        TradeOfferRuntimeState exhausted = new TradeOfferRuntimeState(2, 12, 12, 4, true);

        InfiniteTradeResult bypassed = service.applySuccessfulTrade(request(exhausted, 10L), new InfiniteTradesPolicy(false));
        assertEquals(InfiniteTradeStatus.BYPASSED_DISABLED, bypassed.status());
        assertEquals(exhausted, bypassed.offerState());
        assertFalse(bypassed.offerUsable() || bypassed.offerStateChanged());
        // A bypassed trade records nothing, so no counters exist yet for index 2.
        assertTrue(service.stateFor(VILLAGER.villagerUuid(), 2).isEmpty());

        InfiniteTradeResult restored = service.applySuccessfulTrade(request(exhausted, 20L), new InfiniteTradesPolicy(true));
        // Uses and the out-of-stock flag are cleared; demand is left for the restock rules.
        assertEquals(new TradeOfferRuntimeState(2, 0, 12, 4, false), restored.offerState());
        assertTrue(restored.stockExhaustionPrevented() && restored.offerStateChanged() && restored.offerUsable());

        // One use out of twelve: the state still changes, but nothing was used up, so no
        // exhaustion is reported as prevented.
        InfiniteTradeResult partial = service.applySuccessfulTrade(
                request(new TradeOfferRuntimeState(2, 1, 12, 4, false), 30L), new InfiniteTradesPolicy(true));
        assertTrue(partial.offerStateChanged());
        assertFalse(partial.stockExhaustionPrevented());
        InfiniteTradeState counters = service.stateFor(VILLAGER.villagerUuid(), 2).orElseThrow();
        // The stored record carries the player and the latest tick, 30, not the earlier 20 from
        // the restoring trade.
        assertEquals(new InfiniteTradeState(PLAYER, 30L, 2, 1), counters);

        service.resetVillager(VILLAGER.villagerUuid());
        assertTrue(service.stateFor(VILLAGER.villagerUuid(), 2).isEmpty());
    }

    private static SuccessfulTradeRequest request(TradeOfferRuntimeState state, long tick) {
        return new SuccessfulTradeRequest(VILLAGER, PLAYER, "minecraft:librarian", state, tick);
    }
}
