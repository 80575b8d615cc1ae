/*
 * Runs per-villager auto-cycle sessions: it starts them, advances them each game tick, stops them,
 * and keeps the last view state reported for each villager. Each public entry point first rebuilds
 * the trade view from the previewed offers through the locked-trade cache and the trade-view sync
 * service, so every result carries a fresh trade view. Stop and match decisions are delegated to
 * the cycle evaluator. Two maps keyed by villager UUID are shared by all methods: one holds
 * running sessions and the other holds the latest view state, which outlives the session. Every
 * path that stores, updates or stops a session also refreshes that last-known state.
 */
package art.arcane.pepsied.villagerordinance.cycle;

import art.arcane.pepsied.villagerordinance.condition.ConditionNode;
import art.arcane.pepsied.villagerordinance.network.model.CycleSettings;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState.CycleStatus;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState.CycleStopReason;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState.CycleStopState;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheService;
import art.arcane.pepsied.villagerordinance.trade.TradeViewSyncService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CycleSessionManager {
    private final CycleEvaluator cycleEvaluator;
    private final LockedTradeCacheService lockedTradeCacheService;
    private final TradeViewSyncService tradeViewSyncService;
    /**
     * Holds only sessions that are still running; every stop path removes the entry, and a stored
     * session is replaced rather than changed in place.
     */
    private final Map<UUID, CycleSession> activeSessions = new ConcurrentHashMap<>();
    /**
     * Keeps the most recent view state per villager even after a stop, so "no active session"
     * replies can report it and a later start can resume from its counters.
     */
    private final Map<UUID, CycleViewState> lastKnownStates = new ConcurrentHashMap<>();

    /**
     * Builds the manager with fresh default collaborators.
     */
    public CycleSessionManager() {
        this(new CycleEvaluator(), new LockedTradeCacheService(), new TradeViewSyncService());
    }

    public CycleSessionManager(
        CycleEvaluator cycleEvaluator,
        LockedTradeCacheService lockedTradeCacheService,
        TradeViewSyncService tradeViewSyncService
    ) {
        this.cycleEvaluator = Objects.requireNonNull(cycleEvaluator, "cycleEvaluator");
        this.lockedTradeCacheService = Objects.requireNonNull(lockedTradeCacheService, "lockedTradeCacheService");
        this.tradeViewSyncService = Objects.requireNonNull(tradeViewSyncService, "tradeViewSyncService");
    }

    /**
     * Checks run in a fixed order: already active, then disabled by policy, then reroll limit,
     * time limit and an already matching offer; only a session that passes all of them is
     * registered.
     */
    public CycleResult start(CycleStartRequest request, AutoCyclePolicy policy) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(policy, "policy");

        // Built before any check, so even denied and stopped results carry the current trade view.
        TradeViewState tradeViewState = rebuildTradeView(
            request.villager(),
            request.professionId(),
            request.highestUnlockedTier(),
            request.previewedOffers(),
            request.lockedTradeVisibilityAllowed()
        );
        CycleSession existing = this.activeSessions.get(request.villager().villagerUuid());
        // A stored session that reports itself inactive does not block a new start.
        if (existing != null && existing.isActive()) {
            return new CycleResult(
                CycleResultStatus.DENIED_ALREADY_ACTIVE,
                "Auto-cycle is already active for this villager.",
                existing.toViewState(),
                tradeViewState,
                false,
                false
            );
        }

        if (!policy.enabled()) {
            return new CycleResult(
                CycleResultStatus.DENIED_DISABLED,
                "Auto-cycle is disabled by the server configuration.",
                idleState(request.villager(), tradeViewState, null),
                tradeViewState,
                false,
                false
            );
        }

        // The condition payload is compiled and the policy applied to the requested settings
        // before any session exists, so both fresh and resumed sessions get the same effective
        // settings.
        ConditionNode conditionTree = this.cycleEvaluator.compile(request.conditionTree());
        CycleSettings effectiveSettings = policy.applyTo(request.requestedSettings());
        // Resuming falls back to a fresh session when there is no earlier stopped state to resume
        // from.
        CycleSession session = request.resumeFromLastStop()
            ? resumableSession(request, conditionTree, effectiveSettings, policy)
                .orElseGet(() -> freshSession(request, conditionTree, effectiveSettings, policy))
            : freshSession(request, conditionTree, effectiveSettings, policy);

        // This mainly matters for a resumed session, which carries its old counters: resuming with
        // 10 rerolls used against a limit of 10 returns STOPPED straight away instead of starting.
        if (session.rerollsUsed() >= session.maxRerolls()) {
            return stopAndReturn(
                session,
                request.gameTick(),
                tradeViewState,
                this.cycleEvaluator.maxRerollsReachedStop(),
                "Auto-cycle stopped after reaching the reroll limit."
            );
        }

        if (session.elapsedTicks() >= session.maxDurationTicks()) {
            return stopAndReturn(
                session,
                request.gameTick(),
                tradeViewState,
                this.cycleEvaluator.stopState(
                    CycleStopReason.MAX_TIME_REACHED,
                    "Auto-cycle stopped after reaching the time limit."
                ),
                "Auto-cycle stopped after reaching the time limit."
            );
        }

        // An offer already visible in the preview can satisfy the conditions, so there is nothing
        // to reroll for.
        Optional<CycleStopState> matchStop = this.cycleEvaluator.evaluateMatchStop(session, request.previewedOffers());
        if (matchStop.isPresent()) {
            return stopAndReturn(
                session,
                request.gameTick(),
                tradeViewState,
                matchStop.get(),
                "Auto-cycle stopped immediately because a matching offer already existed."
            );
        }

        // The session is registered only here, after every stop check has passed.
        this.activeSessions.put(session.villager().villagerUuid(), session);
        remember(session);

        return new CycleResult(
            CycleResultStatus.STARTED,
            "Auto-cycle started.",
            session.toViewState(),
            tradeViewState,
            false,
            false
        );
    }

    /**
     * Convenience form that builds the trade view itself; the two-argument form lets a caller pass
     * a trade view it already has.
     */
    public CycleResult tick(CycleTickContext context) {
        Objects.requireNonNull(context, "context");
        TradeViewState tradeViewState = rebuildTradeView(
            context.villager(),
            context.professionId(),
            context.highestUnlockedTier(),
            context.previewedOffers(),
            context.lockedTradeVisibilityAllowed()
        );
        return tick(context, tradeViewState);
    }

    /**
     * Checks run in order: context stop (from the context's flags), match stop, reroll limit, then
     * whether a reroll is due. The first one that fires decides the result, and RUNNING is
     * returned only when none fire.
     */
    public CycleResult tick(CycleTickContext context, TradeViewState tradeViewState) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(tradeViewState, "tradeViewState");
        CycleSession session = this.activeSessions.get(context.villager().villagerUuid());
        // Returns the last known state (for example, the view of a session that stopped earlier),
        // or an idle state when the villager has no history.
        if (session == null) {
            return new CycleResult(
                CycleResultStatus.NO_ACTIVE_SESSION,
                "No active auto-cycle session exists for this villager.",
                this.lastKnownStates.getOrDefault(
                    context.villager().villagerUuid(),
                    idleState(context.villager(), tradeViewState, null)
                ),
                tradeViewState,
                false,
                false
            );
        }

        // Elapsed time is refreshed first, so each later check and the stored state see the
        // current tick.
        CycleSession updatedSession = session.refreshElapsed(context.gameTick());
        // The whole tick context goes to the evaluator, so the context flags can end the session
        // before any offer is checked.
        Optional<CycleStopState> contextStop = this.cycleEvaluator.evaluateContextStop(updatedSession, context);
        if (contextStop.isPresent()) {
            return stopAndReturn(updatedSession, context.gameTick(), tradeViewState, contextStop.get(), contextStop.get().uiMessage());
        }

        Optional<CycleStopState> matchStop = this.cycleEvaluator.evaluateMatchStop(updatedSession, context.previewedOffers());
        if (matchStop.isPresent()) {
            return stopAndReturn(updatedSession, context.gameTick(), tradeViewState, matchStop.get(), matchStop.get().uiMessage());
        }

        // With a limit of 5 and 5 rerolls used, the session stops here even if a reroll is due on
        // this tick.
        if (updatedSession.rerollsUsed() >= updatedSession.maxRerolls()) {
            return stopAndReturn(
                updatedSession,
                context.gameTick(),
                tradeViewState,
                this.cycleEvaluator.maxRerollsReachedStop(),
                "Auto-cycle reached the reroll limit."
            );
        }

        // Only this result sets the first trailing flag to true, which tells the caller to carry
        // out a reroll; the recorded reroll is stored before returning.
        if (updatedSession.rerollDue(context.gameTick())) {
            CycleSession rerollRequestedSession = updatedSession.recordReroll(context.gameTick());
            this.activeSessions.put(rerollRequestedSession.villager().villagerUuid(), rerollRequestedSession);
            remember(rerollRequestedSession);
            return new CycleResult(
                CycleResultStatus.REROLL_REQUESTED,
                "Auto-cycle requested another reroll.",
                rerollRequestedSession.toViewState(),
                tradeViewState,
                true,
                false
            );
        }

        // Written back so the refreshed elapsed time is kept for the next tick.
        this.activeSessions.put(updatedSession.villager().villagerUuid(), updatedSession);
        remember(updatedSession);
        return new CycleResult(
            CycleResultStatus.RUNNING,
            "Auto-cycle is still running.",
            updatedSession.toViewState(),
            tradeViewState,
            false,
            false
        );
    }

    /**
     * Stops the villager's session with the evaluator's player-stopped reason and message.
     */
    public CycleResult stop(CycleStopRequest request) {
        Objects.requireNonNull(request, "request");
        TradeViewState tradeViewState = rebuildTradeView(
            request.villager(),
            request.professionId(),
            request.highestUnlockedTier(),
            request.previewedOffers(),
            request.lockedTradeVisibilityAllowed()
        );
        CycleSession session = this.activeSessions.get(request.villager().villagerUuid());
        if (session == null) {
            return new CycleResult(
                CycleResultStatus.NO_ACTIVE_SESSION,
                "No active auto-cycle session exists for this villager.",
                this.lastKnownStates.getOrDefault(
                    request.villager().villagerUuid(),
                    idleState(request.villager(), tradeViewState, null)
                ),
                tradeViewState,
                false,
                false
            );
        }

        return stopAndReturn(
            session,
            request.gameTick(),
            tradeViewState,
            this.cycleEvaluator.playerStopped(),
            "Auto-cycle stopped by the player."
        );
    }

    /**
     * Same as stop, but the caller supplies the stop state and message.
     */
    public CycleResult stopWithReason(CycleStopRequest request, CycleStopState stopState, String message) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(stopState, "stopState");
        Objects.requireNonNull(message, "message");
        TradeViewState tradeViewState = rebuildTradeView(
            request.villager(),
            request.professionId(),
            request.highestUnlockedTier(),
            request.previewedOffers(),
            request.lockedTradeVisibilityAllowed()
        );
        CycleSession session = this.activeSessions.get(request.villager().villagerUuid());
        if (session == null) {
            return new CycleResult(
                CycleResultStatus.NO_ACTIVE_SESSION,
                "No active auto-cycle session exists for this villager.",
                this.lastKnownStates.getOrDefault(
                    request.villager().villagerUuid(),
                    idleState(request.villager(), tradeViewState, null)
                ),
                tradeViewState,
                false,
                false
            );
        }
        return stopAndReturn(session, request.gameTick(), tradeViewState, stopState, message);
    }

    /**
     * Returns only a running session; a stopped one is found through lastKnownStateFor instead.
     */
    public Optional<CycleSession> activeSessionFor(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        return Optional.ofNullable(this.activeSessions.get(villagerUuid));
    }

    /**
     * Takes an already compiled node, unlike start, and changes only a running session; it returns
     * false when there is none.
     */
    public boolean updateConditionTree(UUID villagerUuid, ConditionNode conditionTree) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(conditionTree, "conditionTree");
        CycleSession existing = this.activeSessions.get(villagerUuid);
        if (existing == null) {
            return false;
        }

        CycleSession updatedSession = existing.withConditionTree(conditionTree);
        this.activeSessions.put(villagerUuid, updatedSession);
        remember(updatedSession);
        return true;
    }

    /**
     * Holds a value after a session stops, and is empty only before any session has run or after a
     * reset or clear.
     */
    public Optional<CycleViewState> lastKnownStateFor(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        return Optional.ofNullable(this.lastKnownStates.get(villagerUuid));
    }

    /**
     * Returns an unmodifiable copy of the values at call time, so it can be iterated while
     * sessions are added or removed.
     */
    public Collection<CycleSession> activeSessions() {
        return List.copyOf(this.activeSessions.values());
    }

    /**
     * Clears both maps for the villager, so a later resume request finds nothing and starts fresh.
     */
    public void reset(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        this.activeSessions.remove(villagerUuid);
        this.lastKnownStates.remove(villagerUuid);
    }

    /**
     * Drops every session and every remembered state.
     */
    public void clear() {
        this.activeSessions.clear();
        this.lastKnownStates.clear();
    }

    /**
     * Shared ending for every stop path; only this result sets the second trailing flag to true.
     */
    private CycleResult stopAndReturn(
        CycleSession session,
        long gameTick,
        TradeViewState tradeViewState,
        CycleStopState stopState,
        String message
    ) {
        CycleSession stoppedSession = session.stop(stopState, gameTick);
        // Removed by villager UUID, so a start that stops before registering clears any inactive
        // session still stored for that villager.
        this.activeSessions.remove(stoppedSession.villager().villagerUuid());
        // The stopped view state is kept, so later requests and resumes can read it.
        remember(stoppedSession);
        return new CycleResult(
            CycleResultStatus.STOPPED,
            message,
            stoppedSession.toViewState(),
            tradeViewState,
            false,
            true
        );
    }

    /**
     * Overwrites the villager's last-known state with the session's current view.
     */
    private void remember(CycleSession session) {
        this.lastKnownStates.put(session.villager().villagerUuid(), session.toViewState());
    }

    private CycleSession freshSession(
        CycleStartRequest request,
        ConditionNode conditionTree,
        CycleSettings effectiveSettings,
        AutoCyclePolicy policy
    ) {
        return CycleSession.start(
            request.villager(),
            request.playerUuid(),
            conditionTree,
            effectiveSettings,
            policy.dynamicRerollsPerTickEnabled(),
            policy.effectiveRerollsPerTick(),
            request.gameTick()
        );
    }

    /**
     * Resumes only from a state that is inactive and has STOPPED status. It carries over the
     * rerolls used and the elapsed ticks, while the condition tree and settings come from the new
     * request.
     */
    private Optional<CycleSession> resumableSession(
        CycleStartRequest request,
        ConditionNode conditionTree,
        CycleSettings effectiveSettings,
        AutoCyclePolicy policy
    ) {
        return Optional.ofNullable(this.lastKnownStates.get(request.villager().villagerUuid()))
            .filter(previousState -> !previousState.active())
            .filter(previousState -> previousState.status() == CycleStatus.STOPPED)
            .map(previousState -> CycleSession.resume(
                request.villager(),
                request.playerUuid(),
                conditionTree,
                effectiveSettings,
                policy.dynamicRerollsPerTickEnabled(),
                policy.effectiveRerollsPerTick(),
                previousState.rerollsUsed(),
                previousState.elapsedTicks(),
                request.gameTick()
            ));
    }

    /**
     * The locked-trade cache is rebuilt from the previewed offers on every call, and only its
     * visible offers are used to build the trade view.
     */
    private TradeViewState rebuildTradeView(
        VillagerTarget villager,
        String professionId,
        int highestUnlockedTier,
        Collection<OfferSnapshot> previewedOffers,
        boolean lockedTradeVisibilityAllowed
    ) {
        LockedTradeCache lockedTradeCache = this.lockedTradeCacheService.rebuildCache(
            villager.villagerUuid(),
            professionId,
            highestUnlockedTier,
            previewedOffers
        );
        return this.tradeViewSyncService.buildTradeViewState(
            villager,
            lockedTradeCache.visibleOffers(),
            lockedTradeVisibilityAllowed,
            false,
            Optional.of(lockedTradeCache)
        );
    }

    /**
     * A placeholder view for a villager with no session: inactive, IDLE, with zeroed counters and
     * the given last stop. Every caller passes null for the last stop.
     */
    private CycleViewState idleState(
        VillagerTarget villager,
        TradeViewState tradeViewState,
        CycleStopState lastStop
    ) {
        // The offer count is floored at 1, so a trade view with 0 unlocked offers still yields 1.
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
            CycleStatus.IDLE,
            false,
            lastStop,
            CycleViewState.NearestMatchProgress.empty(false)
        );
    }
}
