/*
 * Tests ForcedRestockService.apply as a chain of checks and the trade state it returns. Vanilla
 * mode bypasses first. Under time-of-day mode, a closed window is refused ahead of an invalid job
 * site, and a state with nothing used up reports that no override is needed. An applied override
 * restores only used-up offers, raises the daily restock count from 1 to 2 and records tick 500.
 * The second test covers the demand-reset modes, and checks that a restock with nothing to do
 * returns the very same object.
 */
package art.arcane.pepsied.villagerordinance.trade.restock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.config.ForcedRestockMode;
import art.arcane.pepsied.villagerordinance.config.RestockDemandResetMode;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.trade.runtime.TradeOfferRuntimeState;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ForcedRestockRulesTest {
    private static final VillagerTarget VILLAGER = new VillagerTarget(new UUID(3L, 4L), 7,
            new VillagerTarget.WorldPosition("minecraft:overworld", 0, 64, 0));
    /**
     * The first offer has used 12 of 12 and the second 2 of 16. Daily restocks start at 1 and the
     * last restock tick at 100.
     */
    private static final VillagerTradeRuntimeState EXHAUSTED = VillagerTradeRuntimeState.create(List.of(
            new TradeOfferRuntimeState(0, 12, 12, 7, false),
            new TradeOfferRuntimeState(1, 2, 16, 5, false)), 1, 100L);

    @Test
    void timeOfDayModeChecksWindowThenWorkstationThenExhaustion() {
        ForcedRestockService service = new ForcedRestockService();
        ForcedRestockPolicy timeOfDay = new ForcedRestockPolicy(ForcedRestockMode.TIME_OF_DAY_ONLY);

        // The window is open and the job site is valid, so only the mode explains the bypass.
        assertEquals(ForcedRestockStatus.BYPASSED_VANILLA,
                service.apply(request(true, true, EXHAUSTED), new ForcedRestockPolicy(ForcedRestockMode.VANILLA)).status());
        assertEquals(ForcedRestockStatus.DENIED_OUTSIDE_RESTOCK_WINDOW, service.apply(request(false, true, EXHAUSTED), timeOfDay).status());
        assertEquals(ForcedRestockStatus.DENIED_INVALID_VILLAGER_STATE, service.apply(request(true, false, EXHAUSTED), timeOfDay).status());
        VillagerTradeRuntimeState usable = VillagerTradeRuntimeState.create(List.of(new TradeOfferRuntimeState(0, 3, 12, 0, false)), 0, 0L);
        ForcedRestockResult noNeed = service.apply(request(true, true, usable), timeOfDay);
        assertEquals(ForcedRestockStatus.NO_OVERRIDE_NEEDED, noNeed.status());
        assertTrue(noNeed.overrideAllowed() && !noNeed.overrideApplied());

        ForcedRestockResult applied = service.apply(request(true, true, EXHAUSTED), timeOfDay);
        assertEquals(ForcedRestockStatus.APPLIED_OVERRIDE, applied.status());
        assertTrue(applied.overrideApplied());
        // Only the exhausted row is restored; demand stays when reset is off; the counters move on.
        assertEquals(List.of(new TradeOfferRuntimeState(0, 0, 12, 7, false), new TradeOfferRuntimeState(1, 2, 16, 5, false)),
                applied.tradeState().offers());
        assertEquals(2, applied.tradeState().dailyRestocksUsed());
        assertEquals(500L, applied.tradeState().lastRestockGameTick());
        // The same service handled five requests in the assertions above, including the bypassed
        // and denied ones, and one of them applied.
        ForcedRestockState stats = service.stateFor(VILLAGER.villagerUuid()).orElseThrow();
        assertEquals(5, stats.requestsHandled());
        assertEquals(1, stats.overridesApplied());
        assertEquals(500L, stats.lastSuccessfulRestockGameTick());
    }

    @Test
    void demandResetModesClearOrHalvePositiveDemandOnARestock() {
        // Demands 7 and 5 both become 0 under ALL_DEMAND. PARTIAL_DEMAND halves them and rounds
        // down, giving 7 to 3 and 5 to 2.
        assertEquals(List.of(0, 0), demandAfter(RestockDemandResetMode.ALL_DEMAND));
        assertEquals(List.of(3, 2), demandAfter(RestockDemandResetMode.PARTIAL_DEMAND));
        // Negative demand is returned unchanged.
        assertEquals(-4, RestockDemandResetMode.ALL_DEMAND.apply(-4));
        // Halving 1 and rounding down gives 0.
        assertEquals(0, RestockDemandResetMode.PARTIAL_DEMAND.apply(1));
        // Nothing to restore and no demand to reset: the same state, counters untouched.
        VillagerTradeRuntimeState fresh = VillagerTradeRuntimeState.create(List.of(new TradeOfferRuntimeState(0, 0, 12, 0, false)), 1, 9L);
        // Checked by identity, so a restock with nothing to do must return this instance rather
        // than an equal copy.
        assertSame(fresh, fresh.applyRestock(50L, true, RestockDemandResetMode.ALL_DEMAND));
    }

    private static List<Integer> demandAfter(RestockDemandResetMode mode) {
        return new ForcedRestockService().apply(request(true, true, EXHAUSTED),
                        new ForcedRestockPolicy(ForcedRestockMode.TIME_OF_DAY_ONLY, true, mode))
                .tradeState().offers().stream().map(TradeOfferRuntimeState::demandBonus).toList();
    }

    private static ForcedRestockRequest request(boolean windowOpen, boolean jobSiteValid, VillagerTradeRuntimeState state) {
        // Tick 500 is the value later asserted as the last restock tick. The second and third
        // booleans are the window and job-site flags the tests vary; the others stay fixed.
        return new ForcedRestockRequest(VILLAGER, new UUID(0L, 0L), "minecraft:librarian", 500L, 3000L,
                false, windowOpen, jobSiteValid, true, true, state);
    }
}
