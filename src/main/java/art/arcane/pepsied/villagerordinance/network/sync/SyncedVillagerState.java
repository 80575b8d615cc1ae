/*
 * Holds the four view states synced for one villager and requires all of them to carry the trade
 * view's villager UUID, which the constructor enforces. Each with* method puts in one new state.
 * Each of the other states is kept when its UUID matches the incoming villager, or else replaced
 * by a default built for that villager, so switching one part to another villager resets the rest.
 * Locked-offer visibility follows the trade view. withTradeViewState sanitizes the incoming trade
 * view and re-sanitizes a kept cycle view against it. withCycleViewState and withStopState
 * sanitize the cycle view with the trade view's lockedTradeVisibilityAllowed, but
 * withCycleViewState does so only when the villager matches.
 */
package art.arcane.pepsied.villagerordinance.network.sync;

import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerInfoState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public record SyncedVillagerState(
        TradeViewState tradeViewState,
        CycleViewState cycleViewState,
        PoiDebugState poiDebugState,
        VillagerInfoState villagerInfoState
) {
    /**
     * Each state must be non-null and carry the same villager UUID as the trade view; a mismatch
     * throws IllegalArgumentException naming the part that differs.
     */
    public SyncedVillagerState {
        Objects.requireNonNull(tradeViewState, "tradeViewState");
        Objects.requireNonNull(cycleViewState, "cycleViewState");
        Objects.requireNonNull(poiDebugState, "poiDebugState");
        Objects.requireNonNull(villagerInfoState, "villagerInfoState");
        // Villagers are compared only by UUID here and in every sameVillager overload; other
        // VillagerTarget fields are not checked.
        UUID villagerUuid = tradeViewState.villager().villagerUuid();
        if (!cycleViewState.villager().villagerUuid().equals(villagerUuid)) {
            throw new IllegalArgumentException("Cycle view villager must match trade view villager");
        }
        if (!poiDebugState.villager().villagerUuid().equals(villagerUuid)) {
            throw new IllegalArgumentException("POI debug villager must match trade view villager");
        }
        if (!villagerInfoState.villager().villagerUuid().equals(villagerUuid)) {
            throw new IllegalArgumentException("Villager info villager must match trade view villager");
        }
    }

    /**
     * Starting state for one villager: a trade view with an empty list, 0 and two false flags,
     * plus defaults for the other three parts built for that villager.
     */
    public static SyncedVillagerState empty(VillagerTarget villager) {
        Objects.requireNonNull(villager, "villager");
        TradeViewState tradeViewState = new TradeViewState(villager, List.of(), 0, false, false);
        return new SyncedVillagerState(
                tradeViewState,
                defaultCycleViewState(villager, tradeViewState),
                defaultPoiDebugState(villager),
                defaultVillagerInfoState(villager)
        );
    }

    /**
     * Sanitizes the incoming trade view first. A cycle view for the same villager is kept but
     * re-sanitized with the new view's lockedTradeVisibilityAllowed; for a different villager, a
     * default cycle view is built from the sanitized trade view. The POI and info states are kept
     * only when their villager matches.
     */
    public SyncedVillagerState withTradeViewState(TradeViewState tradeViewState) {
        Objects.requireNonNull(tradeViewState, "tradeViewState");
        TradeViewState sanitizedTradeViewState = tradeViewState.sanitizeLockedOfferVisibility();
        return new SyncedVillagerState(
                sanitizedTradeViewState,
                sameVillager(cycleViewState, tradeViewState.villager())
                        ? cycleViewState.sanitizeLockedOfferVisibility(sanitizedTradeViewState.lockedTradeVisibilityAllowed())
                        : defaultCycleViewState(sanitizedTradeViewState.villager(), sanitizedTradeViewState),
                sameVillager(poiDebugState, sanitizedTradeViewState.villager())
                        ? poiDebugState
                        : defaultPoiDebugState(sanitizedTradeViewState.villager()),
                sameVillager(villagerInfoState, sanitizedTradeViewState.villager())
                        ? villagerInfoState
                        : defaultVillagerInfoState(sanitizedTradeViewState.villager())
        );
    }

    /**
     * The incoming cycle view is sanitized only when it names the current trade view's villager.
     * For a new villager it is stored as given, and the trade view is replaced by an empty one
     * with an empty list, 0 and false, false.
     */
    public SyncedVillagerState withCycleViewState(CycleViewState cycleViewState) {
        Objects.requireNonNull(cycleViewState, "cycleViewState");
        CycleViewState sanitizedCycleViewState = sameVillager(tradeViewState, cycleViewState.villager())
                ? cycleViewState.sanitizeLockedOfferVisibility(tradeViewState.lockedTradeVisibilityAllowed())
                : cycleViewState;
        return new SyncedVillagerState(
                sameVillager(tradeViewState, sanitizedCycleViewState.villager())
                        ? tradeViewState
                        : new TradeViewState(sanitizedCycleViewState.villager(), List.of(), 0, false, false),
                sanitizedCycleViewState,
                sameVillager(poiDebugState, sanitizedCycleViewState.villager())
                        ? poiDebugState
                        : defaultPoiDebugState(sanitizedCycleViewState.villager()),
                sameVillager(villagerInfoState, sanitizedCycleViewState.villager())
                        ? villagerInfoState
                        : defaultVillagerInfoState(sanitizedCycleViewState.villager())
        );
    }

    /**
     * For the same villager, the other three states stay untouched. For a different villager, the
     * empty trade view is built first so the default cycle view can take its maxRerolls from it.
     */
    public SyncedVillagerState withPoiDebugState(PoiDebugState poiDebugState) {
        Objects.requireNonNull(poiDebugState, "poiDebugState");
        TradeViewState updatedTradeViewState = sameVillager(tradeViewState, poiDebugState.villager())
                ? tradeViewState
                : new TradeViewState(poiDebugState.villager(), List.of(), 0, false, false);
        return new SyncedVillagerState(
                updatedTradeViewState,
                sameVillager(cycleViewState, poiDebugState.villager())
                        ? cycleViewState
                        : defaultCycleViewState(poiDebugState.villager(), updatedTradeViewState),
                poiDebugState,
                sameVillager(villagerInfoState, poiDebugState.villager())
                        ? villagerInfoState
                        : defaultVillagerInfoState(poiDebugState.villager())
        );
    }

    /**
     * Same rule as withPoiDebugState, with the info state as the incoming part and the POI state
     * defaulted on a villager change.
     */
    public SyncedVillagerState withVillagerInfoState(VillagerInfoState villagerInfoState) {
        Objects.requireNonNull(villagerInfoState, "villagerInfoState");
        TradeViewState updatedTradeViewState = sameVillager(tradeViewState, villagerInfoState.villager())
                ? tradeViewState
                : new TradeViewState(villagerInfoState.villager(), List.of(), 0, false, false);
        return new SyncedVillagerState(
                updatedTradeViewState,
                sameVillager(cycleViewState, villagerInfoState.villager())
                        ? cycleViewState
                        : defaultCycleViewState(villagerInfoState.villager(), updatedTradeViewState),
                sameVillager(poiDebugState, villagerInfoState.villager())
                        ? poiDebugState
                        : defaultPoiDebugState(villagerInfoState.villager()),
                villagerInfoState
        );
    }

    /**
     * Copies the current cycle view field by field but sets the flag after the villager to false,
     * the status to STOPPED and the given stop state. It then re-sanitizes against the trade
     * view's lockedTradeVisibilityAllowed; the other three states are kept as they are.
     */
    public SyncedVillagerState withStopState(CycleViewState.CycleStopState stopState) {
        Objects.requireNonNull(stopState, "stopState");
        CycleViewState updatedCycleViewState = new CycleViewState(
                cycleViewState.villager(),
                false,
                cycleViewState.rerollsUsed(),
                cycleViewState.elapsedTicks(),
                cycleViewState.tickDelay(),
                cycleViewState.dynamicRerollsPerTick(),
                cycleViewState.rerollsPerTick(),
                cycleViewState.maxRerolls(),
                cycleViewState.maxDurationTicks(),
                CycleViewState.CycleStatus.STOPPED,
                cycleViewState.tradeViewSyncDeferred(),
                stopState,
                cycleViewState.nearestMatch()
        ).sanitizeLockedOfferVisibility(tradeViewState.lockedTradeVisibilityAllowed());
        return new SyncedVillagerState(
                tradeViewState,
                updatedCycleViewState,
                poiDebugState,
                villagerInfoState
        );
    }

    private static boolean sameVillager(TradeViewState tradeViewState, VillagerTarget villager) {
        return tradeViewState.villager().villagerUuid().equals(villager.villagerUuid());
    }

    private static boolean sameVillager(CycleViewState cycleViewState, VillagerTarget villager) {
        return cycleViewState.villager().villagerUuid().equals(villager.villagerUuid());
    }

    private static boolean sameVillager(PoiDebugState poiDebugState, VillagerTarget villager) {
        return poiDebugState.villager().villagerUuid().equals(villager.villagerUuid());
    }

    private static boolean sameVillager(VillagerInfoState villagerInfoState, VillagerTarget villager) {
        return villagerInfoState.villager().villagerUuid().equals(villager.villagerUuid());
    }

    /**
     * Status IDLE, flags false, zero counters and rate, no stop state and empty nearest-match
     * progress. maxRerolls is unlockedOfferCount clamped to at least 1, so 0 unlocked gives 1 and
     * 4 gives 4; the duration limit is 20 ticks.
     */
    private static CycleViewState defaultCycleViewState(VillagerTarget villager, TradeViewState tradeViewState) {
        return new CycleViewState(
                villager,
                false,
                0,
                0L,
                0,
                false,
                0,
                Math.max(1, tradeViewState.unlockedOfferCount()),
                20L,
                CycleViewState.CycleStatus.IDLE,
                false,
                null,
                CycleViewState.NearestMatchProgress.empty(false)
        );
    }

    /**
     * Both flags false, a fixed placeholder message for each of the four text entries, and an
     * empty list.
     */
    private static PoiDebugState defaultPoiDebugState(VillagerTarget villager) {
        return new PoiDebugState(
                villager,
                false,
                false,
                "No synced owner data",
                "No synced bed data",
                "No synced restock data",
                "No synced profession data",
                List.of()
        );
    }

    /**
     * Unlike the other defaults, the info default is built by VillagerInfoState.empty rather than
     * inline here.
     */
    private static VillagerInfoState defaultVillagerInfoState(VillagerTarget villager) {
        return VillagerInfoState.empty(villager);
    }
}
