/*
 * Immutable state of one player's auto-cycle run on one villager; each change returns a new
 * session. A run begins with start or resume. Callers then ask rerollDue each game tick, record
 * each reroll with recordReroll and end with stop, while refreshElapsed derives elapsed time from
 * the game clock. Pacing combines a delay between ticks with a same-tick burst count, tracked
 * through activeRerollTick and rerollsThisTick. toViewState turns the current state into the
 * network view.
 */
package art.arcane.pepsied.villagerordinance.cycle;

import art.arcane.pepsied.villagerordinance.condition.ConditionNode;
import art.arcane.pepsied.villagerordinance.network.model.CycleSettings;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;
import java.util.UUID;

public record CycleSession(
        VillagerTarget villager,
        UUID playerUuid,
        ConditionNode conditionTree,
        int rerollsUsed,
        long elapsedTicks,
        int tickDelay,
        int maxRerolls,
        long maxDurationTicks,
        boolean dynamicRerollsPerTick,
        int rerollsPerTick,
        CycleViewState.CycleStatus status,
        CycleViewState.CycleStopState lastStop,
        long startedGameTick,
        long nextRerollGameTick,
        long activeRerollTick,
        int rerollsThisTick
) {
    /**
     * Counters and tick values must be non-negative, and at least one reroll, one duration tick
     * and one reroll per tick must be allowed. Villager, player, condition tree and status must be
     * present, while lastStop may be null.
     */
    public CycleSession {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(playerUuid, "playerUuid");
        Objects.requireNonNull(conditionTree, "conditionTree");
        Objects.requireNonNull(status, "status");
        if (rerollsUsed < 0) {
            throw new IllegalArgumentException("rerollsUsed must be >= 0");
        }
        if (elapsedTicks < 0L) {
            throw new IllegalArgumentException("elapsedTicks must be >= 0");
        }
        if (tickDelay < 0) {
            throw new IllegalArgumentException("tickDelay must be >= 0");
        }
        if (maxRerolls < 1) {
            throw new IllegalArgumentException("maxRerolls must be >= 1");
        }
        if (maxDurationTicks < 1L) {
            throw new IllegalArgumentException("maxDurationTicks must be >= 1");
        }
        if (rerollsPerTick < 1) {
            throw new IllegalArgumentException("rerollsPerTick must be >= 1");
        }
        if (startedGameTick < 0L) {
            throw new IllegalArgumentException("startedGameTick must be >= 0");
        }
        if (nextRerollGameTick < 0L) {
            throw new IllegalArgumentException("nextRerollGameTick must be >= 0");
        }
        if (activeRerollTick < 0L) {
            throw new IllegalArgumentException("activeRerollTick must be >= 0");
        }
        if (rerollsThisTick < 0) {
            throw new IllegalArgumentException("rerollsThisTick must be >= 0");
        }
    }

    /**
     * Begins a fresh run at gameTick with zero counts. activeRerollTick is set to the start tick
     * with no rerolls counted, so rerollDue reports true on that same tick even with a delay.
     * Later ticks wait until nextRerollGameTick, which is gameTick plus tickDelay.
     */
    public static CycleSession start(VillagerTarget villager,
                                     UUID playerUuid,
                                     ConditionNode conditionTree,
                                     CycleSettings settings,
                                     boolean dynamicRerollsPerTick,
                                     int rerollsPerTick,
                                     long gameTick) {
        Objects.requireNonNull(settings, "settings");
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }

        // A rerollsPerTick below 1 is raised to 1 so the constructor check cannot reject it.
        return new CycleSession(
                villager,
                playerUuid,
                conditionTree,
                0,
                0L,
                settings.tickDelay(),
                settings.maxRerolls(),
                settings.maxDurationTicks(),
                dynamicRerollsPerTick,
                Math.max(1, rerollsPerTick),
                CycleViewState.CycleStatus.RUNNING,
                null,
                gameTick,
                gameTick + settings.tickDelay(),
                gameTick,
                0);
    }

    /**
     * Continues a run with its earlier progress. startedGameTick is backdated by
     * previousElapsedTicks so that refreshElapsed keeps counting from the earlier total; for
     * example, gameTick 5000 with 300 elapsed gives a start of 4700. The backdate is clamped at 0
     * to satisfy the non-negative check. The burst state starts fresh at the resume tick, as in
     * start.
     */
    public static CycleSession resume(VillagerTarget villager,
                                      UUID playerUuid,
                                      ConditionNode conditionTree,
                                      CycleSettings settings,
                                      boolean dynamicRerollsPerTick,
                                      int rerollsPerTick,
                                      int previousRerollsUsed,
                                      long previousElapsedTicks,
                                      long gameTick) {
        Objects.requireNonNull(settings, "settings");
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }
        if (previousRerollsUsed < 0) {
            throw new IllegalArgumentException("previousRerollsUsed must be >= 0");
        }
        if (previousElapsedTicks < 0L) {
            throw new IllegalArgumentException("previousElapsedTicks must be >= 0");
        }

        return new CycleSession(
                villager,
                playerUuid,
                conditionTree,
                previousRerollsUsed,
                previousElapsedTicks,
                settings.tickDelay(),
                settings.maxRerolls(),
                settings.maxDurationTicks(),
                dynamicRerollsPerTick,
                Math.max(1, rerollsPerTick),
                CycleViewState.CycleStatus.RUNNING,
                null,
                Math.max(0L, gameTick - previousElapsedTicks),
                gameTick + settings.tickDelay(),
                gameTick,
                0);
    }

    /**
     * Only RUNNING counts as active.
     */
    public boolean isActive() {
        return status == CycleViewState.CycleStatus.RUNNING;
    }

    /**
     * Within the tick of the last reroll, more rerolls are allowed until rerollsThisTick reaches
     * rerollsPerTick; on any other tick the delay decides. For example, with rerollsPerTick 3 and
     * tickDelay 2 and rerolls at tick 100: three calls succeed at tick 100, tick 101 is refused,
     * and tick 102 is due.
     */
    public boolean rerollDue(long gameTick) {
        if (gameTick == activeRerollTick) {
            return rerollsThisTick < rerollsPerTick;
        }

        return gameTick >= nextRerollGameTick;
    }

    /**
     * Recomputes elapsed time from the fixed start tick instead of accumulating it, so repeated
     * calls for the same tick give the same value; a tick before the start throws.
     */
    public CycleSession refreshElapsed(long gameTick) {
        if (gameTick < startedGameTick) {
            throw new IllegalArgumentException("gameTick cannot be before startedGameTick");
        }
        return new CycleSession(
                villager,
                playerUuid,
                conditionTree,
                rerollsUsed,
                gameTick - startedGameTick,
                tickDelay,
                maxRerolls,
                maxDurationTicks,
                dynamicRerollsPerTick,
                rerollsPerTick,
                status,
                lastStop,
                startedGameTick,
                nextRerollGameTick,
                activeRerollTick,
                rerollsThisTick);
    }

    /**
     * Swaps only the condition tree and keeps every counter, status and timing field.
     */
    public CycleSession withConditionTree(ConditionNode updatedConditionTree) {
        Objects.requireNonNull(updatedConditionTree, "updatedConditionTree");
        return new CycleSession(
                villager,
                playerUuid,
                updatedConditionTree,
                rerollsUsed,
                elapsedTicks,
                tickDelay,
                maxRerolls,
                maxDurationTicks,
                dynamicRerollsPerTick,
                rerollsPerTick,
                status,
                lastStop,
                startedGameTick,
                nextRerollGameTick,
                activeRerollTick,
                rerollsThisTick);
    }

    /**
     * Refreshes elapsed time, counts one reroll and moves the next due tick to gameTick plus
     * tickDelay. The burst count grows when the previous reroll fell on this same tick and
     * restarts at 1 otherwise. The first reroll on the start tick gives 1, because start leaves
     * the count at 0. Status is set back to RUNNING, and maxRerolls is not checked here.
     */
    public CycleSession recordReroll(long gameTick) {
        CycleSession updated = refreshElapsed(gameTick);
        boolean continuingSameTickBurst = updated.activeRerollTick == gameTick;
        return new CycleSession(
                updated.villager,
                updated.playerUuid,
                updated.conditionTree,
                updated.rerollsUsed + 1,
                updated.elapsedTicks,
                updated.tickDelay,
                updated.maxRerolls,
                updated.maxDurationTicks,
                updated.dynamicRerollsPerTick,
                updated.rerollsPerTick,
                CycleViewState.CycleStatus.RUNNING,
                updated.lastStop,
                updated.startedGameTick,
                gameTick + updated.tickDelay,
                gameTick,
                continuingSameTickBurst ? updated.rerollsThisTick + 1 : 1);
    }

    /**
     * Marks the session STOPPED with the given reason after refreshing elapsed time; the reroll
     * timing and burst fields keep their values.
     */
    public CycleSession stop(CycleViewState.CycleStopState stopState, long gameTick) {
        Objects.requireNonNull(stopState, "stopState");
        CycleSession updated = refreshElapsed(gameTick);
        return new CycleSession(
                updated.villager,
                updated.playerUuid,
                updated.conditionTree,
                updated.rerollsUsed,
                updated.elapsedTicks,
                updated.tickDelay,
                updated.maxRerolls,
                updated.maxDurationTicks,
                updated.dynamicRerollsPerTick,
                updated.rerollsPerTick,
                CycleViewState.CycleStatus.STOPPED,
                stopState,
                updated.startedGameTick,
                updated.nextRerollGameTick,
                updated.activeRerollTick,
                updated.rerollsThisTick);
    }

    /**
     * The per-tick burst count is exposed only in dynamic mode and is reported as 0 otherwise. The
     * literal false and the empty nearest-match progress are fixed values set here.
     */
    public art.arcane.pepsied.villagerordinance.network.model.CycleViewState toViewState() {
        return new art.arcane.pepsied.villagerordinance.network.model.CycleViewState(
                villager,
                isActive(),
                rerollsUsed,
                elapsedTicks,
                tickDelay,
                dynamicRerollsPerTick,
                dynamicRerollsPerTick ? rerollsThisTick : 0,
                maxRerolls,
                maxDurationTicks,
                status,
                false,
                lastStop,
                art.arcane.pepsied.villagerordinance.network.model.CycleViewState.NearestMatchProgress.empty(false));
    }
}
