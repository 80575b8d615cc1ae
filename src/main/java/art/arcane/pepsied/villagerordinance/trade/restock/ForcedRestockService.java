/*
 * Decides whether a forced restock may override a villager's trades and records every decision in
 * a concurrent map of ForcedRestockState keyed by villager UUID. apply switches on the policy
 * mode: VANILLA never overrides, while TIME_OF_DAY_ONLY checks the restock window, then the job
 * site and workstation, then whether any offer is exhausted, and only then restocks. Every
 * outcome, including denials, goes through recordResult, so the tally counts all requests.
 * stateFor, reset and clear read or drop tallies.
 */
package art.arcane.pepsied.villagerordinance.trade.restock;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForcedRestockService {

    private final Map<UUID, ForcedRestockState> states = new ConcurrentHashMap<>();

    public ForcedRestockResult apply(ForcedRestockRequest request, ForcedRestockPolicy policy) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(policy, "policy");

        // A switch expression over the enum with no default must cover every mode, so adding a
        // mode breaks compilation until it is handled here.
        return switch (policy.mode()) {
            // VANILLA never overrides: the trade state passes through and both flags are false.
            // Only the message depends on vanillaRestockAvailable, and the request is still
            // recorded.
            case VANILLA -> recordResult(
                request,
                ForcedRestockStatus.BYPASSED_VANILLA,
                request.vanillaRestockAvailable()
                    ? "Vanilla restock remains in control, so no forced override was applied."
                    : "Forced restock is disabled in vanilla mode, so no override was applied.",
                request.tradeState(),
                false,
                false
            );
            case TIME_OF_DAY_ONLY -> applyTimeOfDayOnly(request, policy);
        };
    }

    public Optional<ForcedRestockState> stateFor(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        return Optional.ofNullable(states.get(villagerUuid));
    }

    public void reset(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        states.remove(villagerUuid);
    }

    public void clear() {
        states.clear();
    }

    /**
     * The checks run in this order, so a villager outside the window with a bad workstation
     * reports DENIED_OUTSIDE_RESTOCK_WINDOW.
     */
    private ForcedRestockResult applyTimeOfDayOnly(ForcedRestockRequest request, ForcedRestockPolicy policy) {
        if (!request.restockWindowOpen()) {
            return recordResult(
                request,
                ForcedRestockStatus.DENIED_OUTSIDE_RESTOCK_WINDOW,
                "Forced restock is only allowed during the configured restock window.",
                request.tradeState(),
                false,
                false
            );
        }

        // Both a valid job site and a workstation matching the profession are required; either one
        // failing denies the request.
        if (!request.villagerHasValidJobSite() || !request.workstationMatchesProfession()) {
            return recordResult(
                request,
                ForcedRestockStatus.DENIED_INVALID_VILLAGER_STATE,
                "Forced restock requires a valid workstation that matches the villager profession.",
                request.tradeState(),
                false,
                false
            );
        }

        // Allowed but not needed: overrideAllowed is true, overrideApplied false, and the state is
        // unchanged.
        if (!request.tradeState().hasExhaustedOffers()) {
            return recordResult(
                request,
                ForcedRestockStatus.NO_OVERRIDE_NEEDED,
                "Forced restock was allowed, but every offer was already usable.",
                request.tradeState(),
                true,
                false
            );
        }

        // The policy's demand settings are passed through, so demand is reset only when
        // resetDemandOnRestock is set.
        VillagerTradeRuntimeState restockedState = request.tradeState()
            .applyRestock(request.gameTick(), policy.resetDemandOnRestock(), policy.demandResetMode());
        // overrideApplied reflects whether the restock changed anything by equals. The status is
        // APPLIED_OVERRIDE even when it did not.
        return recordResult(
            request,
            ForcedRestockStatus.APPLIED_OVERRIDE,
            appliedOverrideMessage(policy),
            restockedState,
            true,
            !restockedState.equals(request.tradeState())
        );
    }

    /**
     * The message depends on the reset mode only when demand reset is on; otherwise both modes
     * give the same text.
     */
    private String appliedOverrideMessage(ForcedRestockPolicy policy) {
        return switch (policy.demandResetMode()) {
            case ALL_DEMAND -> policy.resetDemandOnRestock()
                ? "Forced restock restored exhausted offers during the allowed time-of-day window and cleared positive demand."
                : "Forced restock restored exhausted offers during the allowed time-of-day window.";
            case PARTIAL_DEMAND -> policy.resetDemandOnRestock()
                ? "Forced restock restored exhausted offers during the allowed time-of-day window and partially reduced positive demand."
                : "Forced restock restored exhausted offers during the allowed time-of-day window.";
        };
    }

    /**
     * Every path ends here, so each request updates the villager's tally atomically per UUID.
     * Example: a first request at tick 500 that is denied stores (p, 500, 0, 1, 0, DENIED_…). A
     * later request at tick 900 that is applied gives (p, 900, 900, 2, 1, APPLIED_OVERRIDE).
     */
    private ForcedRestockResult recordResult(
        ForcedRestockRequest request,
        ForcedRestockStatus status,
        String message,
        VillagerTradeRuntimeState tradeState,
        boolean overrideAllowed,
        boolean overrideApplied
    ) {
        UUID villagerUuid = request.villager().villagerUuid();
        ForcedRestockState nextState = states.compute(
            villagerUuid,
            (ignored, current) -> current == null
                ? new ForcedRestockState(
                request.playerUuid(),
                request.gameTick(),
                overrideApplied ? request.gameTick() : 0L,
                1,
                overrideApplied ? 1 : 0,
                status
            )
                : current.next(request.playerUuid(), request.gameTick(), status, overrideApplied)
        );
        return new ForcedRestockResult(
            status,
            message,
            tradeState,
            Optional.of(nextState),
            overrideAllowed,
            overrideApplied,
            request.vanillaRestockAvailable()
        );
    }
}
