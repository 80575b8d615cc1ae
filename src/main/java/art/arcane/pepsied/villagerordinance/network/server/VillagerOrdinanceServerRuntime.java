/*
 * Serves as the server-side hub for villager features: it takes client requests about a villager,
 * checks them against gameplay and server config, calls the matching service, and replies by
 * pushing trade-view, cycle, POI-debug and info state through ServerPacketSender. Most handlers
 * first resolve a live snapshot (requireLiveSnapshot or requireVillagerManagementSnapshot), act on
 * the villager, then call syncCurrentState, so even a rejected request usually leaves the client
 * with fresh state. tick runs once per server tick: it prunes stale viewers and merchant sessions,
 * advances the hook runtimes, steps pending walk-to-player trades, drives each auto-cycle session
 * through a time-budgeted reroll loop, holds inspected villagers, and copies persistent state into
 * saved data. The per-player and per-villager maps are concurrent; clearVillagerRuntimeState wipes
 * them for one villager and clear wipes them entirely.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import art.arcane.pepsied.villagerordinance.VillagerOrdinance;
import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.condition.ConditionEvaluator;
import art.arcane.pepsied.villagerordinance.condition.ConditionNode;
import art.arcane.pepsied.villagerordinance.condition.ConditionPreviewDepthPlanner;
import art.arcane.pepsied.villagerordinance.condition.ConditionTreeCodec;
import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;
import art.arcane.pepsied.villagerordinance.config.ServerConfigModel;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.cycle.AutoCyclePolicy;
import art.arcane.pepsied.villagerordinance.cycle.CycleEvaluator;
import art.arcane.pepsied.villagerordinance.cycle.CycleResult;
import art.arcane.pepsied.villagerordinance.cycle.CycleResultStatus;
import art.arcane.pepsied.villagerordinance.cycle.CycleSession;
import art.arcane.pepsied.villagerordinance.cycle.CycleSessionManager;
import art.arcane.pepsied.villagerordinance.cycle.CycleStartRequest;
import art.arcane.pepsied.villagerordinance.cycle.CycleStopRequest;
import art.arcane.pepsied.villagerordinance.cycle.CycleTickContext;
import art.arcane.pepsied.villagerordinance.item.VillagerOrdinanceItems;
import art.arcane.pepsied.villagerordinance.item.VillagerPickupItemData;
import art.arcane.pepsied.villagerordinance.network.RemoteMerchantValidityAccess;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.network.model.VillageTradeBrowserEntry;
import art.arcane.pepsied.villagerordinance.network.model.VillageTradeBrowserState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerInfoState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerLocateQueryType;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SLocateVillagersByEnchantmentPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestDetrainPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestEmptyVillagerInventoryPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestManualRerollPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestNearestMatchRollbackPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestOpenVillageTradePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestPickupVillagerPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestPoiActionPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestTakeVillagerInventoryStackPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestVillageTradeBrowserPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SStartAutoCyclePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SStopAutoCyclePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateViewPreferencesPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CCycleStatePayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CLocateVillagersByEnchantmentPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2COpenVillagerInspectorPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CPoiDebugStatePayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CPrepareMerchantOpenPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CStopReasonPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CTradeViewStatePayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CVillageTradeBrowserStatePayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CVillagerInfoStatePayload;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheInvalidationReason;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheService;
import art.arcane.pepsied.villagerordinance.persistence.VillagerPersistenceService;
import art.arcane.pepsied.villagerordinance.persistence.VillagerPersistentSavedData;
import art.arcane.pepsied.villagerordinance.persistence.VillagerPersistentState;
import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;
import art.arcane.pepsied.villagerordinance.poi.PoiActionRequest;
import art.arcane.pepsied.villagerordinance.poi.PoiActionResult;
import art.arcane.pepsied.villagerordinance.poi.PoiDebugPolicy;
import art.arcane.pepsied.villagerordinance.poi.PoiDebugService;
import art.arcane.pepsied.villagerordinance.reroll.ManualRerollPolicy;
import art.arcane.pepsied.villagerordinance.reroll.ManualRerollRequest;
import art.arcane.pepsied.villagerordinance.reroll.ManualRerollResult;
import art.arcane.pepsied.villagerordinance.reroll.ManualRerollService;
import art.arcane.pepsied.villagerordinance.trade.TradeViewSyncService;
import art.arcane.pepsied.villagerordinance.trade.infinite.InfiniteTradesService;
import art.arcane.pepsied.villagerordinance.trade.restock.ForcedRestockService;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerHookRuntime;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;
import art.arcane.pepsied.villagerordinance.villager.hook.WanderingTraderSettlementRuntime;
import art.arcane.pepsied.villagerordinance.villager.hook.WanderingTraderVisitRuntime;
import art.arcane.pepsied.villagerordinance.villager.hook.ZombieVillagerHookRuntime;
import art.arcane.pepsied.villagerordinance.villager.hook.ZombieVillagerInfectionPolicy;
import art.arcane.pepsied.villagerordinance.villager.nitwit.NitwitPolicyHook;
import art.arcane.pepsied.villagerordinance.villager.reset.DetrainPolicy;
import art.arcane.pepsied.villagerordinance.villager.reset.DetrainRequest;
import art.arcane.pepsied.villagerordinance.villager.reset.DetrainResult;
import art.arcane.pepsied.villagerordinance.villager.reset.DetrainStatus;
import art.arcane.pepsied.villagerordinance.villager.reset.VillagerResetService;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_11;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1641;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_3852;
import net.minecraft.class_3989;
import net.minecraft.class_4140;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class VillagerOrdinanceServerRuntime {
    /**
     * Ceiling handed to ConditionPreviewDepthPlanner in requiredMaxPreviewTier as the deepest tier
     * a reroll may preview.
     */
    private static final int MAX_PREVIEWED_TIER = 5;
    /**
     * Profession id used by the fallback snapshot when there is no live villager and no
     * locked-trade cache entry for the target.
     */
    private static final String UNKNOWN_PROFESSION_ID = "minecraft:unknown";
    /**
     * Texts shown to the requesting player when the matching guard rejects an action; each is sent
     * through method_7353 with true as the second argument.
     */
    private static final String TRADED_VILLAGER_REROLL_BLOCKED_MESSAGE = "Rerolls are disabled for villagers that have already traded.";
    private static final String TRADED_VILLAGER_ROLLBACK_BLOCKED_MESSAGE = "Rollback is disabled for villagers that have already traded.";
    private static final String VILLAGE_TRADE_BROWSER_DISABLED_MESSAGE = "Village trade browser is disabled on this server.";
    private static final String LONG_RANGE_TRADING_DISABLED_MESSAGE = "Long-range trading is disabled on this server.";
    private static final String LONG_RANGE_TRADING_PATHFIND_BUSY_MESSAGE = "That villager is already on the way to another player.";
    private static final String VILLAGER_MANAGEMENT_RANGE_MESSAGE = "Villager management actions require normal interaction range.";
    private static final String AUTO_CYCLE_TRADED_VILLAGER_STOP_MESSAGE =
            "Auto-cycle stopped because rerolls are disabled for villagers that have already traded.";
    /**
     * Inputs to dynamicRerollBudgetMillis: budget = 50 minus the server's average tick time minus
     * 2, floored at 1. With a 30 ms average tick that gives 50 - 30 - 2 = 18 ms; with a 49 ms tick
     * it would be -1 and is raised to 1 ms.
     */
    private static final double TARGET_TICK_MILLIS = 50.0D;
    private static final double DYNAMIC_REROLL_TICK_HEADROOM_MILLIS = 2.0D;
    private static final double MIN_DYNAMIC_REROLL_BUDGET_MILLIS = 1.0D;
    /**
     * Hard cap on same-tick rerolls for a dynamic session, checked before the time budget, so even
     * a fast server stops one session's burst at 4096 rerolls.
     */
    private static final int MAX_DYNAMIC_REROLLS_PER_TICK = 4096;
    /**
     * An inspection heartbeat older than this many ticks removes the entry in
     * pruneClientViewPreferences and makes freezeInspectedVillagers skip it, so the villager is no
     * longer held near the viewer.
     */
    private static final long INSPECTOR_HEARTBEAT_TIMEOUT_TICKS = 40L;
    /**
     * Bounds for the trade browser radius. maxVillageTradeBrowserRadius forces the configured
     * maximum into this range, and the locate handler reuses the upper bound as its own cap.
     */
    private static final int MIN_VILLAGE_TRADE_BROWSER_RADIUS = 8;
    private static final int MAX_VILLAGE_TRADE_BROWSER_RADIUS = 256;
    /**
     * Navigation speed used both when walking a villager toward a player with a pending long-range
     * trade and when pulling an inspected villager back to its viewer.
     */
    private static final double VILLAGE_TRADE_PATH_SPEED = 0.60D;
    /**
     * Squared distance of 2.5 (2.5 * 2.5 = 6.25) used by villagerManagementActionAllowed when the
     * reflective range check could not be resolved.
     */
    private static final double VILLAGE_TRADE_INTERACTION_DISTANCE_SQ = 6.25D;
    /**
     * Ticks a pending walk-to-player request may go without meaningful progress; once reached, and
     * with the stuck fallback enabled, the trade opens from where the villager stands.
     */
    private static final long VILLAGE_TRADE_STUCK_TIMEOUT_TICKS = 60L;
    /**
     * Minimum drop in squared distance that counts as progress: a closest distance of 25.0 falling
     * to 23.5 counts (1.5 >= 1.0), while 25.0 falling to 24.5 does not.
     */
    private static final double VILLAGE_TRADE_PROGRESS_DISTANCE_DELTA_SQ = 1.0D;
    /**
     * Resolved once when the class loads; null when the method cannot be found, and
     * playerWithinNormalEntityInteractionRange then falls back to the fixed squared-distance test.
     */
    private static final Method PLAYER_ENTITY_INTERACTION_RANGE_CHECK =
            resolveOptionalPlayerMethod("isWithinEntityInteractionRange", class_1297.class, double.class);
    // Shared runtime services
    private final TradeViewSyncService tradeViewSyncService = new TradeViewSyncService();
    /**
     * One LockedTradeCacheService instance is passed to the reroll, cycle, reset, live-state, hook
     * and persistence services below, so they all read and invalidate the same cache.
     */
    private final LockedTradeCacheService lockedTradeCacheService = new LockedTradeCacheService();
    private final ManualRerollService manualRerollService = new ManualRerollService(lockedTradeCacheService, tradeViewSyncService);
    private final CycleSessionManager cycleSessionManager =
            new CycleSessionManager(new CycleEvaluator(), lockedTradeCacheService, tradeViewSyncService);
    private final InfiniteTradesService infiniteTradesService = new InfiniteTradesService();
    private final ForcedRestockService forcedRestockService = new ForcedRestockService();
    private final VillagerResetService villagerResetService =
            new VillagerResetService(lockedTradeCacheService, cycleSessionManager, infiniteTradesService, forcedRestockService);
    private final PoiDebugService poiDebugService = new PoiDebugService();
    /**
     * Assigned in the constructor; the same instance is passed to liveStateAdapter and
     * villagerTradeHookRuntime so offer regeneration is shared between them.
     */
    private final VillagerLiveTradeRegenerator liveTradeRegenerator;
    private final VillagerLiveInfoBuilder liveInfoBuilder = new VillagerLiveInfoBuilder();
    private final ConditionEvaluator conditionEvaluator = new ConditionEvaluator();
    private final ConditionPreviewDepthPlanner conditionPreviewDepthPlanner = new ConditionPreviewDepthPlanner();
    private final VillagerLiveStateAdapter liveStateAdapter;
    private final VillagerHookRuntime villagerHookRuntime;
    private final WanderingTraderSettlementRuntime wanderingTraderSettlementRuntime = new WanderingTraderSettlementRuntime();
    private final ZombieVillagerHookRuntime zombieVillagerHookRuntime = new ZombieVillagerHookRuntime();
    private final VillagerTradeHookRuntime villagerTradeHookRuntime;
    private final WanderingTraderVisitRuntime wanderingTraderVisitRuntime = new WanderingTraderVisitRuntime();
    /**
     * Holds per-villager, per-condition-profile best partial matches; rollbacks, progress display
     * and trade-view projection all read from it.
     */
    private final NearestMatchRollbackManager nearestMatchRollbackManager = new NearestMatchRollbackManager();
    /**
     * Built last in the constructor because it takes most of the other services, including
     * liveStateAdapter.
     */
    private final VillagerPersistenceService persistenceService;

    // Player/session scoped server state
    private final Map<UUID, ConditionTreePayload> storedConditions = new ConcurrentHashMap<>();
    /**
     * One entry per player UUID. handleUpdateViewPreferences stores an entry only while at least
     * one of the four view flags is on.
     */
    private final Map<UUID, ClientViewPreferences> clientViewPreferences = new ConcurrentHashMap<>();
    /**
     * A player's single pending walk-to-player trade request, paired with the reverse index below
     * from villager UUID to owning player UUID. The two maps are written and removed together, so
     * a villager has at most one recorded owner.
     */
    private final Map<UUID, PendingVillageTradeRequest> pendingVillageTradeRequestsByPlayer = new ConcurrentHashMap<>();
    private final Map<UUID, UUID> pendingVillageTradeOwnersByVillager = new ConcurrentHashMap<>();

    /**
     * Construction order matters: the regenerator must exist before the adapter, and the adapter
     * before the trade hook runtime and persistence service that take it.
     */
    public VillagerOrdinanceServerRuntime() {
        this.liveTradeRegenerator = new VillagerLiveTradeRegenerator();
        this.liveStateAdapter = new VillagerLiveStateAdapter(lockedTradeCacheService, liveTradeRegenerator);
        this.villagerHookRuntime = new VillagerHookRuntime(lockedTradeCacheService);
        this.villagerTradeHookRuntime =
                new VillagerTradeHookRuntime(infiniteTradesService, forcedRestockService, liveTradeRegenerator, liveStateAdapter);
        this.persistenceService = new VillagerPersistenceService(
                lockedTradeCacheService,
                liveStateAdapter,
                cycleSessionManager,
                infiniteTradesService,
                forcedRestockService,
                nearestMatchRollbackManager
        );
    }

    /**
     * Starts an auto-cycle session for the targeted villager. The payload is stored before
     * compiling, a failed compile or start is logged and answered with the current state, a
     * villager that may no longer be rerolled has its new session stopped at once, and a stop
     * caused by a full-profile match stores the live offers as the nearest match.
     */
    public void handleStartAutoCycle(
            class_3222 player,
            C2SStartAutoCyclePayload payload,
            ServerPacketSender packetSender
    ) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        LiveVillagerSnapshot liveSnapshot = requireVillagerManagementSnapshot(player, payload.villager(), packetSender);
        if (liveSnapshot == null) {
            return;
        }

        // Stored before compile, so a tree that later fails to compile still replaces the
        // remembered payload for this villager.
        storedConditions.put(payload.villager().villagerUuid(), payload.conditionTree());
        Optional<CycleSession> startedSession = Optional.empty();
        try {
            ConditionNode startConditionTree = conditionEvaluator.compile(payload.conditionTree());
            // Scores the villager's offers before any reroll, so the starting roll can become a
            // nearest-match candidate if it scores well.
            considerNearestMatchCandidate(liveSnapshot, startConditionTree, gameplayConfig);
            CycleResult result = cycleSessionManager.start(
                    CycleStartRequest.create(
                            liveSnapshot.target(),
                            player.method_5667(),
                            payload.conditionTree(),
                            payload.cycleSettings(),
                            payload.resumeFromLastStop(),
                            currentGameTick(player.field_13995),
                            liveSnapshot.professionId(),
                            liveSnapshot.highestUnlockedTier(),
                            liveSnapshot.previewedOffers(),
                            gameplayConfig.trades().lockedTradeVisibilityAllowed()
                    ),
                    AutoCyclePolicy.fromGameplay(gameplayConfig)
            );
            // Captured only on STARTED; its condition tree drives the projected trade view built
            // below.
            if (result.status() == CycleResultStatus.STARTED) {
                startedSession = cycleSessionManager.activeSessionFor(payload.villager().villagerUuid());
            }
            // For a villager that has already traded (and rerolls after trading are off), start
            // and stop happen in one request: the session is created, then stopped right away with
            // SESSION_INVALIDATED and the stop message.
            if (result.status() == CycleResultStatus.STARTED && !canRerollLiveOffers(liveSnapshot.villager(), gameplayConfig)) {
                result = stopAutoCycleForTradedVillager(
                        liveSnapshot,
                        gameplayConfig,
                        currentGameTick(player.field_13995)
                );
                player.method_7353(class_2561.method_43470(AUTO_CYCLE_TRADED_VILLAGER_STOP_MESSAGE), true);
            }
            // A start that ends at once with MATCHED_VISIBLE_OFFER or MATCHED_LOCKED_OFFER forces
            // the current offers into the nearest-match store; liveSnapshot may be replaced by the
            // restored snapshot.
            if (result.status() == CycleResultStatus.STOPPED && isFullProfileMatchStop(result.cycleViewState().lastStop().reason())) {
                liveSnapshot = promoteFullMatchAsNearestCandidate(liveSnapshot, startConditionTree, gameplayConfig);
            }

            // Copied into an effectively final local because the lambdas below capture it.
            LiveVillagerSnapshot displaySnapshot = liveSnapshot;
            ActionAvailability actionAvailability = actionAvailability(player, displaySnapshot.villager(), gameplayConfig);
            // A running session shows either the projected nearest-match trade view or the live
            // view. Any other status reuses the result's trade view, re-stamped with this viewer's
            // action flags.
            TradeViewState tradeViewState = result.status() == CycleResultStatus.STARTED
                    ? startedSession
                    .map(session -> maybeProjectNearestMatchTradeViewDuringAutoCycle(
                            displaySnapshot,
                            session.conditionTree(),
                            gameplayConfig,
                            player
                    ))
                    .orElseGet(() -> tradeViewStateFor(displaySnapshot, actionAvailability, gameplayConfig))
                    : withActionAvailability(result.tradeViewState(), actionAvailability);
            PoiDebugState poiDebugState = poiDebugStateFor(displaySnapshot, player, gameplayConfig, actionAvailability.managementEnabled());
            VillagerInfoState villagerInfoState = villagerInfoStateFor(displaySnapshot, player, gameplayConfig, actionAvailability);
            // forceTradeViewSync is true, so the trade view goes out even when the config defers
            // trade sync while cycling.
            sendState(
                    player,
                    tradeViewState,
                    result.cycleViewState(),
                    poiDebugState,
                    villagerInfoState,
                    Optional.of(displaySnapshot),
                    result.stopStateChanged(),
                    true,
                    packetSender
            );
        } catch (RuntimeException exception) {
            VillagerOrdinance.LOGGER.warn(
                    "Rejected {} from {} because the cycle start request was invalid",
                    payload.packetId(),
                    player.method_7334().getName(),
                    exception
            );
            // liveSnapshot cannot be null here, since the null case returned before the try.
            syncCurrentState(player, liveSnapshot, packetSender);
        }
    }

    /**
     * Stops the villager's session without needing a live villager; currentOrFallbackSnapshot
     * falls back to the locked-trade cache. Only a STOPPED result with a session that was active
     * before the call completes the preview and then either stores a full match or tries the
     * automatic rollback to the nearest match.
     */
    public void handleStopAutoCycle(class_3222 player, C2SStopAutoCyclePayload payload, ServerPacketSender packetSender) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        SnapshotFallback snapshotFallback = currentOrFallbackSnapshot(player.field_13995, payload.villager(), player);
        // Looked up before stop() so the session's condition tree is still at hand for the
        // follow-up steps.
        Optional<CycleSession> activeSession = cycleSessionManager.activeSessionFor(payload.villager().villagerUuid());
        try {
            CycleResult result = cycleSessionManager.stop(
                    CycleStopRequest.create(
                            snapshotFallback.target(),
                            currentGameTick(player.field_13995),
                            snapshotFallback.professionId(),
                            snapshotFallback.highestUnlockedTier(),
                            snapshotFallback.previewedOffers(),
                            gameplayConfig.trades().lockedTradeVisibilityAllowed()
                    )
            );
            if (result.status() == CycleResultStatus.STOPPED && activeSession.isPresent()) {
                snapshotFallback = maybeCompleteFullPreviewOnStop(snapshotFallback, player, gameplayConfig);
                if (isFullProfileMatchStop(result.cycleViewState().lastStop().reason())) {
                    snapshotFallback = promoteFullMatchAsNearestCandidate(
                            snapshotFallback,
                            activeSession.get().conditionTree(),
                            gameplayConfig,
                            player
                    );
                } else {
                    // orElse keeps the stopped snapshot when no automatic rollback was applied.
                    snapshotFallback = maybeRollbackToNearestMatch(
                            snapshotFallback,
                            activeSession.get().conditionTree(),
                            gameplayConfig,
                            result.cycleViewState().lastStop(),
                            player
                    ).orElse(snapshotFallback);
                }
            }
            sendState(player, snapshotFallback.tradeViewState(), result.cycleViewState(), snapshotFallback.poiDebugState(), snapshotFallback.villagerInfoState(), snapshotFallback.liveSnapshot(), result.stopStateChanged(), true, packetSender);
        } catch (RuntimeException exception) {
            VillagerOrdinance.LOGGER.warn(
                    "Failed to stop auto-cycle for villager {} from {}",
                    payload.villager().villagerUuid(),
                    player.method_7334().getName(),
                    exception
            );
            // On failure the stop is reported as unchanged (sendStopReason false), and the cycle
            // view is rebuilt from whatever the manager still holds.
            sendState(
                    player,
                    snapshotFallback.tradeViewState(),
                    currentCycleViewState(snapshotFallback.target(), snapshotFallback.tradeViewState()),
                    snapshotFallback.poiDebugState(),
                    snapshotFallback.villagerInfoState(),
                    snapshotFallback.liveSnapshot(),
                    false,
                    true,
                    packetSender
            );
        }
    }

    /**
     * Unlike start and rollback, this stores the payload only after it compiles, so an invalid
     * tree leaves the previous profile in place. A running session is switched to the new tree,
     * and then the current offers are scored against it.
     */
    public void handleUpdateConditionTree(
            class_3222 player,
            C2SUpdateConditionTreePayload payload,
            ServerPacketSender packetSender
    ) {
        LiveVillagerSnapshot liveSnapshot = requireLiveSnapshot(player, payload.villager(), packetSender);
        if (liveSnapshot == null) {
            return;
        }

        try {
            ConditionNode conditionTree = conditionEvaluator.compile(payload.conditionTree());
            storedConditions.put(payload.villager().villagerUuid(), payload.conditionTree());
            // False when no session is active for the villager; then only the stored payload
            // changes and no candidate is scored.
            boolean activeSessionUpdated = cycleSessionManager.updateConditionTree(payload.villager().villagerUuid(), conditionTree);
            if (activeSessionUpdated) {
                considerNearestMatchCandidate(liveSnapshot, conditionTree, gameplayConfig());
            }
            syncCurrentState(player, liveSnapshot, packetSender);
        } catch (RuntimeException exception) {
            VillagerOrdinance.LOGGER.warn(
                    "Rejected {} from {} because the condition payload was invalid",
                    payload.packetId(),
                    player.method_7334().getName(),
                    exception
            );
            syncCurrentState(player, liveSnapshot, packetSender);
        }
    }

    /**
     * Records which panels a player wants for one villager, along with the tick of this update as
     * its heartbeat. Nothing is sent back; later syncs read these flags through
     * viewPreferencesFor.
     */
    public void handleUpdateViewPreferences(class_3222 player, C2SUpdateViewPreferencesPayload payload) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");

        ClientViewPreferences preferences = ClientViewPreferences.normalized(
                payload.villager(),
                payload.overlayVisible(),
                payload.infoVisible(),
                payload.poiVisible(),
                payload.inspectionActive(),
                currentGameTick(player.field_13995)
        );
        // The record constructor has already forced info and POI off when the overlay is off. For
        // example, overlay=false, info=true, poi=true, inspection=false normalizes to all four
        // false, and the entry is removed.
        if (!preferences.overlayVisible() && !preferences.infoVisible() && !preferences.poiVisible() && !preferences.inspectionActive()) {
            clientViewPreferences.remove(player.method_5667());
            return;
        }
        clientViewPreferences.put(player.method_5667(), preferences);
    }

    /**
     * Maps the policy's chosen action to a class_1269: field_21466 when the inspector payload is
     * sent or the pickup succeeds, field_5811 for NONE or a failed pickup.
     */
    public class_1269 handleVillagerInteraction(
            class_3222 player,
            class_1268 hand,
            class_1646 villager,
            ServerPacketSender packetSender
    ) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        return switch (VillagerInspectionPolicy.resolveServerSpecialAction(player, hand, villager, gameplayConfig)) {
            case NONE -> class_1269.field_5811;
            case OPEN_INSPECTOR -> {
                packetSender.send(player, new S2COpenVillagerInspectorPayload(VillagerInspectionPolicy.targetFor(villager)));
                yield class_1269.field_21466;
            }
            case PICKUP -> pickUpVillager(player, villager) ? class_1269.field_21466 : class_1269.field_5811;
        };
    }

    /**
     * VillagerResetService decides whether a detrain applies. Only an APPLIED result changes the
     * entity and resets manual-reroll tracking, but the result message is sent in every case.
     */
    public void handleRequestDetrain(
            class_3222 player,
            C2SRequestDetrainPayload payload,
            ServerPacketSender packetSender
    ) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        LiveVillagerSnapshot liveSnapshot = requireVillagerManagementSnapshot(player, payload.villager(), packetSender);
        if (liveSnapshot == null) {
            return;
        }

        DetrainResult result = villagerResetService.applyDetrain(
                new DetrainRequest(
                        liveSnapshot.target(),
                        player.method_5667(),
                        currentGameTick(player.field_13995),
                        liveSnapshot.detrainState()
                ),
                DetrainPolicy.fromGameplay(gameplayConfig)
        );
        if (result.status() == DetrainStatus.APPLIED) {
            applyDetrain(liveSnapshot.villager(), result);
            manualRerollService.reset(liveSnapshot.target().villagerUuid());
        }
        player.method_7353(class_2561.method_43470(result.message()), true);
        // A new snapshot is taken instead of reusing liveSnapshot, because applyDetrain may have
        // rewritten profession data and offers.
        syncCurrentState(player, liveStateAdapter.snapshot(liveSnapshot.villager()), packetSender);
    }

    /**
     * Checks the traded-villager guard, asks ManualRerollService whether a reroll may be applied,
     * and only then regenerates the live offers. Either outcome is followed by a message and a
     * sync built from a new snapshot.
     */
    public void handleRequestManualReroll(
            class_3222 player,
            C2SRequestManualRerollPayload payload,
            ServerPacketSender packetSender
    ) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        LiveVillagerSnapshot liveSnapshot = requireVillagerManagementSnapshot(player, payload.villager(), packetSender);
        if (liveSnapshot == null) {
            return;
        }
        // Checked before the service call, so manualRerollService.attempt is never reached for a
        // villager that canRerollLiveOffers rejects.
        if (!canRerollLiveOffers(liveSnapshot.villager(), gameplayConfig)) {
            player.method_7353(class_2561.method_43470(TRADED_VILLAGER_REROLL_BLOCKED_MESSAGE), true);
            syncCurrentState(player, liveSnapshot, packetSender);
            return;
        }

        ManualRerollResult result = manualRerollService.attempt(
                ManualRerollRequest.create(
                        liveSnapshot.target(),
                        player.method_5667(),
                        liveSnapshot.professionId(),
                        liveSnapshot.highestUnlockedTier(),
                        currentGameTick(player.field_13995),
                        liveSnapshot.previewedOffers(),
                        gameplayConfig.trades().lockedTradeVisibilityAllowed()
                ),
                ManualRerollPolicy.fromGameplay(gameplayConfig)
        );
        if (result.applied()) {
            try {
                // Scores the outgoing offers against the remembered profile before they are
                // replaced, so a good roll can still be rolled back to after this reroll.
                currentConditionTree(liveSnapshot.target().villagerUuid())
                        .ifPresent(conditionTree -> considerNearestMatchCandidate(liveSnapshot, conditionTree, gameplayConfig));
                LiveVillagerSnapshot rerolledSnapshot = liveStateAdapter.rerollAndSnapshot(liveSnapshot.villager());
                player.method_7353(class_2561.method_43470(result.message()), true);
                syncCurrentState(player, rerolledSnapshot, packetSender);
            } catch (RuntimeException exception) {
                VillagerOrdinance.LOGGER.warn(
                        "Failed to manually reroll live offers for villager {}",
                        liveSnapshot.target().villagerUuid(),
                        exception
                );
                player.method_7353(class_2561.method_43470("Manual reroll failed on the server."), true);
                syncCurrentState(player, liveStateAdapter.snapshot(liveSnapshot.villager()), packetSender);
            }
            return;
        }

        player.method_7353(class_2561.method_43470(result.message()), true);
        syncCurrentState(player, liveStateAdapter.snapshot(liveSnapshot.villager()), packetSender);
    }

    /**
     * Answers each request with exactly one S2CLocateVillagersByEnchantmentPayload. Its fourth
     * argument is false only when locating is disabled in config; an unparseable or unregistered
     * id gets true with an empty list.
     */
    public void handleLocateVillagersByEnchantment(
            class_3222 player,
            C2SLocateVillagersByEnchantmentPayload payload,
            ServerPacketSender packetSender
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        if (!gameplayConfig().villagers().tradeLocateRequestsEnabled()) {
            packetSender.send(
                    player,
                    new S2CLocateVillagersByEnchantmentPayload(
                            payload.queryType(),
                            payload.queryId(),
                            payload.requestId(),
                            false,
                            List.of()
                    )
            );
            return;
        }
        // isValidLocateQuery treats a null id from method_12829 as invalid.
        class_2960 queryId = class_2960.method_12829(payload.queryId());
        if (!isValidLocateQuery(payload.queryType(), queryId)) {
            packetSender.send(
                    player,
                    new S2CLocateVillagersByEnchantmentPayload(
                            payload.queryType(),
                            payload.queryId(),
                            payload.requestId(),
                            true,
                            List.of()
                    )
            );
            return;
        }

        // Clamped to 0..256 without the minimum of 8 that the trade browser uses: a radius of 400
        // becomes 256, and -5 becomes 0.
        double locateRadius = Math.max(0.0D, Math.min((double) MAX_VILLAGE_TRADE_BROWSER_RADIUS, (double) payload.radius()));
        // Sorted ascending by method_5858 against the player, the value the pending-trade code
        // stores as a squared distance, so the nearest villagers come first.
        List<VillagerTarget> matchingVillagers = player.method_51469().method_8390(
                        class_1646.class,
                        player.method_5829().method_1014(locateRadius),
                        villager -> villager.method_5805() && villagerMatchesLocateQuery(villager, payload.queryType(), queryId)
                ).stream()
                .sorted((left, right) -> Double.compare(left.method_5858(player), right.method_5858(player)))
                .map(this::villagerTargetFor)
                .toList();
        // Echoes the normalized queryId.toString() rather than the raw payload string, so the
        // client sees the canonical id.
        packetSender.send(
                player,
                new S2CLocateVillagersByEnchantmentPayload(
                        payload.queryType(),
                        queryId.toString(),
                        payload.requestId(),
                        true,
                        matchingVillagers
                )
        );
    }

    /**
     * Lists villagers within the clamped radius, nearest first, keeping only those with at least
     * one visible offer. When server config disables the browser, an empty state is still sent, so
     * the client gets a reply for its request id.
     */
    public void handleRequestVillageTradeBrowser(
            class_3222 player,
            C2SRequestVillageTradeBrowserPayload payload,
            ServerPacketSender packetSender
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");

        // With a configured maximum of 64, a requested radius of 4 becomes 8, 100 becomes 64, and
        // 32 stays 32.
        int radius = clampVillageTradeBrowserRadius(payload.radius());
        int maxRadius = maxVillageTradeBrowserRadius();
        if (VillagerOrdinanceConfigState.server().tradeBrowserDisabled()) {
            packetSender.send(
                    player,
                    new S2CVillageTradeBrowserStatePayload(
                            new VillageTradeBrowserState(
                                    payload.requestId(),
                                    radius,
                                    maxRadius,
                                    List.of()
                            )
                    )
            );
            return;
        }

        List<VillageTradeBrowserEntry> entries = player.method_51469().method_8390(
                        class_1646.class,
                        player.method_5829().method_1014((double) radius),
                        villager -> villager.method_5805() && !villager.method_31481()
                ).stream()
                .sorted((left, right) -> Double.compare(left.method_5858(player), right.method_5858(player)))
                .map(villager -> buildVillageTradeBrowserEntry(player, villager))
                .filter(entry -> !entry.visibleOffers().isEmpty())
                .toList();
        packetSender.send(
                player,
                new S2CVillageTradeBrowserStatePayload(
                        new VillageTradeBrowserState(
                                payload.requestId(),
                                radius,
                                maxRadius,
                                entries
                        )
                )
        );
    }

    /**
     * Validates a request to open a villager's trade menu, then ends in one of four ways: open
     * now, open through a stuck fallback, refuse, or queue a walk-to-player request. When
     * long-range trading is allowed, any villager inside the radius opens at once; when it is
     * disabled, only one in interaction range or one that is stuck opens, otherwise it is queued
     * if pathfinding is on or refused if not.
     */
    public void handleRequestOpenVillageTrade(
            class_3222 player,
            C2SRequestOpenVillageTradePayload payload,
            ServerPacketSender packetSender
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        ServerConfigModel serverConfig = VillagerOrdinanceConfigState.server();
        if (serverConfig.tradeBrowserDisabled()) {
            // Cancelling with stopNavigation true halts a villager that was walking toward this
            // player under an earlier request.
            cancelPendingVillageTradeRequest(player.field_13995, player.method_5667(), true);
            player.method_7353(class_2561.method_43470(VILLAGE_TRADE_BROWSER_DISABLED_MESSAGE), true);
            return;
        }

        // Uses requireLiveSnapshot rather than the management variant, because this path
        // deliberately allows villagers beyond interaction range.
        LiveVillagerSnapshot liveSnapshot = requireLiveSnapshot(player, payload.villager(), packetSender);
        if (liveSnapshot == null) {
            return;
        }

        class_1646 villager = liveSnapshot.villager();
        int radius = clampVillageTradeBrowserRadius(payload.radius());
        // The payload radius is clamped like the browser's, so a client cannot widen it beyond the
        // configured maximum.
        if (villager.method_37908() != player.method_37908() || !villagerWithinVillageTradeRadius(player, villager, radius)) {
            player.method_7353(class_2561.method_43470("That villager is no longer inside your village trade menu radius."), true);
            return;
        }
        class_1657 tradingPlayer = villager.method_8257();
        if (tradingPlayer != null && tradingPlayer != player) {
            player.method_7353(class_2561.method_43470("That villager is already trading with another player."), true);
            return;
        }
        if (liveSnapshot.visibleOffers().isEmpty()) {
            player.method_7353(class_2561.method_43470("That villager has no visible trades to open right now."), true);
            return;
        }

        if (serverConfig.longRangeTradingDisabled()) {
            if (villagerWithinTradeInteractionRange(player, villager)) {
                cancelPendingVillageTradeRequest(player.field_13995, player.method_5667(), true);
                openVillageTrade(player, liveSnapshot, packetSender);
                return;
            }
            // A villager riding a vehicle, or one whose navigation is stuck, may trade at range
            // when the stuck fallback is on.
            if (stuckLongRangeTradeEnabled(serverConfig) && villagerEligibleForStuckLongRangeTrade(villager)) {
                cancelPendingVillageTradeRequest(player.field_13995, player.method_5667(), true);
                openVillageTrade(player, liveSnapshot, packetSender);
                return;
            }
            // Without pathfinding, the server also probes for a path to the player; a null path,
            // or one for which method_21655 is false, counts as stuck and opens the trade.
            if (!serverConfig.longRangeTradingPathfindEnabled()) {
                if (stuckLongRangeTradeEnabled(serverConfig)
                        && villagerEligibleForServerSideStuckLongRangeTrade(player, villager)) {
                    cancelPendingVillageTradeRequest(player.field_13995, player.method_5667(), true);
                    openVillageTrade(player, liveSnapshot, packetSender);
                    return;
                }
                cancelPendingVillageTradeRequest(player.field_13995, player.method_5667(), true);
                player.method_7353(class_2561.method_43470(LONG_RANGE_TRADING_DISABLED_MESSAGE), true);
                return;
            }
            // Queued without a reply; tickPendingVillageTradeRequests later steers the villager
            // and opens the trade when it arrives or gets stuck.
            queuePendingVillageTradeRequest(player, liveSnapshot, radius, currentGameTick(player.field_13995));
            return;
        }

        // Any earlier pending request is cancelled before opening, so no stale walk continues
        // toward this player.
        cancelPendingVillageTradeRequest(player.field_13995, player.method_5667(), true);
        openVillageTrade(player, liveSnapshot, packetSender);
    }

    public void handleCancelVillageTradeRequest(class_3222 player) {
        Objects.requireNonNull(player, "player");
        cancelPendingVillageTradeRequest(player.field_13995, player.method_5667(), true);
    }

    /**
     * Stores the sent profile, compiles it, then either clears the stored candidate or restores
     * the villager's offers to the best stored partial match. The clear branch runs before the
     * traded-villager guard, so a candidate can be cleared even when rollbacks are blocked for
     * this villager.
     */
    public void handleRequestNearestMatchRollback(
            class_3222 player,
            C2SRequestNearestMatchRollbackPayload payload,
            ServerPacketSender packetSender
    ) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        LiveVillagerSnapshot liveSnapshot = requireVillagerManagementSnapshot(player, payload.villager(), packetSender);
        if (liveSnapshot == null) {
            return;
        }

        storedConditions.put(payload.villager().villagerUuid(), payload.conditionTree());
        if (!gameplayConfig.autoCycle().nearestMatchRollbacksEnabled()) {
            player.method_7353(class_2561.method_43470("Nearest-match rollback is disabled on this server."), true);
            syncCurrentState(player, liveSnapshot, packetSender);
            return;
        }
        ConditionNode conditionTree;
        try {
            conditionTree = conditionEvaluator.compile(payload.conditionTree());
        } catch (RuntimeException exception) {
            VillagerOrdinance.LOGGER.warn(
                    "Rejected {} from {} because the rollback condition payload was invalid",
                    payload.packetId(),
                    player.method_7334().getName(),
                    exception
            );
            syncCurrentState(player, liveSnapshot, packetSender);
            return;
        }

        if (payload.clearRequested()) {
            boolean cleared = nearestMatchRollbackManager.clearCandidate(liveSnapshot.target().villagerUuid(), conditionTree);
            player.method_7353(class_2561.method_43470(
                    cleared
                            ? "Cleared the stored nearest-match rollback."
                            : "No stored nearest-match rollback exists for this villager and profile."
            ), true);
            syncCurrentState(player, liveSnapshot, packetSender);
            return;
        }
        if (!canRerollLiveOffers(liveSnapshot.villager(), gameplayConfig)) {
            player.method_7353(class_2561.method_43470(TRADED_VILLAGER_ROLLBACK_BLOCKED_MESSAGE), true);
            syncCurrentState(player, liveSnapshot, packetSender);
            return;
        }

        // A candidate is used only if it has at least one matched field and applies to the current
        // live snapshot.
        Optional<NearestMatchRollbackManager.NearestMatchCandidate> candidate = nearestMatchRollbackManager
                .candidateFor(liveSnapshot.target().villagerUuid(), conditionTree)
                .filter(NearestMatchRollbackManager.NearestMatchCandidate::hasAnyMatchedFields)
                .filter(existingCandidate -> existingCandidate.appliesTo(liveSnapshot));
        if (candidate.isEmpty()) {
            player.method_7353(class_2561.method_43470("No nearest-match rollback is stored for this villager and profile yet."), true);
            syncCurrentState(player, liveSnapshot, packetSender);
            return;
        }

        try {
            // The restore can throw; the catch resyncs from a new snapshot so the client sees
            // whatever state the villager was left in.
            LiveVillagerSnapshot restoredSnapshot = applyNearestMatchRollback(liveSnapshot, candidate.get());
            player.method_7353(class_2561.method_43470("Rolled back to the best stored nearest match."), true);
            syncCurrentState(player, restoredSnapshot, packetSender);
        } catch (RuntimeException exception) {
            VillagerOrdinance.LOGGER.warn(
                    "Failed to rollback villager {} to its nearest stored match",
                    liveSnapshot.target().villagerUuid(),
                    exception
            );
            player.method_7353(class_2561.method_43470("Nearest-match rollback failed on the server."), true);
            syncCurrentState(player, liveStateAdapter.snapshot(liveSnapshot.villager()), packetSender);
        }
    }

    public void handleRequestPickupVillager(
            class_3222 player,
            C2SRequestPickupVillagerPayload payload,
            ServerPacketSender packetSender
    ) {
        // The management variant enforces interaction range before any pickup attempt.
        LiveVillagerSnapshot liveSnapshot = requireVillagerManagementSnapshot(player, payload.villager(), packetSender);
        if (liveSnapshot == null) {
            return;
        }
        // On success nothing is synced, because pickUpVillager has cleared the villager's runtime
        // state and ended with method_31472 on it.
        if (pickUpVillager(player, liveSnapshot.villager())) {
            return;
        }
        syncCurrentState(player, liveSnapshot, packetSender);
    }

    /**
     * Moves every non-empty slot of the villager's container into the player's inventory, counting
     * stacks and items for the message. For example, two slots holding 12 and 5 items report 2
     * stacks and 17 items.
     */
    public void handleRequestEmptyVillagerInventory(
            class_3222 player,
            C2SRequestEmptyVillagerInventoryPayload payload,
            ServerPacketSender packetSender
    ) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        LiveVillagerSnapshot liveSnapshot = requireVillagerManagementSnapshot(player, payload.villager(), packetSender);
        if (liveSnapshot == null) {
            return;
        }
        if (!gameplayConfig.villagers().emptyInventoryButtonEnabled()) {
            player.method_7353(class_2561.method_43470("Empty villager inventory is disabled on this server."), true);
            syncCurrentState(player, liveSnapshot, packetSender);
            return;
        }

        int movedStacks = 0;
        int movedItems = 0;
        // The loop bound is read from method_5439 on each pass; removeVillagerInventoryStack
        // returns an empty stack for slots with nothing in them.
        for (int slot = 0; slot < liveSnapshot.villager().method_35199().method_5439(); slot++) {
            class_1799 stack = removeVillagerInventoryStack(liveSnapshot.villager(), slot);
            if (stack.method_7960()) {
                continue;
            }
            movedStacks++;
            movedItems += stack.method_7947();
            moveStackToPlayerInventory(player, stack);
        }
        // Run once after the loop rather than per slot.
        liveSnapshot.villager().method_35199().method_5431();
        player.field_7512.method_7623();

        if (movedStacks == 0) {
            player.method_7353(class_2561.method_43470("Villager inventory is already empty."), true);
        } else {
            player.method_7353(class_2561.method_43470(
                            "Moved " + movedStacks + " stack(s) and " + movedItems + " item(s) out of the villager inventory."
                    ),
                    true
            );
        }
        syncCurrentState(player, liveStateAdapter.snapshot(liveSnapshot.villager()), packetSender);
    }

    /**
     * Moves a single slot's stack to the player, with the same config gate as emptying the whole
     * inventory. The slot index is range-checked first: with a container size of 8, indices 0
     * through 7 are accepted and -1 or 8 are rejected.
     */
    public void handleRequestTakeVillagerInventoryStack(
            class_3222 player,
            C2SRequestTakeVillagerInventoryStackPayload payload,
            ServerPacketSender packetSender
    ) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        LiveVillagerSnapshot liveSnapshot = requireVillagerManagementSnapshot(player, payload.villager(), packetSender);
        if (liveSnapshot == null) {
            return;
        }
        if (!gameplayConfig.villagers().emptyInventoryButtonEnabled()) {
            player.method_7353(class_2561.method_43470("Empty villager inventory is disabled on this server."), true);
            syncCurrentState(player, liveSnapshot, packetSender);
            return;
        }
        if (payload.slotIndex() < 0 || payload.slotIndex() >= liveSnapshot.villager().method_35199().method_5439()) {
            player.method_7353(class_2561.method_43470("That villager inventory slot is out of range."), true);
            syncCurrentState(player, liveSnapshot, packetSender);
            return;
        }

        class_1799 removedStack = removeVillagerInventoryStack(liveSnapshot.villager(), payload.slotIndex());
        if (removedStack.method_7960()) {
            player.method_7353(class_2561.method_43470("That villager inventory slot is already empty."), true);
            syncCurrentState(player, liveSnapshot, packetSender);
            return;
        }

        // Count and name are read before moveStackToPlayerInventory, so the message reports the
        // amount that was removed from the slot.
        int movedItems = removedStack.method_7947();
        String itemName = removedStack.method_7964().getString();
        moveStackToPlayerInventory(player, removedStack);
        liveSnapshot.villager().method_35199().method_5431();
        player.field_7512.method_7623();
        player.method_7353(
                class_2561.method_43470("Removed " + movedItems + "x " + itemName + " from the villager inventory."),
                true
        );
        syncCurrentState(player, liveStateAdapter.snapshot(liveSnapshot.villager()), packetSender);
    }

    /**
     * PoiDebugService decides from a POI snapshot whether the action applies. Only then is the
     * entity changed, while the result message and a new sync are sent in every case.
     */
    public void handleRequestPoiAction(
            class_3222 player,
            C2SRequestPoiActionPayload payload,
            ServerPacketSender packetSender
    ) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        LiveVillagerSnapshot liveSnapshot = requireVillagerManagementSnapshot(player, payload.villager(), packetSender);
        if (liveSnapshot == null) {
            return;
        }

        PoiActionResult result = poiDebugService.applyAction(
                new PoiActionRequest(
                        currentGameTick(player.field_13995),
                        liveSnapshot.poiDebugSnapshot(),
                        payload.action()
                ),
                PoiDebugPolicy.fromGameplay(gameplayConfig)
        );
        if (result.actionApplied()) {
            applyPoiAction(liveSnapshot.villager(), payload.action());
        }
        player.method_7353(class_2561.method_43470(result.message()), true);
        syncCurrentState(player, liveStateAdapter.snapshot(liveSnapshot.villager()), packetSender);
    }

    /**
     * The four item-based query types share the item registry check; the enchantment and
     * profession types use their own lookups.
     */
    private boolean isValidLocateQuery(VillagerLocateQueryType queryType, class_2960 queryId) {
        if (queryId == null) {
            return false;
        }
        return switch (queryType) {
            case ENCHANTMENT -> Minecraft12111Compat.isRegisteredEnchantmentId(queryId);
            case ITEM, SELL_ITEM, FIRST_BUY_ITEM, SECOND_BUY_ITEM -> class_7923.field_41178.method_10250(queryId);
            case PROFESSION -> class_7923.field_41195.method_10250(queryId);
        };
    }

    private boolean villagerMatchesLocateQuery(class_1646 villager, VillagerLocateQueryType queryType, class_2960 queryId) {
        return switch (queryType) {
            case ENCHANTMENT -> villagerOffersEnchantment(villager, queryId);
            case ITEM -> villagerOffersAnyItem(villager, queryId);
            case SELL_ITEM -> villagerOffersSellItem(villager, queryId);
            case FIRST_BUY_ITEM -> villagerOffersFirstBuyItem(villager, queryId);
            case SECOND_BUY_ITEM -> villagerOffersSecondBuyItem(villager, queryId);
            case PROFESSION -> villagerHasProfession(villager, queryId);
        };
    }

    /**
     * Examines only each offer's method_8250 stack, the same stack villagerOffersSellItem
     * compares, so enchantments on buy stacks are not matched.
     */
    private boolean villagerOffersEnchantment(class_1646 villager, class_2960 enchantmentId) {
        for (class_1914 offer : villager.method_8264()) {
            class_1799 result = offer.method_8250();
            if (Minecraft12111Compat.itemHasEnchantment(result, enchantmentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ITEM matches if any of the three offer positions matches, short-circuiting after the first
     * hit.
     */
    private boolean villagerOffersAnyItem(class_1646 villager, class_2960 itemId) {
        return villagerOffersSellItem(villager, itemId)
                || villagerOffersFirstBuyItem(villager, itemId)
                || villagerOffersSecondBuyItem(villager, itemId);
    }

    private boolean villagerOffersSellItem(class_1646 villager, class_2960 itemId) {
        for (class_1914 offer : villager.method_8264()) {
            if (itemId.equals(class_7923.field_41178.method_10221(offer.method_8250().method_7909()))) {
                return true;
            }
        }
        return false;
    }

    private boolean villagerOffersFirstBuyItem(class_1646 villager, class_2960 itemId) {
        for (class_1914 offer : villager.method_8264()) {
            if (itemId.equals(class_7923.field_41178.method_10221(offer.method_19272().method_7909()))) {
                return true;
            }
        }
        return false;
    }

    private boolean villagerOffersSecondBuyItem(class_1646 villager, class_2960 itemId) {
        for (class_1914 offer : villager.method_8264()) {
            class_1799 secondBuy = offer.method_8247();
            // An empty second buy stack is skipped instead of being compared by its registry id.
            if (!secondBuy.method_7960() && itemId.equals(class_7923.field_41178.method_10221(secondBuy.method_7909()))) {
                return true;
            }
        }
        return false;
    }

    private boolean villagerHasProfession(class_1646 villager, class_2960 professionId) {
        return professionId.equals(class_7923.field_41195.method_10221(villager.method_7231().method_16924()));
    }

    /**
     * Derives the long-range flags the client shows. Pathfind applies only when remote trading is
     * disabled. Stuck-allowed means the villager already qualifies for a stuck trade. The probe
     * flag is set when the stuck fallback is on but neither pathfinding nor an immediate stuck
     * trade applies, which matches the server-side probe path in handleRequestOpenVillageTrade.
     * For example, disabled=true, pathfind=false, fallback on and a villager that is not stuck
     * give probe=true.
     */
    private VillageTradeBrowserEntry buildVillageTradeBrowserEntry(class_3222 viewer, class_1646 villager) {
        LiveVillagerSnapshot liveSnapshot = liveStateAdapter.snapshot(villager);
        ServerConfigModel serverConfig = VillagerOrdinanceConfigState.server();
        boolean remoteTradingDisabled = serverConfig.longRangeTradingDisabled();
        boolean pathfindToPlayerEnabled = remoteTradingDisabled && serverConfig.longRangeTradingPathfindEnabled();
        boolean stuckLongRangeTradeAllowed = remoteTradingDisabled
                && serverConfig.longRangeTradingStuckFallbackEnabled()
                && villagerEligibleForStuckLongRangeTrade(villager);
        boolean stuckLongRangeTradeProbeEnabled = remoteTradingDisabled
                && serverConfig.longRangeTradingStuckFallbackEnabled()
                && !pathfindToPlayerEnabled
                && !stuckLongRangeTradeAllowed;
        return new VillageTradeBrowserEntry(
                liveSnapshot.target(),
                villageTradeBrowserDisplayName(villager),
                villageTradeBrowserProfessionId(villager),
                Math.max(1, villager.method_7231().method_16925()),
                (int) Math.round(Math.sqrt(villager.method_5858(viewer))),
                villagerBusyForVillageTrade(viewer, villager),
                remoteTradingDisabled,
                pathfindToPlayerEnabled,
                stuckLongRangeTradeAllowed,
                stuckLongRangeTradeProbeEnabled,
                pathfindToPlayerEnabled && villagerEnRouteToViewer(viewer, villager.method_5667()),
                liveSnapshot.visibleOffers()
        );
    }

    /**
     * Chooses a name in three steps: the entity's own name when method_16914 is true; otherwise a
     * translation key built from the profession path (a profession id ns:farmer gives
     * entity.minecraft.villager.farmer); and finally the entity type's name when the profession is
     * field_17051 or has no id.
     */
    private String villageTradeBrowserDisplayName(class_1646 villager) {
        if (villager.method_16914()) {
            return villager.method_5476().getString();
        }
        class_3852 profession = villager.method_7231().method_16924();
        class_2960 professionId = class_7923.field_41195.method_10221(profession);
        if (profession != class_3852.field_17051 && professionId != null) {
            return class_2561.method_43471("entity.minecraft.villager." + professionId.method_12832()).getString();
        }
        return villager.method_5864().method_5897().getString();
    }

    private String villageTradeBrowserProfessionId(class_1646 villager) {
        class_2960 professionId = class_7923.field_41195.method_10221(villager.method_7231().method_16924());
        // A profession with no registry id is reported as minecraft:none.
        return professionId == null ? "minecraft:none" : professionId.toString();
    }

    private int clampVillageTradeBrowserRadius(int radius) {
        // The maximum is applied first, then the minimum of 8. With a configured maximum of 64, 0
        // becomes 8 and 500 becomes 64.
        return Math.max(MIN_VILLAGE_TRADE_BROWSER_RADIUS, Math.min(maxVillageTradeBrowserRadius(), radius));
    }

    private int maxVillageTradeBrowserRadius() {
        // Forces the configured tradeBrowserMaxRangeBlocks into 8..256: a configured 4 yields 8,
        // and 1000 yields 256.
        return Math.max(
                MIN_VILLAGE_TRADE_BROWSER_RADIUS,
                Math.min(MAX_VILLAGE_TRADE_BROWSER_RADIUS, VillagerOrdinanceConfigState.server().tradeBrowserMaxRangeBlocks())
        );
    }

    private boolean villagerWithinVillageTradeRadius(class_3222 player, class_1646 villager, int radius) {
        // Compares squared values to avoid a square root; a radius of 16 allows squared distances
        // up to 256.
        double maxDistanceSq = (double) radius * (double) radius;
        return villager.method_5858(player) <= maxDistanceSq;
    }

    private boolean villagerWithinTradeInteractionRange(class_3222 player, class_1646 villager) {
        // Being in the same level is checked first, so the range test never compares positions
        // across levels.
        return player.method_37908() == villager.method_37908()
                && playerWithinNormalEntityInteractionRange(player, villager);
    }

    private boolean stuckLongRangeTradeEnabled(ServerConfigModel serverConfig) {
        // Both flags must be on; the stuck fallback means nothing while long-range trading is
        // allowed.
        return serverConfig.longRangeTradingDisabled()
                && serverConfig.longRangeTradingStuckFallbackEnabled();
    }

    /**
     * Side-effect-free rule: true for a passenger that also has a vehicle, or when navigation
     * reports stuck. For example, passenger=true with no vehicle and no stuck navigation gives
     * false.
     */
    static boolean villagerEligibleForStuckLongRangeTrade(
            boolean passenger,
            boolean hasVehicle,
            boolean navigationStuck
    ) {
        return (passenger && hasVehicle) || navigationStuck;
    }

    private boolean villagerEligibleForStuckLongRangeTrade(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        return villagerEligibleForStuckLongRangeTrade(
                villager.method_5765(),
                villager.method_5854() != null,
                villager.method_5942().method_31267()
        );
    }

    /**
     * Beyond the plain stuck rule, asks navigation for a path to the player with
     * method_6349(player, 1). A null path, or one for which method_21655 is false, counts as stuck
     * so the trade can open at range.
     */
    private boolean villagerEligibleForServerSideStuckLongRangeTrade(class_3222 player, class_1646 villager) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(villager, "villager");
        if (villagerEligibleForStuckLongRangeTrade(villager)) {
            return true;
        }
        class_11 path = villager.method_5942().method_6349(player, 1);
        return path == null || !path.method_21655();
    }

    /**
     * Busy when another player is already trading with the villager, or another player owns a
     * pending request for it. The owner's request is read back from the forward map, so a reverse
     * entry whose request now targets a different villager does not count.
     */
    private boolean villagerBusyForVillageTrade(class_3222 viewer, class_1646 villager) {
        class_1657 tradingPlayer = villager.method_8257();
        if (tradingPlayer != null && tradingPlayer != viewer) {
            return true;
        }
        UUID pendingOwner = pendingVillageTradeOwnersByVillager.get(villager.method_5667());
        if (pendingOwner != null && !pendingOwner.equals(viewer.method_5667())) {
            PendingVillageTradeRequest pendingRequest = pendingVillageTradeRequestsByPlayer.get(pendingOwner);
            return pendingRequest != null && pendingRequest.villager().villagerUuid().equals(villager.method_5667());
        }
        return false;
    }

    /**
     * True only when this viewer's own pending request targets the given villager.
     */
    private boolean villagerEnRouteToViewer(class_3222 viewer, UUID villagerUuid) {
        PendingVillageTradeRequest pendingRequest = pendingVillageTradeRequestsByPlayer.get(viewer.method_5667());
        return pendingRequest != null && pendingRequest.villager().villagerUuid().equals(villagerUuid);
    }

    /**
     * Packs the villager's UUID, its method_5628 value, its dimension id and the block coordinates
     * from method_24515 into the target sent to clients.
     */
    private VillagerTarget villagerTargetFor(class_1646 villager) {
        return new VillagerTarget(
                villager.method_5667(),
                villager.method_5628(),
                new VillagerTarget.WorldPosition(
                        villager.method_37908().method_27983().method_29177().toString(),
                        villager.method_24515().method_10263(),
                        villager.method_24515().method_10264(),
                        villager.method_24515().method_10260()
                )
        );
    }

    /**
     * Runs when a picked-up villager is placed. All runtime state under the UUID is cleared first
     * so nothing stale survives; when saved state is present, the cache, preview deck, stored
     * conditions and nearest-match candidates are restored from it. An empty Optional leaves the
     * villager with cleared state only.
     */
    public void handlePickedVillagerPlaced(class_1646 villager, Optional<VillagerPersistentState> persistentState) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(persistentState, "persistentState");

        clearVillagerRuntimeState(villager.method_5667());
        persistentState.ifPresent(state -> {
            lockedTradeCacheService.restorePersistentState(state);
            state.persistentPreviewDeck().ifPresent(previewDeck ->
                    liveStateAdapter.restorePersistentPreview(villager.method_5667(), previewDeck)
            );
            state.storedConditionTree().ifPresent(conditionTree ->
                    storedConditions.put(villager.method_5667(), conditionTree)
            );
            nearestMatchRollbackManager.restorePersistentCandidates(villager.method_5667(), state.nearestMatchCandidates());
        });
    }

    /**
     * The server tick passed on is floored at zero, like currentGameTick.
     */
    public void handleVillagerLoad(class_1646 villager, NitwitPolicyHook hook, boolean newNitwitWouldAppear, boolean preventionAllowed) {
        villagerHookRuntime.handleVillagerLoad(
                Objects.requireNonNull(villager, "villager"),
                Objects.requireNonNull(hook, "hook"),
                newNitwitWouldAppear,
                preventionAllowed,
                Math.max(0L, villager.method_37908().method_8503().method_3780())
        );
        villagerTradeHookRuntime.handleVillagerLoad(villager);
    }

    /**
     * Drops pending trade walks, remote merchant approvals and cached info for the villager.
     * Unlike clearVillagerRuntimeState, it keeps stored conditions, caches and cycle state.
     */
    public void handleVillagerUnload(class_1646 villager) {
        class_1646 nonNullVillager = Objects.requireNonNull(villager, "villager");
        cancelPendingVillageTradeRequestForVillager(nonNullVillager.method_5667());
        RemoteMerchantValidityAccess.clearServerVillager(nonNullVillager.method_5667());
        villagerHookRuntime.handleVillagerUnload(nonNullVillager);
        villagerTradeHookRuntime.handleVillagerUnload(nonNullVillager);
        liveInfoBuilder.evict(nonNullVillager.method_5667());
    }

    public void handleVillagerCareerLevelIncrease(class_1646 villager, int previousVillagerLevel) {
        class_1646 nonNullVillager = Objects.requireNonNull(villager, "villager");
        // A negative previous level is rejected before the stored preview is touched.
        if (previousVillagerLevel < 0) {
            throw new IllegalArgumentException("previousVillagerLevel must be >= 0");
        }
        liveStateAdapter.synchronizeStoredPreviewAfterLevelUp(nonNullVillager, previousVillagerLevel);
    }

    public void handleVillagerTradeExecuted(class_1646 villager, class_1914 offer) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(offer, "offer");
        villagerTradeHookRuntime.handleVillagerTradeExecuted(villager, offer);
    }

    public void handleWanderingTraderLoad(class_3989 wanderingTrader) {
        class_3989 nonNullTrader = Objects.requireNonNull(wanderingTrader, "wanderingTrader");
        wanderingTraderSettlementRuntime.handleWanderingTraderLoad(nonNullTrader);
    }

    /**
     * Forwards the spawn attempt with the current tick, floored at zero, only when the level has a
     * server.
     */
    public void handleWanderingTraderSpawnAttempt(class_3218 level, boolean successfulSpawn) {
        class_3218 nonNullLevel = Objects.requireNonNull(level, "level");
        MinecraftServer server = nonNullLevel.method_8503();
        if (server != null) {
            wanderingTraderVisitRuntime.handleWanderingTraderSpawnAttempt(Math.max(0L, server.method_3780()), successfulSpawn);
        }
    }

    public void handleWanderingTraderUnload(class_3989 wanderingTrader) {
        wanderingTraderSettlementRuntime.handleWanderingTraderUnload(Objects.requireNonNull(wanderingTrader, "wanderingTrader"));
    }

    /**
     * Returns empty when the villager is not in a class_3218 level, when the infection policy does
     * not force infection for the level's method_8407 value, or when method_29243 yields null.
     * Otherwise the new zombie villager is initialized, given data copied from the villager
     * through method_7195, method_21649, method_16916 and method_19622, and all runtime state held
     * for the villager's UUID is cleared.
     */
    public Optional<class_1641> handleVillagerFatalZombieAttack(class_1646 villager, class_1642 zombie) {
        class_1646 nonNullVillager = Objects.requireNonNull(villager, "villager");
        class_1642 nonNullZombie = Objects.requireNonNull(zombie, "zombie");

        if (!(nonNullVillager.method_37908() instanceof class_3218 serverLevel)) {
            return Optional.empty();
        }
        ZombieVillagerInfectionPolicy policy = ZombieVillagerInfectionPolicy.fromGameplay(gameplayConfig());
        if (!policy.shouldForceInfection(serverLevel.method_8407())) {
            return Optional.empty();
        }

        class_1641 zombieVillager = nonNullVillager.method_29243(class_1299.field_6054, false);
        if (zombieVillager == null) {
            return Optional.empty();
        }

        zombieVillager.method_5943(
                serverLevel,
                serverLevel.method_8404(zombieVillager.method_24515()),
                class_3730.field_16468,
                new class_1642.class_1644(false, true)
        );
        zombieVillager.method_7195(nonNullVillager.method_7231());
        zombieVillager.method_21649(nonNullVillager.method_21651().method_19067(class_2509.field_11560));
        zombieVillager.method_16916(nonNullVillager.method_8264().method_53882());
        zombieVillager.method_19622(nonNullVillager.method_19269());

        // Done once the copy is finished, so no session, cache or pending trade stays keyed to the
        // villager's UUID.
        clearVillagerRuntimeState(nonNullVillager.method_5667());
        if (!nonNullZombie.method_5701()) {
            serverLevel.method_8444((class_1657) null, 1026, nonNullZombie.method_24515(), 0);
        }

        return Optional.of(zombieVillager);
    }

    public void handleZombieVillagerLoad(class_1641 zombieVillager) {
        zombieVillagerHookRuntime.handleZombieVillagerLoad(Objects.requireNonNull(zombieVillager, "zombieVillager"));
    }

    public void handleZombieVillagerUnload(class_1641 zombieVillager) {
        zombieVillagerHookRuntime.handleZombieVillagerUnload(Objects.requireNonNull(zombieVillager, "zombieVillager"));
    }

    /**
     * Runs once per server tick, in this order: pruning and the hook runtimes, then syncs for
     * villagers changed by the trade hooks, then pending walk-to-player requests, then each active
     * cycle session with its reroll burst, then holding inspected villagers, and finally copying
     * persistent state into saved data.
     */
    public void tick(MinecraftServer server, ServerPacketSender packetSender) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        long gameTick = currentGameTick(server);
        pruneClientViewPreferences(server, gameTick);
        pruneRemoteMerchantValiditySessions(server);
        villagerHookRuntime.tick(currentGameTick(server));
        wanderingTraderVisitRuntime.tick(server);
        wanderingTraderSettlementRuntime.tick();
        zombieVillagerHookRuntime.tick();
        // A changed villager is synced only when its method_8257 value is a class_3222, and the
        // sync goes to that player.
        for (class_1646 changedVillager : villagerTradeHookRuntime.tick(currentGameTick(server))) {
            if (changedVillager.method_8257() instanceof class_3222 tradingPlayer) {
                syncCurrentState(tradingPlayer, liveStateAdapter.snapshot(changedVillager), packetSender);
            }
        }
        tickPendingVillageTradeRequests(server, packetSender);

        for (CycleSession session : cycleSessionManager.activeSessions()) {
            // owner is null when the player lookup finds no one; the session still ticks, with the
            // owner-connected flags set to false.
            class_3222 owner = server.method_3760().method_14602(session.playerUuid());
            SnapshotFallback snapshotFallback = currentOrFallbackSnapshot(server, session.villager(), owner);
            // Serialized once per session per tick and reused as the candidate key by every helper
            // below, instead of being serialized again for each reroll.
            String conditionTreeKey = ConditionTreeCodec.serialize(session.conditionTree());
            CycleResult result = cycleSessionManager.tick(
                    cycleTickContext(snapshotFallback, owner, gameTick),
                    snapshotFallback.tradeViewState()
            );
            boolean reevaluatedAfterReroll = false;
            boolean nearestMatchImprovedThisTick = false;
            int rerollsAppliedThisTick = 0;
            long rerollBurstStartedNanos = System.nanoTime();
            LiveVillagerSnapshot currentLiveSnapshot = snapshotFallback.liveSnapshot().orElse(null);
            // Reroll burst: each pass regenerates the offers, scores them for nearest match, and
            // ticks the session again with the new snapshot. It ends when the session stops asking
            // for a reroll, the per-tick budget is spent, the villager may no longer be rerolled
            // (the session is then stopped), or regeneration throws. A fixed session with
            // rerollsPerTick=3 runs at most 3 passes.
            while (result.rerollRequested()
                    && currentLiveSnapshot != null
                    && canApplyAnotherSameTickReroll(server, session, rerollsAppliedThisTick, rerollBurstStartedNanos)) {
                if (!canRerollLiveOffers(currentLiveSnapshot.villager(), gameplayConfig)) {
                    result = stopAutoCycleForTradedVillager(currentLiveSnapshot, gameplayConfig, gameTick);
                    if (owner != null) {
                        owner.method_7353(class_2561.method_43470(AUTO_CYCLE_TRADED_VILLAGER_STOP_MESSAGE), true);
                    }
                    break;
                }
                try {
                    // The preview depth is capped at the tier the planner derives from the
                    // condition tree. requiredMaxPreviewTier throws for a tier below 1, and the
                    // catch below ends the burst in that case.
                    LiveVillagerSnapshot rerolledSnapshot = liveStateAdapter.rerollAndSnapshot(
                            currentLiveSnapshot.villager(),
                            requiredMaxPreviewTier(session.conditionTree(), currentLiveSnapshot.highestUnlockedTier())
                    );
                    // The |= keeps the flag true once any reroll in this burst improved the stored
                    // candidate.
                    nearestMatchImprovedThisTick |= considerNearestMatchCandidate(
                            rerolledSnapshot,
                            session.conditionTree(),
                            conditionTreeKey,
                            gameplayConfig
                    );
                    rerollsAppliedThisTick++;
                    currentLiveSnapshot = rerolledSnapshot;
                    result = cycleSessionManager.tick(
                            cycleTickContext(rerolledSnapshot, owner, gameTick),
                            snapshotFallback.tradeViewState()
                    );
                    reevaluatedAfterReroll = true;
                } catch (RuntimeException exception) {
                    VillagerOrdinance.LOGGER.warn(
                            "Failed to regenerate live offers for villager {} during auto-cycle",
                            session.villager().villagerUuid(),
                            exception
                    );
                    break;
                }
            }
            // Identity comparison: the fallback is rebuilt only if at least one reroll replaced
            // the snapshot it was built from.
            if (currentLiveSnapshot != null && snapshotFallback.liveSnapshot().orElse(null) != currentLiveSnapshot) {
                snapshotFallback = snapshotFallback(currentLiveSnapshot, owner, gameplayConfig);
            }
            // A stopped session completes its preview and then either stores a full match or tries
            // the automatic rollback; a running one may show the projected nearest-match trade
            // view instead.
            if (result.status() == CycleResultStatus.STOPPED) {
                snapshotFallback = maybeCompleteFullPreviewOnStop(snapshotFallback, owner, gameplayConfig);
                if (isFullProfileMatchStop(result.cycleViewState().lastStop().reason())) {
                    snapshotFallback = promoteFullMatchAsNearestCandidate(
                            snapshotFallback,
                            session.conditionTree(),
                            conditionTreeKey,
                            gameplayConfig,
                            owner
                    );
                } else {
                    snapshotFallback = maybeRollbackToNearestMatch(
                            snapshotFallback,
                            session.conditionTree(),
                            conditionTreeKey,
                            gameplayConfig,
                            result.cycleViewState().lastStop(),
                            owner
                    ).orElse(snapshotFallback);
                }
            } else {
                snapshotFallback = maybeProjectNearestMatchTradeViewDuringAutoCycle(
                        snapshotFallback,
                        session.conditionTree(),
                        conditionTreeKey,
                        gameplayConfig,
                        owner
                );
            }

            if (owner != null) {
                // After a completed reroll the re-evaluated result is sent. If a reroll was
                // requested but none completed, the manager's current view is sent instead of the
                // pre-reroll result.
                CycleViewState cycleViewState = reevaluatedAfterReroll
                        ? result.cycleViewState()
                        : result.rerollRequested()
                        ? currentCycleViewState(snapshotFallback.target(), snapshotFallback.tradeViewState())
                        : result.cycleViewState();
                // nearestMatchImprovedThisTick is passed as forceTradeViewSync, so an improved
                // nearest match reaches the client even when trade sync is deferred while cycling.
                sendState(
                        owner,
                        snapshotFallback.tradeViewState(),
                        cycleViewState,
                        snapshotFallback.poiDebugState(),
                        snapshotFallback.villagerInfoState(),
                        snapshotFallback.liveSnapshot(),
                        result.stopStateChanged(),
                        nearestMatchImprovedThisTick,
                        packetSender
                );
            }
        }

        freezeInspectedVillagers(server, gameTick);
        syncPersistentState(server);
    }

    public void loadPersistentState(MinecraftServer server) {
        // Restored states also refill storedConditions, so profiles survive a server restart.
        persistenceService.restoreAfterLoad(VillagerPersistentSavedData.get(server).states(), storedConditions);
    }

    public void savePersistentState(MinecraftServer server) {
        // Copies the latest runtime state into saved data before asking for the overworld data to
        // be written.
        syncPersistentState(server);
        Minecraft12111Compat.saveOverworldData(server);
    }

    /**
     * Resets every map and service this runtime owns; used with no per-villager cleanup
     * beforehand.
     */
    public void clear() {
        storedConditions.clear();
        clientViewPreferences.clear();
        pendingVillageTradeRequestsByPlayer.clear();
        pendingVillageTradeOwnersByVillager.clear();
        manualRerollService.clear();
        cycleSessionManager.clear();
        lockedTradeCacheService.clear();
        infiniteTradesService.clear();
        forcedRestockService.clear();
        liveStateAdapter.clear();
        liveInfoBuilder.clear();
        villagerHookRuntime.clear();
        wanderingTraderVisitRuntime.clear();
        wanderingTraderSettlementRuntime.clear();
        zombieVillagerHookRuntime.clear();
        villagerTradeHookRuntime.clear();
        nearestMatchRollbackManager.clear();
    }

    /**
     * Drops entries for players the lookup cannot find or for whom method_14239 is true, and
     * inspection entries whose heartbeat is too old. An entry last updated at tick 100 is kept at
     * tick 140 (40 is not > 40) and dropped at tick 141.
     */
    private void pruneClientViewPreferences(MinecraftServer server, long gameTick) {
        clientViewPreferences.entrySet().removeIf(entry -> {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null || player.method_14239()) {
                return true;
            }
            return entry.getValue().inspectionActive()
                    && gameTick - entry.getValue().lastUpdateTick() > INSPECTOR_HEARTBEAT_TIMEOUT_TICKS;
        });
    }

    /**
     * Repeats the 40-tick heartbeat test and the player check, then resolves each inspected
     * villager and keeps it near its viewer.
     */
    private void freezeInspectedVillagers(MinecraftServer server, long gameTick) {
        for (Map.Entry<UUID, ClientViewPreferences> entry : clientViewPreferences.entrySet()) {
            ClientViewPreferences preferences = entry.getValue();
            if (!preferences.inspectionActive()
                    || gameTick - preferences.lastUpdateTick() > INSPECTOR_HEARTBEAT_TIMEOUT_TICKS) {
                continue;
            }
            class_3222 viewer = server.method_3760().method_14602(entry.getKey());
            if (viewer == null || viewer.method_14239()) {
                continue;
            }
            liveStateAdapter.resolve(server, preferences.villager())
                    .map(LiveVillagerSnapshot::villager)
                    .ifPresent(villager -> holdVillagerNearInspector(villager, viewer));
        }
    }

    /**
     * Turns the villager toward the viewer, walks it toward the viewer while outside interaction
     * range, and once inside range stops navigation and zeroes the first and third components
     * passed to method_18800, keeping the middle component of method_18798.
     */
    private void holdVillagerNearInspector(class_1646 villager, class_3222 viewer) {
        villager.method_5988().method_6226(viewer, 30.0F, villager.method_5978());
        if (!villagerWithinTradeInteractionRange(viewer, villager)) {
            villager.method_5942().method_6335(viewer, VILLAGE_TRADE_PATH_SPEED);
            return;
        }
        villager.method_5942().method_6340();
        villager.method_18800(0.0D, villager.method_18798().method_10214(), 0.0D);
    }

    /**
     * Returns null after logging and sending the fallback state for the target; every caller must
     * check for null and return at once.
     */
    private LiveVillagerSnapshot requireLiveSnapshot(
            class_3222 player,
            VillagerTarget target,
            ServerPacketSender packetSender
    ) {
        Optional<LiveVillagerSnapshot> liveSnapshot = liveStateAdapter.resolve(player.field_13995, target);
        if (liveSnapshot.isPresent()) {
            return liveSnapshot.get();
        }

        VillagerOrdinance.LOGGER.warn(
                "Could not resolve villager {} for {} in {}",
                target.villagerUuid(),
                player.method_7334().getName(),
                target.worldPosition().dimensionId()
        );
        syncMissingVillager(player, target, packetSender);
        return null;
    }

    /**
     * Adds the interaction-range requirement on top of requireLiveSnapshot. An out-of-range player
     * gets VILLAGER_MANAGEMENT_RANGE_MESSAGE and a sync before null is returned.
     */
    private LiveVillagerSnapshot requireVillagerManagementSnapshot(
            class_3222 player,
            VillagerTarget target,
            ServerPacketSender packetSender
    ) {
        LiveVillagerSnapshot liveSnapshot = requireLiveSnapshot(player, target, packetSender);
        if (liveSnapshot == null) {
            return null;
        }
        if (villagerManagementActionEnabled(player, liveSnapshot.villager())) {
            return liveSnapshot;
        }
        player.method_7353(class_2561.method_43470(VILLAGER_MANAGEMENT_RANGE_MESSAGE), true);
        syncCurrentState(player, liveSnapshot, packetSender);
        return null;
    }

    /**
     * With a live villager, everything comes from the entity. Otherwise the locked-trade cache is
     * used: minecraft:unknown and tier 0 when there is no cache, both action flags false, and POI
     * and info panels set to unavailable or hidden according to the viewer's preferences. viewer
     * may be null, as it is for a session owner the lookup could not find.
     */
    private SnapshotFallback currentOrFallbackSnapshot(
            MinecraftServer server,
            VillagerTarget target,
            class_3222 viewer
    ) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        Optional<LiveVillagerSnapshot> liveSnapshot = liveStateAdapter.resolve(server, target);
        if (liveSnapshot.isPresent()) {
            LiveVillagerSnapshot live = liveSnapshot.get();
            ActionAvailability actionAvailability = actionAvailability(viewer, live.villager(), gameplayConfig);
            return new SnapshotFallback(
                    live.target(),
                    live.professionId(),
                    live.highestUnlockedTier(),
                    live.previewedOffers(),
                    tradeViewStateFor(live, actionAvailability, gameplayConfig),
                    poiDebugStateFor(live, viewer, gameplayConfig, actionAvailability.managementEnabled()),
                    villagerInfoStateFor(live, viewer, gameplayConfig, actionAvailability),
                    liveSnapshot
            );
        }

        Optional<LockedTradeCache> lockedTradeCache = lockedTradeCacheService.cacheFor(target.villagerUuid());
        String professionId = lockedTradeCache
                .map(LockedTradeCache::professionId)
                .orElse(UNKNOWN_PROFESSION_ID);
        int highestUnlockedTier = lockedTradeCache
                .map(LockedTradeCache::highestUnlockedTier)
                .orElse(0);
        List<OfferSnapshot> previewedOffers = lockedTradeCache.map(LockedTradeCache::previewedOffers).orElseGet(List::of);
        TradeViewState tradeViewState = tradeViewSyncService.buildTradeViewState(
                target,
                lockedTradeCache.map(LockedTradeCache::visibleOffers).orElseGet(List::of),
                gameplayConfig.trades().lockedTradeVisibilityAllowed(),
                false,
                false,
                lockedTradeCache
        );
        ClientViewPreferences preferences = viewer == null ? ClientViewPreferences.hidden(target) : viewPreferencesFor(viewer, target);
        PoiDebugState poiDebugState = preferences.poiVisible()
                ? unavailablePoiDebugState(target)
                : hiddenPoiDebugState(target);
        VillagerInfoState villagerInfoState = preferences.infoVisible()
                ? VillagerInfoState.unavailable(target, "Villager is unavailable.")
                : VillagerInfoState.empty(target);
        return new SnapshotFallback(
                target,
                professionId,
                highestUnlockedTier,
                previewedOffers,
                tradeViewState,
                poiDebugState,
                villagerInfoState,
                Optional.empty()
        );
    }

    /**
     * Same result as the live branch of currentOrFallbackSnapshot, but built from a snapshot the
     * caller already holds, such as a rerolled or restored one.
     */
    private SnapshotFallback snapshotFallback(
            LiveVillagerSnapshot liveSnapshot,
            class_3222 viewer,
            GameplayConfigModel gameplayConfig
    ) {
        ActionAvailability actionAvailability = actionAvailability(viewer, liveSnapshot.villager(), gameplayConfig);
        PoiDebugState poiDebugState = poiDebugStateFor(
                liveSnapshot,
                viewer,
                gameplayConfig,
                actionAvailability.managementEnabled()
        );
        VillagerInfoState villagerInfoState = villagerInfoStateFor(liveSnapshot, viewer, gameplayConfig, actionAvailability);
        return new SnapshotFallback(
                liveSnapshot.target(),
                liveSnapshot.professionId(),
                liveSnapshot.highestUnlockedTier(),
                liveSnapshot.previewedOffers(),
                tradeViewStateFor(liveSnapshot, actionAvailability, gameplayConfig),
                poiDebugState,
                villagerInfoState,
                Optional.of(liveSnapshot)
        );
    }

    /**
     * Sends the full state with no stop reason and no forced trade view, so while a cycle defers
     * trade sync only the cycle state reaches the client.
     */
    private void syncCurrentState(class_3222 player, LiveVillagerSnapshot liveSnapshot, ServerPacketSender packetSender) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        ActionAvailability actionAvailability = actionAvailability(player, liveSnapshot.villager(), gameplayConfig);
        TradeViewState tradeViewState = tradeViewStateFor(liveSnapshot, actionAvailability, gameplayConfig);
        CycleViewState cycleViewState = currentCycleViewState(liveSnapshot.target(), tradeViewState);
        PoiDebugState poiDebugState = poiDebugStateFor(liveSnapshot, player, gameplayConfig, actionAvailability.managementEnabled());
        VillagerInfoState villagerInfoState = villagerInfoStateFor(liveSnapshot, player, gameplayConfig, actionAvailability);
        sendState(player, tradeViewState, cycleViewState, poiDebugState, villagerInfoState, Optional.of(liveSnapshot), false, false, packetSender);
    }

    private void syncMissingVillager(class_3222 player, VillagerTarget target, ServerPacketSender packetSender) {
        SnapshotFallback snapshotFallback = currentOrFallbackSnapshot(player.field_13995, target, player);
        sendState(
                player,
                snapshotFallback.tradeViewState(),
                currentCycleViewState(snapshotFallback.target(), snapshotFallback.tradeViewState()),
                snapshotFallback.poiDebugState(),
                snapshotFallback.villagerInfoState(),
                snapshotFallback.liveSnapshot(),
                false,
                false,
                packetSender
        );
    }

    /**
     * Hidden unless the viewer asked to see POI for this villager. When management actions are not
     * allowed, the same details are rebuilt with an empty final list, so an out-of-range viewer
     * still sees the information but receives no actions.
     */
    private PoiDebugState poiDebugStateFor(
            LiveVillagerSnapshot liveSnapshot,
            class_3222 viewer,
            GameplayConfigModel gameplayConfig,
            boolean managementActionEnabled
    ) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        if (viewer == null || !viewPreferencesFor(viewer, liveSnapshot.target()).poiVisible()) {
            return hiddenPoiDebugState(liveSnapshot.target());
        }
        PoiDebugState state = poiDebugService.buildState(liveSnapshot.poiDebugSnapshot(), PoiDebugPolicy.fromGameplay(gameplayConfig));
        if (managementActionEnabled) {
            return state;
        }
        return new PoiDebugState(
                state.villager(),
                state.hasValidJobSite(),
                state.workstationMatchesProfession(),
                state.workstationOwnerDescription(),
                state.linkedBedDescription(),
                state.restockFailureReason(),
                state.professionDebugText(),
                List.of()
        );
    }

    /**
     * Empty unless the viewer enabled the info panel for this villager; the builder gets the
     * viewer's empty-inventory and pickup flags.
     */
    private VillagerInfoState villagerInfoStateFor(
            LiveVillagerSnapshot liveSnapshot,
            class_3222 viewer,
            GameplayConfigModel gameplayConfig,
            ActionAvailability actionAvailability
    ) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        if (viewer == null || !viewPreferencesFor(viewer, liveSnapshot.target()).infoVisible()) {
            return VillagerInfoState.empty(liveSnapshot.target());
        }
        return liveInfoBuilder.build(
                liveSnapshot.villager(),
                liveSnapshot.target(),
                viewer,
                actionAvailability.emptyInventoryEnabled(),
                actionAvailability.pickupEnabled()
        );
    }

    /**
     * Stored preferences apply only when their villager UUID matches the target; any other
     * villager gets all-hidden defaults.
     */
    private ClientViewPreferences viewPreferencesFor(class_3222 player, VillagerTarget target) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(target, "target");
        ClientViewPreferences preferences = clientViewPreferences.get(player.method_5667());
        if (preferences != null && preferences.matches(target)) {
            return preferences;
        }
        return ClientViewPreferences.hidden(target);
    }

    private PoiDebugState hiddenPoiDebugState(VillagerTarget target) {
        return new PoiDebugState(
                target,
                false,
                false,
                "POI debug hidden.",
                "POI debug hidden.",
                "POI debug hidden.",
                "POI debug hidden.",
                List.of()
        );
    }

    private PoiDebugState unavailablePoiDebugState(VillagerTarget target) {
        return new PoiDebugState(
                target,
                false,
                false,
                "Villager is unavailable.",
                "Villager is unavailable.",
                "Villager is unavailable for POI inspection.",
                "Villager is unavailable.",
                List.of()
        );
    }

    private TradeViewState tradeViewStateFor(LiveVillagerSnapshot liveSnapshot) {
        return tradeViewStateFor(
                liveSnapshot,
                actionAvailability(null, liveSnapshot.villager(), gameplayConfig()),
                gameplayConfig()
        );
    }

    private TradeViewState tradeViewStateFor(LiveVillagerSnapshot liveSnapshot, GameplayConfigModel gameplayConfig) {
        return tradeViewStateFor(
                liveSnapshot,
                actionAvailability(null, liveSnapshot.villager(), gameplayConfig),
                gameplayConfig
        );
    }

    /**
     * Main trade-view builder. The viewer's management and pickup flags are embedded so the client
     * can enable or disable its buttons.
     */
    private TradeViewState tradeViewStateFor(
            LiveVillagerSnapshot liveSnapshot,
            ActionAvailability actionAvailability,
            GameplayConfigModel gameplayConfig
    ) {
        return tradeViewSyncService.buildTradeViewState(
                liveSnapshot.target(),
                liveSnapshot.visibleOffers(),
                gameplayConfig.trades().lockedTradeVisibilityAllowed(),
                actionAvailability.managementEnabled(),
                actionAvailability.pickupEnabled(),
                lockedTradeCacheService
        );
    }

    /**
     * Keeps offers and counts, replacing only the two action flags, for views that came from the
     * cycle manager rather than the live villager.
     */
    private TradeViewState withActionAvailability(
            TradeViewState tradeViewState,
            ActionAvailability actionAvailability
    ) {
        Objects.requireNonNull(tradeViewState, "tradeViewState");
        Objects.requireNonNull(actionAvailability, "actionAvailability");
        return new TradeViewState(
                tradeViewState.villager(),
                tradeViewState.offers(),
                tradeViewState.unlockedOfferCount(),
                tradeViewState.lockedTradeVisibilityAllowed(),
                actionAvailability.managementEnabled(),
                actionAvailability.pickupEnabled()
        );
    }

    /**
     * Prefers the active session's view, then the manager's last known state, and otherwise builds
     * an idle placeholder whose maxRerolls is the unlocked offer count floored at 1 and whose
     * maxDurationTicks is 20. For example, 3 unlocked offers give maxRerolls 3, and 0 give 1.
     */
    private CycleViewState currentCycleViewState(VillagerTarget villager, TradeViewState tradeViewState) {
        return cycleSessionManager.activeSessionFor(villager.villagerUuid())
                .map(CycleSession::toViewState)
                .or(() -> cycleSessionManager.lastKnownStateFor(villager.villagerUuid()))
                .orElseGet(() -> new CycleViewState(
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
                ));
    }

    private void sendState(
            class_3222 player,
            TradeViewState tradeViewState,
            CycleViewState cycleViewState,
            PoiDebugState poiDebugState,
            VillagerInfoState villagerInfoState,
            boolean sendStopReason,
            ServerPacketSender packetSender
    ) {
        sendState(player, tradeViewState, cycleViewState, poiDebugState, villagerInfoState, Optional.empty(), sendStopReason, false, packetSender);
    }

    /**
     * Trade-view sync is deferred when the cycle is active and the config syncs trade views only
     * on stop; the trade packet is skipped only if it is deferred and forceTradeViewSync is false.
     * The cycle packet is sent every time, the POI and info packets only to viewers showing those
     * panels, and the stop reason only when requested and a lastStop exists.
     */
    private void sendState(
            class_3222 player,
            TradeViewState tradeViewState,
            CycleViewState cycleViewState,
            PoiDebugState poiDebugState,
            VillagerInfoState villagerInfoState,
            Optional<LiveVillagerSnapshot> liveSnapshot,
            boolean sendStopReason,
            boolean forceTradeViewSync,
            ServerPacketSender packetSender
    ) {
        TradeViewState sanitizedTradeViewState = tradeViewState.sanitizeLockedOfferVisibility();
        boolean tradeViewSyncDeferred = cycleViewState.active()
                && gameplayConfig().autoCycle().syncTradeViewOnlyOnStop();
        // When no snapshot is passed, the live villager is resolved here so nearest-match progress
        // can still detect a live full match.
        CycleViewState enrichedCycleViewState = withNearestMatchProgress(
                withTradeViewSyncDeferred(cycleViewState, tradeViewSyncDeferred),
                liveSnapshot.isPresent()
                        ? liveSnapshot
                        : liveStateAdapter.resolve(player.field_13995, cycleViewState.villager()),
                gameplayConfig()
        );
        // The cycle view is sanitized with the trade view's locked-visibility flag, so both
        // packets agree on whether locked offers may be shown.
        CycleViewState sanitizedCycleViewState = enrichedCycleViewState.sanitizeLockedOfferVisibility(
                sanitizedTradeViewState.lockedTradeVisibilityAllowed()
        );
        ClientViewPreferences preferences = viewPreferencesFor(player, cycleViewState.villager());
        if (forceTradeViewSync || !tradeViewSyncDeferred) {
            packetSender.send(player, new S2CTradeViewStatePayload(sanitizedTradeViewState));
        }
        packetSender.send(player, new S2CCycleStatePayload(sanitizedCycleViewState));
        if (preferences.poiVisible()) {
            packetSender.send(player, new S2CPoiDebugStatePayload(poiDebugState));
        }
        if (preferences.infoVisible()) {
            packetSender.send(player, new S2CVillagerInfoStatePayload(villagerInfoState));
        }
        if (sendStopReason && sanitizedCycleViewState.lastStop() != null) {
            packetSender.send(player, new S2CStopReasonPayload(
                    sanitizedCycleViewState.villager(),
                    sanitizedCycleViewState.lastStop()
            ));
        }
    }

    /**
     * Applies the detrain to the entity: clears the three class_4140 entries through method_18868,
     * sets profession data to field_17051 at the result's level and the result's trade XP,
     * installs an empty class_1916 offer list, and branches on the result's adult flag between
     * method_7217(true) and method_5614(0). method_19179 runs last, with the villager's server
     * level.
     */
    private void applyDetrain(class_1646 villager, DetrainResult result) {
        villager.method_19176(class_4140.field_18439);
        villager.method_18868().method_18875(class_4140.field_18439);
        villager.method_18868().method_18875(class_4140.field_25160);
        villager.method_18868().method_18875(class_4140.field_19386);
        villager.method_7195(villager.method_7231()
                .method_16921(class_3852.field_17051)
                .method_16920(result.villagerState().professionLevel()));
        villager.method_19625(result.villagerState().tradeProgress().tradeXp());
        villager.method_16917(new class_1916());
        if (!result.villagerState().adult()) {
            villager.method_7217(true);
        } else {
            villager.method_5614(0);
        }
        villager.method_19179(serverLevel(villager));
    }

    /**
     * Each action changes only the class_4140 entries named in its case. Other PoiAction values
     * match the empty default, but method_19179 still runs for every action.
     */
    private void applyPoiAction(class_1646 villager, PoiDebugState.PoiAction action) {
        class_3218 level = serverLevel(villager);
        switch (action) {
            case FORCE_UNLINK_WORKSTATION -> {
                villager.method_19176(class_4140.field_18439);
                villager.method_18868().method_18875(class_4140.field_18439);
                villager.method_18868().method_18875(class_4140.field_25160);
                villager.method_18868().method_18875(class_4140.field_19386);
            }
            case FORCE_RESCAN -> {
                level.method_19494().method_22439(level, villager.method_24515(), 1);
                villager.method_18868().method_18904(class_4140.field_18439)
                        .ifPresent(globalPos -> level.method_19494().method_22439(level, globalPos.comp_2208(), 1));
            }
            case REEVALUATE_POI -> {
                villager.method_18868().method_18904(class_4140.field_18439)
                        .ifPresent(globalPos -> level.method_19494().method_22439(level, globalPos.comp_2208(), 1));
                villager.method_18868().method_18904(class_4140.field_18438)
                        .ifPresent(home -> level.method_19494().method_22439(level, home.comp_2208(), 1));
            }
            case FORCE_UNLINK_BED -> {
                villager.method_19176(class_4140.field_18438);
                villager.method_18868().method_18875(class_4140.field_18438);
                villager.method_18400();
            }
            default -> {
            }
        }
        villager.method_19179(level);
    }

    /**
     * Removes everything keyed by this villager UUID: pending trades, remote approvals, stored
     * conditions, reroll and cycle state, the locked-trade cache (reason ABNORMAL_VILLAGER_STATE),
     * infinite-trade and restock state, the persistent preview, cached info and nearest-match
     * candidates. Used on pickup, before restoring a placed villager, and on a forced zombie
     * conversion.
     */
    private void clearVillagerRuntimeState(UUID villagerUuid) {
        cancelPendingVillageTradeRequestForVillager(villagerUuid);
        RemoteMerchantValidityAccess.clearServerVillager(villagerUuid);
        storedConditions.remove(villagerUuid);
        manualRerollService.reset(villagerUuid);
        cycleSessionManager.reset(villagerUuid);
        lockedTradeCacheService.invalidate(villagerUuid, LockedTradeCacheInvalidationReason.ABNORMAL_VILLAGER_STATE);
        infiniteTradesService.resetVillager(villagerUuid);
        forcedRestockService.reset(villagerUuid);
        liveStateAdapter.clearPersistentPreview(villagerUuid);
        liveInfoBuilder.evict(villagerUuid);
        nearestMatchRollbackManager.clear(villagerUuid);
    }

    /**
     * Opens the merchant menu on the server and registers it as a remote session. Other menus are
     * closed, offers are normalized, the snapshot is resolved again, a pending approval is
     * recorded, the trading link is kept, and the menu is opened. Once a class_1728 menu exists,
     * the approval is tied to its container id and the client is told to expect it.
     */
    private void openVillageTrade(
            class_3222 player,
            LiveVillagerSnapshot liveSnapshot,
            ServerPacketSender packetSender
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        Objects.requireNonNull(packetSender, "packetSender");

        VillagerTarget target = liveSnapshot.target();
        class_1646 villager = liveSnapshot.villager();
        // A player in any menu other than field_7498 has it closed first, so the merchant menu
        // opened below replaces it.
        if ((Object) player.field_7512 != player.field_7498) {
            player.method_7346();
        }
        class_1646 villagerAfterClose = villager;
        // Normalized before the snapshot is resolved again, so the opened menu and the synced
        // state reflect the normalized offers.
        villagerTradeHookRuntime.normalizeOffersForTradingSession(villagerAfterClose);
        LiveVillagerSnapshot snapshotForOpen = liveStateAdapter.resolve(player.field_13995, target)
                .orElseGet(() -> liveStateAdapter.snapshot(villagerAfterClose));
        villager = snapshotForOpen.villager();

        boolean remoteValidityBypass = true;
        // Approved as pending before opening, then confirmed with the real container id once the
        // menu exists.
        RemoteMerchantValidityAccess.approveServerPending(player.method_5667(), snapshotForOpen.target());
        maintainRemoteVillageTradeSession(player, villager);
        villager.method_17449(player, villager.method_5476(), villager.method_7231().method_16925());
        LiveVillagerSnapshot syncedSnapshot = liveStateAdapter.resolve(player.field_13995, target).orElse(snapshotForOpen);
        // If opening did not leave a class_1728 menu active, clearServerPlayer withdraws the
        // pending approval.
        if ((Object) player.field_7512 instanceof class_1728 merchantMenu) {
            RemoteMerchantValidityAccess.approveServer(player.method_5667(), syncedSnapshot.target(), merchantMenu.field_7763);
            packetSender.send(player, new S2CPrepareMerchantOpenPayload(
                    syncedSnapshot.target(),
                    merchantMenu.field_7763,
                    remoteValidityBypass
            ));
        } else {
            RemoteMerchantValidityAccess.clearServerPlayer(player.method_5667());
        }
        syncCurrentState(player, syncedSnapshot, packetSender);
    }

    /**
     * Claims the villager for this player. Another player's claim blocks the request unless it is
     * stale: that owner's request is gone or targets another villager, or the owner cannot be
     * found or has method_14239 true, in which case the claim is dropped. Asking again for the
     * same villager refreshes the request and resets its progress baseline without stopping
     * navigation; asking for a different villager cancels the old request first.
     */
    private void queuePendingVillageTradeRequest(
            class_3222 player,
            LiveVillagerSnapshot liveSnapshot,
            int radius,
            long gameTick
    ) {
        UUID playerUuid = player.method_5667();
        UUID villagerUuid = liveSnapshot.target().villagerUuid();
        UUID pendingOwner = pendingVillageTradeOwnersByVillager.get(villagerUuid);
        if (pendingOwner != null && !pendingOwner.equals(playerUuid)) {
            PendingVillageTradeRequest pendingRequest = pendingVillageTradeRequestsByPlayer.get(pendingOwner);
            class_3222 pendingOwnerPlayer = player.field_13995.method_3760().method_14602(pendingOwner);
            if (pendingRequest == null
                    || !pendingRequest.villager().villagerUuid().equals(villagerUuid)
                    || pendingOwnerPlayer == null
                    || pendingOwnerPlayer.method_14239()) {
                // The two-argument remove deletes the entry only if it still maps to that owner,
                // so a claim made meanwhile by someone else is kept.
                pendingVillageTradeOwnersByVillager.remove(villagerUuid, pendingOwner);
                if (pendingRequest != null && pendingRequest.villager().villagerUuid().equals(villagerUuid)) {
                    cancelPendingVillageTradeRequest(player.field_13995, pendingOwner, true);
                }
            } else {
                player.method_7353(class_2561.method_43470(LONG_RANGE_TRADING_PATHFIND_BUSY_MESSAGE), true);
                return;
            }
        }
        PendingVillageTradeRequest existingRequest = pendingVillageTradeRequestsByPlayer.get(playerUuid);
        if (existingRequest != null && existingRequest.villager().villagerUuid().equals(villagerUuid)) {
            pendingVillageTradeRequestsByPlayer.put(playerUuid, PendingVillageTradeRequest.create(liveSnapshot, player, radius, gameTick));
            pendingVillageTradeOwnersByVillager.put(villagerUuid, playerUuid);
            return;
        }
        cancelPendingVillageTradeRequest(player.field_13995, playerUuid, true);

        pendingVillageTradeRequestsByPlayer.put(playerUuid, PendingVillageTradeRequest.create(liveSnapshot, player, radius, gameTick));
        pendingVillageTradeOwnersByVillager.put(villagerUuid, playerUuid);
    }

    /**
     * Drops every pending request once config no longer permits the pathfind mode. Otherwise each
     * request is cancelled if the player or villager is gone, out of radius, without visible
     * offers, or trading with someone else. It opens when the villager is stuck, reaches
     * interaction range, or makes no progress for 60 ticks with the stuck fallback on; in all
     * other cases the villager is steered toward the player again.
     */
    private void tickPendingVillageTradeRequests(MinecraftServer server, ServerPacketSender packetSender) {
        ServerConfigModel serverConfig = VillagerOrdinanceConfigState.server();
        if (serverConfig.tradeBrowserDisabled()
                || !serverConfig.longRangeTradingDisabled()
                || !serverConfig.longRangeTradingPathfindEnabled()) {
            cancelAllPendingVillageTradeRequests(server);
            return;
        }
        long gameTick = currentGameTick(server);
        // Iterates a copy, because cancelling and openVillageTrade change the map during the loop.
        for (Map.Entry<UUID, PendingVillageTradeRequest> entry : List.copyOf(pendingVillageTradeRequestsByPlayer.entrySet())) {
            UUID playerUuid = entry.getKey();
            PendingVillageTradeRequest request = entry.getValue();
            class_3222 player = server.method_3760().method_14602(playerUuid);
            if (player == null || player.method_14239() || !player.method_5805()) {
                cancelPendingVillageTradeRequest(server, playerUuid, true);
                continue;
            }

            Optional<LiveVillagerSnapshot> liveSnapshot = liveStateAdapter.resolve(server, request.villager());
            if (liveSnapshot.isEmpty()) {
                cancelPendingVillageTradeRequest(server, playerUuid, true);
                continue;
            }

            LiveVillagerSnapshot resolvedSnapshot = liveSnapshot.get();
            class_1646 villager = resolvedSnapshot.villager();
            if (villager.method_37908() != player.method_37908() || !villagerWithinVillageTradeRadius(player, villager, request.radius())) {
                cancelPendingVillageTradeRequest(server, playerUuid, true);
                continue;
            }
            if (resolvedSnapshot.visibleOffers().isEmpty()) {
                cancelPendingVillageTradeRequest(server, playerUuid, true);
                continue;
            }

            class_1657 tradingPlayer = villager.method_8257();
            if (tradingPlayer != null && tradingPlayer != player) {
                cancelPendingVillageTradeRequest(server, playerUuid, true);
                continue;
            }
            // The villager is already trading with this player, so the request is done;
            // stopNavigation is false, leaving navigation as it is.
            if (tradingPlayer == player) {
                cancelPendingVillageTradeRequest(server, playerUuid, false);
                continue;
            }

            if (stuckLongRangeTradeEnabled(serverConfig) && villagerEligibleForStuckLongRangeTrade(villager)) {
                cancelPendingVillageTradeRequest(server, playerUuid, true);
                openVillageTrade(player, resolvedSnapshot, packetSender);
                continue;
            }

            // updatePendingVillageTradeRequestProgress returns the same instance when there was no
            // progress, so the map is written only after real progress.
            PendingVillageTradeRequest updatedRequest = updatePendingVillageTradeRequestProgress(request, villager, player, gameTick);
            if (!updatedRequest.equals(request)) {
                pendingVillageTradeRequestsByPlayer.put(playerUuid, updatedRequest);
                request = updatedRequest;
            }
            // With the last progress at tick 200, the trade opens remotely at tick 260 (260 - 200
            // = 60).
            if (stuckLongRangeTradeEnabled(serverConfig)
                    && gameTick - request.lastProgressTick() >= VILLAGE_TRADE_STUCK_TIMEOUT_TICKS) {
                cancelPendingVillageTradeRequest(server, playerUuid, true);
                openVillageTrade(player, resolvedSnapshot, packetSender);
                continue;
            }

            villager.method_5988().method_6226(player, 30.0F, villager.method_5978());
            if (villagerWithinTradeInteractionRange(player, villager)) {
                // Arrival keeps navigation as it is (false) and opens the trade at once.
                cancelPendingVillageTradeRequest(server, playerUuid, false);
                openVillageTrade(player, resolvedSnapshot, packetSender);
                continue;
            }
            villager.method_5942().method_6335(player, VILLAGE_TRADE_PATH_SPEED);
        }
    }

    private void cancelAllPendingVillageTradeRequests(MinecraftServer server) {
        for (UUID playerUuid : List.copyOf(pendingVillageTradeRequestsByPlayer.keySet())) {
            cancelPendingVillageTradeRequest(server, playerUuid, true);
        }
    }

    /**
     * Removes the forward entry, then the reverse entry only if it still points at this player.
     * With stopNavigation true, the villager's navigation is halted if it can still be resolved.
     */
    private void cancelPendingVillageTradeRequest(MinecraftServer server, UUID playerUuid, boolean stopNavigation) {
        PendingVillageTradeRequest pendingRequest = pendingVillageTradeRequestsByPlayer.remove(playerUuid);
        if (pendingRequest == null) {
            return;
        }
        pendingVillageTradeOwnersByVillager.remove(pendingRequest.villager().villagerUuid(), playerUuid);
        if (!stopNavigation) {
            return;
        }
        liveStateAdapter.resolve(server, pendingRequest.villager())
                .map(LiveVillagerSnapshot::villager)
                .ifPresent(villager -> villager.method_5942().method_6340());
    }

    /**
     * Villager-side cleanup: the reverse entry is removed outright, along with every forward
     * request that targets this villager; navigation is not touched.
     */
    private void cancelPendingVillageTradeRequestForVillager(UUID villagerUuid) {
        pendingVillageTradeOwnersByVillager.remove(villagerUuid);
        pendingVillageTradeRequestsByPlayer.entrySet().removeIf(entry ->
                entry.getValue().villager().villagerUuid().equals(villagerUuid));
    }

    /**
     * Keeps the request unchanged unless the new squared distance beats the recorded closest by at
     * least 1.0; then the closest distance and lastProgressTick both advance.
     */
    private PendingVillageTradeRequest updatePendingVillageTradeRequestProgress(
            PendingVillageTradeRequest request,
            class_1646 villager,
            class_3222 player,
            long gameTick
    ) {
        double distanceSq = villager.method_5858(player);
        if (villageTradeRequestMadeMeaningfulProgress(request.closestDistanceSq(), distanceSq)) {
            return request.withProgress(distanceSq, gameTick);
        }
        return request;
    }

    /**
     * Previous closest 30.0 and current 29.0 differ by exactly 1.0, which counts as progress; 30.0
     * and 29.5 do not.
     */
    static boolean villageTradeRequestMadeMeaningfulProgress(double previousClosestDistanceSq, double currentDistanceSq) {
        return previousClosestDistanceSq - currentDistanceSq >= VILLAGE_TRADE_PROGRESS_DISTANCE_DELTA_SQ;
    }

    /**
     * Checks every stored remote merchant session, using a snapshot copy of the sessions. The
     * player must be found, alive and in the class_1728 menu with the session's container id; the
     * villager must resolve, pass method_5805 and not be trading with someone else. Any failed
     * check clears the player's approval, and sessions that pass have their trading link and
     * proximity maintained each tick.
     */
    private void pruneRemoteMerchantValiditySessions(MinecraftServer server) {
        for (Map.Entry<UUID, RemoteMerchantValidityAccess.ServerRemoteMerchantSession> entry :
                RemoteMerchantValidityAccess.serverSessionsSnapshot().entrySet()) {
            UUID playerUuid = entry.getKey();
            RemoteMerchantValidityAccess.ServerRemoteMerchantSession session = entry.getValue();
            class_3222 player = server.method_3760().method_14602(playerUuid);
            if (player == null || player.method_14239() || !player.method_5805()) {
                RemoteMerchantValidityAccess.clearServerPlayer(playerUuid);
                continue;
            }
            if (!((Object) player.field_7512 instanceof class_1728 merchantMenu)
                    || merchantMenu.field_7763 != session.containerId()) {
                RemoteMerchantValidityAccess.clearServerPlayer(playerUuid);
                continue;
            }

            Optional<LiveVillagerSnapshot> snapshot = liveStateAdapter.resolve(server, session.villager());
            if (snapshot.isEmpty()) {
                RemoteMerchantValidityAccess.clearServerPlayer(playerUuid);
                continue;
            }
            class_1646 villager = snapshot.get().villager();
            if (!villager.method_5805()) {
                RemoteMerchantValidityAccess.clearServerPlayer(playerUuid);
                continue;
            }
            class_1657 tradingPlayer = villager.method_8257();
            if (tradingPlayer != null && tradingPlayer != player) {
                RemoteMerchantValidityAccess.clearServerPlayer(playerUuid);
                continue;
            }
            maintainRemoteVillageTradeSession(player, villager);
        }
    }

    private void maintainRemoteVillageTradeSession(class_3222 player, class_1646 villager) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(villager, "villager");
        // Rebinds the trading player through method_8259 only when it differs, then passes
        // proximity upkeep to TradingSessionProximityRuntime.
        if (villager.method_8257() != player) {
            villager.method_8259(player);
        }
        TradingSessionProximityRuntime.maintainTradingProximity(villager, player);
    }

    private long currentGameTick(MinecraftServer server) {
        // Floored at zero so tick arithmetic and record validation never see a negative tick.
        return Math.max(0L, server.method_3780());
    }

    /**
     * A fixed session allows exactly rerollsPerTick passes. A dynamic session always allows the
     * first reroll, stops at 4096, and otherwise continues while wall-clock time since the burst
     * began stays under the budget. For example, with an 18 ms budget and 12.5 ms elapsed, another
     * reroll is allowed.
     */
    private boolean canApplyAnotherSameTickReroll(
            MinecraftServer server,
            CycleSession session,
            int rerollsAppliedThisTick,
            long rerollBurstStartedNanos
    ) {
        Objects.requireNonNull(server, "server");
        Objects.requireNonNull(session, "session");
        if (!session.dynamicRerollsPerTick()) {
            return rerollsAppliedThisTick < session.rerollsPerTick();
        }
        if (rerollsAppliedThisTick <= 0) {
            return true;
        }
        if (rerollsAppliedThisTick >= MAX_DYNAMIC_REROLLS_PER_TICK) {
            return false;
        }

        double elapsedMillis = (System.nanoTime() - rerollBurstStartedNanos) / 1_000_000.0D;
        return elapsedMillis < dynamicRerollBudgetMillis(server);
    }

    /**
     * Recomputed on every check from the server's current average tick time, so a server that is
     * already slow gets the 1 ms minimum.
     */
    private double dynamicRerollBudgetMillis(MinecraftServer server) {
        double averageTickMillis = Math.max(0.0D, Minecraft12111Compat.averageTickMillis(server));
        double budgetMillis = TARGET_TICK_MILLIS
                - averageTickMillis
                - DYNAMIC_REROLL_TICK_HEADROOM_MILLIS;
        return Math.max(MIN_DYNAMIC_REROLL_BUDGET_MILLIS, budgetMillis);
    }

    private GameplayConfigModel gameplayConfig() {
        return VillagerOrdinanceConfigState.gameplay();
    }

    private boolean canRerollLiveOffers(class_1646 villager, GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        // Rerolls are allowed after trading only if config says so; otherwise only villagers that
        // have not started trading qualify.
        return gameplayConfig.trades().allowRerollsAfterTrading() || !villagerHasStartedTrading(villager);
    }

    /**
     * Counts as traded when method_19269 is positive, method_16925 is above 1, or any offer has a
     * positive method_8249 value.
     */
    private boolean villagerHasStartedTrading(class_1646 villager) {
        if (villager.method_19269() > 0 || villager.method_7231().method_16925() > 1) {
            return true;
        }
        for (class_1914 offer : villager.method_8264()) {
            if (offer.method_8249() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the live snapshot in a SnapshotFallback with an empty info state; only its target,
     * profession, tier and offers go into the stop request.
     */
    private CycleResult stopAutoCycleForTradedVillager(
            LiveVillagerSnapshot liveSnapshot,
            GameplayConfigModel gameplayConfig,
            long gameTick
    ) {
        return stopAutoCycleForTradedVillager(
                new SnapshotFallback(
                        liveSnapshot.target(),
                        liveSnapshot.professionId(),
                        liveSnapshot.highestUnlockedTier(),
                        liveSnapshot.previewedOffers(),
                        tradeViewStateFor(liveSnapshot, gameplayConfig),
                        poiDebugService.buildState(
                                liveSnapshot.poiDebugSnapshot(),
                                PoiDebugPolicy.fromGameplay(gameplayConfig)
                        ),
                        VillagerInfoState.empty(liveSnapshot.target()),
                        Optional.of(liveSnapshot)
                ),
                gameplayConfig,
                gameTick
        );
    }

    /**
     * Stops with SESSION_INVALIDATED and the traded-villager message, whatever the session's own
     * stop conditions are.
     */
    private CycleResult stopAutoCycleForTradedVillager(
            SnapshotFallback snapshotFallback,
            GameplayConfigModel gameplayConfig,
            long gameTick
    ) {
        return cycleSessionManager.stopWithReason(
                CycleStopRequest.create(
                        snapshotFallback.target(),
                        gameTick,
                        snapshotFallback.professionId(),
                        snapshotFallback.highestUnlockedTier(),
                        snapshotFallback.previewedOffers(),
                        gameplayConfig.trades().lockedTradeVisibilityAllowed()
                ),
                new CycleViewState.CycleStopState(
                        CycleViewState.CycleStopReason.SESSION_INVALIDATED,
                        AUTO_CYCLE_TRADED_VILLAGER_STOP_MESSAGE,
                        null
                ),
                AUTO_CYCLE_TRADED_VILLAGER_STOP_MESSAGE
        );
    }

    private void syncPersistentState(MinecraftServer server) {
        // Each call replaces all saved states at once with a new snapshot that includes the stored
        // conditions.
        VillagerPersistentSavedData.get(server).replaceStates(persistenceService.snapshotPersistentStates(storedConditions));
    }

    /**
     * Without a current condition tree, an empty progress is attached. Totals come from the stored
     * candidate or, when none exists, from scoring an empty offer list as a baseline. A live full
     * match sets the matched counts to the baseline totals, while the totals still come from the
     * candidate when there is one. For example, a candidate matching 2 of 3 fields reports 2/3
     * unless the live offers fully match.
     */
    private CycleViewState withNearestMatchProgress(
            CycleViewState cycleViewState,
            Optional<LiveVillagerSnapshot> liveSnapshot,
            GameplayConfigModel gameplayConfig
    ) {
        Objects.requireNonNull(cycleViewState, "cycleViewState");
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        boolean rollbackEnabled = gameplayConfig.autoCycle().nearestMatchRollbacksEnabled();
        Optional<ConditionNode> conditionTree = currentConditionTree(cycleViewState.villager().villagerUuid());
        if (conditionTree.isEmpty()) {
            return copyCycleViewState(cycleViewState, CycleViewState.NearestMatchProgress.empty(rollbackEnabled));
        }

        ConditionEvaluator.OfferCollectionScore baselineScore = conditionEvaluator.scoreOfferCollection(List.of(), conditionTree.get());
        Optional<NearestMatchRollbackManager.NearestMatchCandidate> candidate =
                nearestMatchRollbackManager.candidateFor(cycleViewState.villager().villagerUuid(), conditionTree.get());
        boolean liveFullMatch = liveSnapshot
                .map(snapshot -> conditionEvaluator.matchOfferCollection(snapshot.previewedOffers(), conditionTree.get()).isPresent())
                .orElse(false);

        double matchedScore = liveFullMatch
                ? baselineScore.totalScore()
                : candidate.map(NearestMatchRollbackManager.NearestMatchCandidate::matchedScore).orElse(0.0D);
        double totalScore = candidate.map(NearestMatchRollbackManager.NearestMatchCandidate::totalScore)
                .orElse(baselineScore.totalScore());
        int matchedFields = liveFullMatch
                ? baselineScore.totalFieldCount()
                : candidate.map(NearestMatchRollbackManager.NearestMatchCandidate::matchedFieldCount).orElse(0);
        int totalFields = candidate.map(NearestMatchRollbackManager.NearestMatchCandidate::totalFieldCount)
                .orElse(baselineScore.totalFieldCount());
        int matchedConditions = liveFullMatch
                ? baselineScore.totalConditionCount()
                : candidate.map(NearestMatchRollbackManager.NearestMatchCandidate::matchedConditionCount).orElse(0);
        int totalConditions = candidate.map(NearestMatchRollbackManager.NearestMatchCandidate::totalConditionCount)
                .orElse(baselineScore.totalConditionCount());
        boolean candidateStored = candidate.filter(NearestMatchRollbackManager.NearestMatchCandidate::hasAnyMatchedFields).isPresent();
        // Requires rollbacks on, a candidate with matched fields that applies to the live
        // snapshot, and a villager that may still be rerolled; with no live snapshot it is false.
        boolean rollbackAvailable = rollbackEnabled && candidate
                .filter(NearestMatchRollbackManager.NearestMatchCandidate::hasAnyMatchedFields)
                .flatMap(foundCandidate -> liveSnapshot
                        .filter(foundCandidate::appliesTo)
                        .filter(snapshot -> canRerollLiveOffers(snapshot.villager(), gameplayConfig))
                        .map(snapshot -> foundCandidate))
                .isPresent();

        return copyCycleViewState(
                cycleViewState,
                new CycleViewState.NearestMatchProgress(
                        rollbackEnabled,
                        candidateStored,
                        rollbackAvailable,
                        matchedScore,
                        totalScore,
                        matchedFields,
                        totalFields,
                        matchedConditions,
                        totalConditions
                )
        );
    }

    private CycleViewState copyCycleViewState(
            CycleViewState cycleViewState,
            CycleViewState.NearestMatchProgress nearestMatchProgress
    ) {
        return new CycleViewState(
                cycleViewState.villager(),
                cycleViewState.active(),
                cycleViewState.rerollsUsed(),
                cycleViewState.elapsedTicks(),
                cycleViewState.tickDelay(),
                cycleViewState.dynamicRerollsPerTick(),
                cycleViewState.rerollsPerTick(),
                cycleViewState.maxRerolls(),
                cycleViewState.maxDurationTicks(),
                cycleViewState.status(),
                cycleViewState.tradeViewSyncDeferred(),
                cycleViewState.lastStop(),
                nearestMatchProgress
        );
    }

    private CycleViewState withTradeViewSyncDeferred(CycleViewState cycleViewState, boolean tradeViewSyncDeferred) {
        Objects.requireNonNull(cycleViewState, "cycleViewState");
        // Returns the same instance when the flag already matches, avoiding a copy on most sends.
        if (cycleViewState.tradeViewSyncDeferred() == tradeViewSyncDeferred) {
            return cycleViewState;
        }
        return new CycleViewState(
                cycleViewState.villager(),
                cycleViewState.active(),
                cycleViewState.rerollsUsed(),
                cycleViewState.elapsedTicks(),
                cycleViewState.tickDelay(),
                cycleViewState.dynamicRerollsPerTick(),
                cycleViewState.rerollsPerTick(),
                cycleViewState.maxRerolls(),
                cycleViewState.maxDurationTicks(),
                cycleViewState.status(),
                tradeViewSyncDeferred,
                cycleViewState.lastStop(),
                cycleViewState.nearestMatch()
        );
    }

    /**
     * An active session's tree wins. Otherwise the stored payload is compiled, and an invalid
     * stored payload is logged and treated as having no tree.
     */
    private Optional<ConditionNode> currentConditionTree(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Optional<CycleSession> activeSession = cycleSessionManager.activeSessionFor(villagerUuid);
        if (activeSession.isPresent()) {
            return Optional.of(activeSession.get().conditionTree());
        }

        ConditionTreePayload payload = storedConditions.get(villagerUuid);
        if (payload == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(conditionEvaluator.compile(payload));
        } catch (RuntimeException exception) {
            VillagerOrdinance.LOGGER.warn("Stored condition tree for villager {} is invalid", villagerUuid, exception);
            return Optional.empty();
        }
    }

    /**
     * Requires a tier of at least 1; in tick the thrown exception is caught by the reroll loop and
     * ends that session's burst.
     */
    private int requiredMaxPreviewTier(ConditionNode conditionTree, int highestUnlockedTier) {
        Objects.requireNonNull(conditionTree, "conditionTree");
        if (highestUnlockedTier < 1) {
            throw new IllegalArgumentException("highestUnlockedTier must be >= 1");
        }
        return conditionPreviewDepthPlanner.requiredMaxPreviewTier(conditionTree, highestUnlockedTier, MAX_PREVIEWED_TIER);
    }

    private boolean considerNearestMatchCandidate(
            LiveVillagerSnapshot liveSnapshot,
            ConditionNode conditionTree,
            GameplayConfigModel gameplayConfig
    ) {
        return considerNearestMatchCandidate(
                liveSnapshot,
                conditionTree,
                ConditionTreeCodec.serialize(conditionTree),
                gameplayConfig
        );
    }

    /**
     * Returns true only when the candidate improved and both updateNearestMatchTradesWhileCycling
     * and syncTradeViewOnlyOnStop are on, which is the case where tick must force a trade-view
     * packet despite deferred sync. The completed preview deck is passed as a Supplier, so it is
     * built only if the manager invokes it.
     */
    private boolean considerNearestMatchCandidate(
            LiveVillagerSnapshot liveSnapshot,
            ConditionNode conditionTree,
            String conditionTreeKey,
            GameplayConfigModel gameplayConfig
    ) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        Objects.requireNonNull(conditionTree, "conditionTree");
        Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        if (!gameplayConfig.autoCycle().nearestMatchRollbacksEnabled()) {
            return false;
        }
        boolean improved = nearestMatchRollbackManager.consider(
                liveSnapshot,
                conditionTreeKey,
                conditionTree,
                () -> liveStateAdapter.snapshotCompletedPreviewDeck(liveSnapshot)
        );
        return improved
                && gameplayConfig.autoCycle().updateNearestMatchTradesWhileCycling()
                && gameplayConfig.autoCycle().syncTradeViewOnlyOnStop();
    }

    /**
     * Replaces the fallback only when the projected trade view differs from the one it already
     * carries; without a live snapshot the fallback is returned unchanged.
     */
    private SnapshotFallback maybeProjectNearestMatchTradeViewDuringAutoCycle(
            SnapshotFallback snapshotFallback,
            ConditionNode conditionTree,
            String conditionTreeKey,
            GameplayConfigModel gameplayConfig,
            class_3222 viewer
    ) {
        Objects.requireNonNull(snapshotFallback, "snapshotFallback");
        Objects.requireNonNull(conditionTree, "conditionTree");
        Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");

        return snapshotFallback.liveSnapshot()
                .map(liveSnapshot -> maybeProjectNearestMatchTradeViewDuringAutoCycle(
                        liveSnapshot,
                        conditionTree,
                        conditionTreeKey,
                        gameplayConfig,
                        viewer
                ))
                .filter(projectedTradeViewState -> !projectedTradeViewState.equals(snapshotFallback.tradeViewState()))
                .map(projectedTradeViewState -> new SnapshotFallback(
                        snapshotFallback.target(),
                        snapshotFallback.professionId(),
                        snapshotFallback.highestUnlockedTier(),
                        snapshotFallback.previewedOffers(),
                        projectedTradeViewState,
                        snapshotFallback.poiDebugState(),
                        snapshotFallback.villagerInfoState(),
                        snapshotFallback.liveSnapshot()
                ))
                .orElse(snapshotFallback);
    }

    /**
     * A result from completeFullPreview that is a different instance leads to a rebuilt fallback;
     * the same instance keeps the existing one.
     */
    private SnapshotFallback maybeCompleteFullPreviewOnStop(
            SnapshotFallback snapshotFallback,
            class_3222 viewer,
            GameplayConfigModel gameplayConfig
    ) {
        Objects.requireNonNull(snapshotFallback, "snapshotFallback");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");

        return snapshotFallback.liveSnapshot()
                .map(liveStateAdapter::completeFullPreview)
                .filter(completedSnapshot -> completedSnapshot != snapshotFallback.liveSnapshot().orElseThrow())
                .map(completedSnapshot -> snapshotFallback(completedSnapshot, viewer, gameplayConfig))
                .orElse(snapshotFallback);
    }

    private SnapshotFallback promoteFullMatchAsNearestCandidate(
            SnapshotFallback snapshotFallback,
            ConditionNode conditionTree,
            GameplayConfigModel gameplayConfig,
            class_3222 viewer
    ) {
        return promoteFullMatchAsNearestCandidate(
                snapshotFallback,
                conditionTree,
                ConditionTreeCodec.serialize(conditionTree),
                gameplayConfig,
                viewer
        );
    }

    private SnapshotFallback promoteFullMatchAsNearestCandidate(
            SnapshotFallback snapshotFallback,
            ConditionNode conditionTree,
            String conditionTreeKey,
            GameplayConfigModel gameplayConfig,
            class_3222 viewer
    ) {
        return snapshotFallback.liveSnapshot()
                .map(liveSnapshot -> promoteFullMatchAsNearestCandidate(
                        liveSnapshot,
                        conditionTree,
                        conditionTreeKey,
                        gameplayConfig
                ))
                .filter(promotedSnapshot -> promotedSnapshot != snapshotFallback.liveSnapshot().orElseThrow())
                .map(promotedSnapshot -> snapshotFallback(promotedSnapshot, viewer, gameplayConfig))
                .orElse(snapshotFallback);
    }

    private LiveVillagerSnapshot promoteFullMatchAsNearestCandidate(
            LiveVillagerSnapshot liveSnapshot,
            ConditionNode conditionTree,
            GameplayConfigModel gameplayConfig
    ) {
        return promoteFullMatchAsNearestCandidate(liveSnapshot, conditionTree, ConditionTreeCodec.serialize(conditionTree), gameplayConfig);
    }

    /**
     * Acts only with rollbacks enabled and a full match. forceStore then stores the candidate
     * whatever its score, and if the villager's current offers or preview deck differ from what
     * was stored, the stored state is restored so the villager shows exactly the matched
     * candidate.
     */
    private LiveVillagerSnapshot promoteFullMatchAsNearestCandidate(
            LiveVillagerSnapshot liveSnapshot,
            ConditionNode conditionTree,
            String conditionTreeKey,
            GameplayConfigModel gameplayConfig
    ) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        Objects.requireNonNull(conditionTree, "conditionTree");
        Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        if (!gameplayConfig.autoCycle().nearestMatchRollbacksEnabled()) {
            return liveSnapshot;
        }
        if (conditionEvaluator.matchOfferCollection(liveSnapshot.previewedOffers(), conditionTree).isEmpty()) {
            return liveSnapshot;
        }

        nearestMatchRollbackManager.forceStore(
                liveSnapshot,
                conditionTreeKey,
                conditionTree,
                () -> liveStateAdapter.snapshotCompletedPreviewDeck(liveSnapshot)
        );
        return nearestMatchRollbackManager
                .candidateFor(liveSnapshot.target().villagerUuid(), conditionTreeKey)
                .filter(NearestMatchRollbackManager.NearestMatchCandidate::hasAnyMatchedFields)
                .filter(candidate -> candidate.appliesTo(liveSnapshot))
                .filter(candidate -> !matchesCurrentRollbackCandidateState(liveSnapshot, candidate))
                .map(candidate -> applyNearestMatchRollback(liveSnapshot, candidate))
                .orElse(liveSnapshot);
    }

    private SnapshotFallback maybeProjectNearestMatchTradeViewDuringAutoCycle(
            SnapshotFallback snapshotFallback,
            ConditionNode conditionTree,
            GameplayConfigModel gameplayConfig,
            class_3222 viewer
    ) {
        return maybeProjectNearestMatchTradeViewDuringAutoCycle(
                snapshotFallback,
                conditionTree,
                ConditionTreeCodec.serialize(conditionTree),
                gameplayConfig,
                viewer
        );
    }

    /**
     * With rollbacks or live updates turned off, this is the plain live view. Otherwise the stored
     * candidate's projected view is used when one applies, falling back to the live view.
     */
    private TradeViewState maybeProjectNearestMatchTradeViewDuringAutoCycle(
            LiveVillagerSnapshot liveSnapshot,
            ConditionNode conditionTree,
            String conditionTreeKey,
            GameplayConfigModel gameplayConfig,
            class_3222 viewer
    ) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        Objects.requireNonNull(conditionTree, "conditionTree");
        Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        ActionAvailability actionAvailability = actionAvailability(viewer, liveSnapshot.villager(), gameplayConfig);
        if (!gameplayConfig.autoCycle().nearestMatchRollbacksEnabled()
                || !gameplayConfig.autoCycle().updateNearestMatchTradesWhileCycling()) {
            return tradeViewStateFor(liveSnapshot, actionAvailability, gameplayConfig);
        }
        return nearestMatchRollbackManager
                .candidateFor(liveSnapshot.target().villagerUuid(), conditionTreeKey)
                .filter(NearestMatchRollbackManager.NearestMatchCandidate::hasAnyMatchedFields)
                .filter(candidate -> candidate.appliesTo(liveSnapshot))
                .flatMap(candidate -> projectedTradeViewStateForNearestMatchCandidate(liveSnapshot, candidate, viewer, gameplayConfig))
                .orElseGet(() -> tradeViewStateFor(liveSnapshot, actionAvailability, gameplayConfig));
    }

    private TradeViewState maybeProjectNearestMatchTradeViewDuringAutoCycle(
            LiveVillagerSnapshot liveSnapshot,
            ConditionNode conditionTree,
            GameplayConfigModel gameplayConfig,
            class_3222 viewer
    ) {
        return maybeProjectNearestMatchTradeViewDuringAutoCycle(
                liveSnapshot,
                conditionTree,
                ConditionTreeCodec.serialize(conditionTree),
                gameplayConfig,
                viewer
        );
    }

    /**
     * Builds the view from the projected cache, computing the management and pickup flags directly
     * for this viewer.
     */
    private Optional<TradeViewState> projectedTradeViewStateForNearestMatchCandidate(
            LiveVillagerSnapshot liveSnapshot,
            NearestMatchRollbackManager.NearestMatchCandidate candidate,
            class_3222 viewer,
            GameplayConfigModel gameplayConfig
    ) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        Objects.requireNonNull(candidate, "candidate");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        return projectedPreviewCacheForNearestMatchCandidate(liveSnapshot, candidate)
                .map(projectedCache -> tradeViewSyncService.buildTradeViewState(
                        liveSnapshot.target(),
                        projectedCache.visibleOffers(),
                        gameplayConfig.trades().lockedTradeVisibilityAllowed(),
                        villagerManagementActionEnabled(viewer, liveSnapshot.villager()),
                        pickupActionEnabled(viewer, liveSnapshot.villager(), gameplayConfig),
                        Optional.of(projectedCache)
                ));
    }

    /**
     * Uses the candidate's preview deck when present; otherwise its visible offer tags are
     * resolved against the live offers, and an empty result means no projection.
     */
    private Optional<LockedTradeCache> projectedPreviewCacheForNearestMatchCandidate(
            LiveVillagerSnapshot liveSnapshot,
            NearestMatchRollbackManager.NearestMatchCandidate candidate
    ) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        Objects.requireNonNull(candidate, "candidate");
        if (candidate.previewDeck() != null) {
            return Optional.of(LockedTradeCache.create(
                    liveSnapshot.target().villagerUuid(),
                    candidate.professionId(),
                    candidate.highestUnlockedTier(),
                    NearestMatchTradeProjection.previewedOffersFromPersistentPreviewDeck(
                            candidate.previewDeck(),
                            candidate.highestUnlockedTier()
                    )
            ));
        }
        List<OfferSnapshot> visibleOffers = NearestMatchTradeProjection
                .visibleOfferSnapshotsFromTags(candidate.visibleOfferTags(), liveSnapshot.visibleOffers());
        if (visibleOffers.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(LockedTradeCache.create(
                liveSnapshot.target().villagerUuid(),
                candidate.professionId(),
                candidate.highestUnlockedTier(),
                visibleOffers
        ));
    }

    /**
     * Both the serialized current offers and the stored persistent preview deck must equal the
     * candidate's for this to return true.
     */
    private boolean matchesCurrentRollbackCandidateState(
            LiveVillagerSnapshot liveSnapshot,
            NearestMatchRollbackManager.NearestMatchCandidate candidate
    ) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        Objects.requireNonNull(candidate, "candidate");
        List<class_2487> currentVisibleOfferTags = liveSnapshot.villager().method_8264().stream()
                .map(Minecraft12111Compat::serializeMerchantOffer)
                .toList();
        if (!currentVisibleOfferTags.equals(candidate.visibleOfferTags())) {
            return false;
        }
        return Objects.equals(
                liveStateAdapter.snapshotPersistentPreview(liveSnapshot.target().villagerUuid()).orElse(null),
                candidate.previewDeck()
        );
    }

    /**
     * Returns empty unless rollbacks and automatic rollback on stop are enabled, the stop reason
     * allows it, a live snapshot exists, and the villager may still be rerolled. Only then is an
     * applicable candidate with matched fields restored.
     */
    private Optional<SnapshotFallback> maybeRollbackToNearestMatch(
            SnapshotFallback snapshotFallback,
            ConditionNode conditionTree,
            String conditionTreeKey,
            GameplayConfigModel gameplayConfig,
            CycleViewState.CycleStopState stopState,
            class_3222 viewer
    ) {
        Objects.requireNonNull(snapshotFallback, "snapshotFallback");
        Objects.requireNonNull(conditionTree, "conditionTree");
        Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        if (!gameplayConfig.autoCycle().nearestMatchRollbacksEnabled()) {
            return Optional.empty();
        }
        if (!gameplayConfig.autoCycle().autoRollbackToNearestMatchOnStop()
                || stopState == null
                || !shouldAutoRollbackToNearestMatchOnStop(stopState)
                || snapshotFallback.liveSnapshot().isEmpty()) {
            return Optional.empty();
        }

        LiveVillagerSnapshot liveSnapshot = snapshotFallback.liveSnapshot().get();
        if (!canRerollLiveOffers(liveSnapshot.villager(), gameplayConfig)) {
            return Optional.empty();
        }
        return nearestMatchRollbackManager
                .candidateFor(snapshotFallback.target().villagerUuid(), conditionTreeKey)
                .filter(NearestMatchRollbackManager.NearestMatchCandidate::hasAnyMatchedFields)
                .filter(candidate -> candidate.appliesTo(liveSnapshot))
                .map(candidate -> applyNearestMatchRollback(liveSnapshot, candidate))
                .map(restoredSnapshot -> snapshotFallback(restoredSnapshot, viewer, gameplayConfig));
    }

    private Optional<SnapshotFallback> maybeRollbackToNearestMatch(
            SnapshotFallback snapshotFallback,
            ConditionNode conditionTree,
            GameplayConfigModel gameplayConfig,
            CycleViewState.CycleStopState stopState,
            class_3222 viewer
    ) {
        return maybeRollbackToNearestMatch(
                snapshotFallback,
                conditionTree,
                ConditionTreeCodec.serialize(conditionTree),
                gameplayConfig,
                stopState,
                viewer
        );
    }

    /**
     * Rebuilds the offer list from the candidate's stored tags and restores it together with the
     * candidate's preview deck through the adapter.
     */
    private LiveVillagerSnapshot applyNearestMatchRollback(
            LiveVillagerSnapshot liveSnapshot,
            NearestMatchRollbackManager.NearestMatchCandidate candidate
    ) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        Objects.requireNonNull(candidate, "candidate");
        return liveStateAdapter.restoreRollbackSnapshot(
                liveSnapshot.villager(),
                merchantOffersFromTags(candidate.visibleOfferTags()),
                candidate.previewDeck()
        );
    }

    private boolean isFullProfileMatchStop(CycleViewState.CycleStopReason reason) {
        return reason == CycleViewState.CycleStopReason.MATCHED_VISIBLE_OFFER
                || reason == CycleViewState.CycleStopReason.MATCHED_LOCKED_OFFER;
    }

    /**
     * GUI_CLOSED and the three matched reasons never trigger an automatic rollback; every other
     * reason does. MATCHED_HIDDEN_OFFER is excluded here and is also not a full-profile stop in
     * isFullProfileMatchStop, so such a stop neither rolls back nor promotes.
     */
    static boolean shouldAutoRollbackToNearestMatchOnStop(CycleViewState.CycleStopState stopState) {
        if (stopState == null) {
            return false;
        }
        return switch (stopState.reason()) {
            case GUI_CLOSED,
                    MATCHED_VISIBLE_OFFER,
                    MATCHED_LOCKED_OFFER,
                    MATCHED_HIDDEN_OFFER -> false;
            default -> true;
        };
    }

    /**
     * Each tag is deserialized in order; a null tag throws before the list is returned.
     */
    private class_1916 merchantOffersFromTags(List<class_2487> offerTags) {
        Objects.requireNonNull(offerTags, "offerTags");
        class_1916 offers = new class_1916();
        for (class_2487 offerTag : offerTags) {
            offers.add(Minecraft12111Compat.deserializeMerchantOffer(Objects.requireNonNull(offerTag, "offerTag")));
        }
        return offers;
    }

    /**
     * The same owner-online test fills two arguments. The villager-alive argument is false when no
     * live snapshot exists, and otherwise needs method_5805 true and method_31481 false.
     */
    private CycleTickContext cycleTickContext(SnapshotFallback snapshotFallback, class_3222 owner, long gameTick) {
        GameplayConfigModel gameplayConfig = gameplayConfig();
        return CycleTickContext.create(
                snapshotFallback.target(),
                gameTick,
                snapshotFallback.professionId(),
                snapshotFallback.highestUnlockedTier(),
                snapshotFallback.previewedOffers(),
                gameplayConfig.trades().lockedTradeVisibilityAllowed(),
                owner != null && !owner.method_14239(),
                snapshotFallback.liveSnapshot().isPresent(),
                snapshotFallback.liveSnapshot()
                        .map(snapshot -> snapshot.villager().method_5805() && !snapshot.villager().method_31481())
                        .orElse(false),
                owner != null && !owner.method_14239()
        );
    }

    /**
     * Live variant: snapshot presence is passed as true, and the villager-alive test uses the same
     * two entity checks.
     */
    private CycleTickContext cycleTickContext(LiveVillagerSnapshot liveSnapshot, class_3222 owner, long gameTick) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        GameplayConfigModel gameplayConfig = gameplayConfig();
        boolean ownerConnected = owner != null && !owner.method_14239();
        return CycleTickContext.create(
                liveSnapshot.target(),
                gameTick,
                liveSnapshot.professionId(),
                liveSnapshot.highestUnlockedTier(),
                liveSnapshot.previewedOffers(),
                gameplayConfig.trades().lockedTradeVisibilityAllowed(),
                ownerConnected,
                true,
                liveSnapshot.villager().method_5805() && !liveSnapshot.villager().method_31481(),
                ownerConnected
        );
    }

    private static class_1799 removeVillagerInventoryStack(class_1646 villager, int slot) {
        return villager.method_35199().method_5441(slot);
    }

    /**
     * Saves the villager's persistent state and stored conditions into a new pickup item, then
     * clears all runtime state, puts the item in the class_1268.field_5808 hand slot, and ends
     * with method_31472 on the villager. It refuses, with a message, when pickup is disabled or
     * the player's method_6047 stack is not empty.
     */
    private boolean pickUpVillager(class_3222 player, class_1646 villager) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(villager, "villager");
        GameplayConfigModel gameplayConfig = gameplayConfig();
        if (!gameplayConfig.villagers().villagerPickupEnabled()) {
            player.method_7353(class_2561.method_43470("Villager pickup is disabled on this server."), true);
            return false;
        }
        if (!isPlayerEmptyHandedForPickup(player)) {
            player.method_7353(class_2561.method_43470("Villager pickup requires an empty main hand."), true);
            return false;
        }

        UUID villagerUuid = villager.method_5667();
        class_1799 pickupStack = new class_1799(VillagerOrdinanceItems.pickedVillager());
        // Captured before clearVillagerRuntimeState, which would otherwise erase the conditions
        // and caches being saved.
        VillagerPickupItemData pickupData = VillagerPickupItemData.capture(
                villager,
                persistenceService.snapshotPersistentState(
                        villagerUuid,
                        Optional.ofNullable(storedConditions.get(villagerUuid))
                )
        );
        pickupData.write(pickupStack);
        class_2561 pickupName = pickupData.displayName();
        villager.method_8259(null);
        if ((Object) player.field_7512 != player.field_7498) {
            player.method_7346();
        }
        clearVillagerRuntimeState(villagerUuid);
        player.method_6122(class_1268.field_5808, pickupStack);
        player.field_7498.method_7623();
        villager.method_31472();
        player.method_7353(class_2561.method_43470("Picked up ")
                .method_10852(pickupName.method_27661())
                .method_27693("."), true);
        return true;
    }

    /**
     * Same rule as the pickup flag in actionAvailability, evaluated on its own for the projected
     * trade view.
     */
    private boolean pickupActionEnabled(class_3222 viewer, class_1646 villager, GameplayConfigModel gameplayConfig) {
        return viewer != null
                && villagerManagementActionEnabled(viewer, villager)
                && gameplayConfig.villagers().villagerPickupEnabled()
                && isPlayerEmptyHandedForPickup(viewer);
    }

    private ActionAvailability actionAvailability(
            class_3222 viewer,
            class_1646 villager,
            GameplayConfigModel gameplayConfig
    ) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        // Management requires same level and interaction range. Empty-inventory and pickup each
        // build on management and add their own config flag, and pickup also needs an empty hand.
        boolean managementEnabled = villagerManagementActionEnabled(viewer, villager);
        boolean pickupEnabled = viewer != null
                && managementEnabled
                && gameplayConfig.villagers().villagerPickupEnabled()
                && isPlayerEmptyHandedForPickup(viewer);
        return new ActionAvailability(
                managementEnabled,
                managementEnabled && gameplayConfig.villagers().emptyInventoryButtonEnabled(),
                pickupEnabled
        );
    }

    private boolean villagerManagementActionEnabled(class_3222 viewer, class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        // A null viewer or one in another level is never allowed management actions.
        if (viewer == null || villager.method_37908() != viewer.method_37908()) {
            return false;
        }
        return playerWithinNormalEntityInteractionRange(viewer, villager);
    }

    /**
     * Squared distances up to 6.25 are allowed: 6.0 passes and 6.5 fails; a negative value throws.
     */
    static boolean villagerManagementActionAllowed(double distanceToPlayerSq) {
        if (distanceToPlayerSq < 0.0D) {
            throw new IllegalArgumentException("distanceToPlayerSq must be >= 0");
        }
        return distanceToPlayerSq <= VILLAGE_TRADE_INTERACTION_DISTANCE_SQ;
    }

    private boolean isPlayerEmptyHandedForPickup(class_3222 player) {
        return player.method_6047().method_7960();
    }

    private boolean playerWithinNormalEntityInteractionRange(class_3222 viewer, class_1646 villager) {
        if (PLAYER_ENTITY_INTERACTION_RANGE_CHECK != null) {
            try {
                // Invoked with an extra range of 0.0; a reflective failure is wrapped in
                // IllegalStateException rather than falling back.
                return Boolean.TRUE.equals(PLAYER_ENTITY_INTERACTION_RANGE_CHECK.invoke(viewer, villager, 0.0D));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Failed to evaluate vanilla entity interaction range", exception);
            }
        }
        return villagerManagementActionAllowed(villager.method_5858(viewer));
    }

    private static Method resolveOptionalPlayerMethod(String name, Class<?>... parameterTypes) {
        try {
            // Returns null when the method cannot be resolved, which switches range checks to the
            // fixed distance rule.
            return RuntimeReflectionResolver.resolveDeclaredMethod(class_1657.class, name, parameterTypes);
        } catch (IllegalStateException exception) {
            return null;
        }
    }

    private static void moveStackToPlayerInventory(class_3222 player, class_1799 stack) {
        player.method_31548().method_7398(stack);
    }

    private class_3218 serverLevel(class_1646 villager) {
        // Cast without a check; callers reach it only from handlers acting on server-side
        // entities.
        return (class_3218) villager.method_37908();
    }

    private record ClientViewPreferences(
            VillagerTarget villager,
            boolean overlayVisible,
            boolean infoVisible,
            boolean poiVisible,
            boolean inspectionActive,
            long lastUpdateTick
    ) {
        /**
         * Normalizes flags: with the overlay off, info and POI are forced off. A negative
         * lastUpdateTick throws; hidden() uses tick 0.
         */
        private ClientViewPreferences {
            Objects.requireNonNull(villager, "villager");
            if (!overlayVisible) {
                infoVisible = false;
                poiVisible = false;
            }
            if (lastUpdateTick < 0L) {
                throw new IllegalArgumentException("lastUpdateTick must be >= 0");
            }
        }

        static ClientViewPreferences normalized(
                VillagerTarget villager,
                boolean overlayVisible,
                boolean infoVisible,
                boolean poiVisible,
                boolean inspectionActive,
                long lastUpdateTick
        ) {
            return new ClientViewPreferences(villager, overlayVisible, infoVisible, poiVisible, inspectionActive, lastUpdateTick);
        }

        static ClientViewPreferences hidden(VillagerTarget villager) {
            return new ClientViewPreferences(villager, false, false, false, false, 0L);
        }

        boolean matches(VillagerTarget target) {
            // Matches on UUID only, so a villager that has moved still matches its stored
            // preferences.
            return villager.villagerUuid().equals(target.villagerUuid());
        }
    }

    /**
     * Common shape for the live and fallback paths; an empty liveSnapshot means the other fields
     * came from the locked-trade cache.
     */
    private record SnapshotFallback(
            VillagerTarget target,
            String professionId,
            int highestUnlockedTier,
            List<OfferSnapshot> previewedOffers,
            TradeViewState tradeViewState,
            PoiDebugState poiDebugState,
            VillagerInfoState villagerInfoState,
            Optional<LiveVillagerSnapshot> liveSnapshot
    ) {
    }

    private record ActionAvailability(
            boolean managementEnabled,
            boolean emptyInventoryEnabled,
            boolean pickupEnabled
    ) {
    }

    private record PendingVillageTradeRequest(
            VillagerTarget villager,
            int radius,
            double closestDistanceSq,
            long lastProgressTick
    ) {
        /**
         * radius must be at least 1 (queued radii are already clamped to at least 8),
         * closestDistanceSq at least 0, and lastProgressTick at least 0.
         */
        private PendingVillageTradeRequest {
            Objects.requireNonNull(villager, "villager");
            if (radius < 1) {
                throw new IllegalArgumentException("radius must be >= 1");
            }
            if (closestDistanceSq < 0.0D) {
                throw new IllegalArgumentException("closestDistanceSq must be >= 0");
            }
            if (lastProgressTick < 0L) {
                throw new IllegalArgumentException("lastProgressTick must be >= 0");
            }
        }

        static PendingVillageTradeRequest create(
                LiveVillagerSnapshot liveSnapshot,
                class_3222 player,
                int radius,
                long gameTick
        ) {
            // The distance at queue time becomes the baseline that later progress must beat by at
            // least 1.0.
            class_1646 villager = liveSnapshot.villager();
            return new PendingVillageTradeRequest(liveSnapshot.target(), radius, villager.method_5858(player), gameTick);
        }

        private PendingVillageTradeRequest withProgress(double closestDistanceSq, long gameTick) {
            return new PendingVillageTradeRequest(villager, radius, closestDistanceSq, gameTick);
        }
    }
}
