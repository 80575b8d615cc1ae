/*
 * Tracks loaded villagers on the server and applies the mod's trade rules by comparing each
 * villager's live offers and restock counters with a stored snapshot. Load, unload and
 * trade-executed hooks keep four maps keyed by villager UUID in step: snapshots, periodic-reroll
 * baselines, the last tick a trading player was seen, and villagers whose trade the hook already
 * handled. Each tick runs the same fixed sequence for every villager: trading-session upkeep,
 * reroll baseline, profession-change reset, trade detection, periodic reroll, instant level-ups,
 * forced restock, demand reset, and a fresh snapshot. It returns the villagers whose offers
 * changed. Private villager state is read, written and invoked through reflection that is resolved
 * once, when the class initializes.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import art.arcane.pepsied.villagerordinance.VillagerOrdinance;
import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;
import art.arcane.pepsied.villagerordinance.config.RestockDemandResetMode;
import art.arcane.pepsied.villagerordinance.config.ServerConfigModel;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;
import art.arcane.pepsied.villagerordinance.trade.infinite.InfiniteTradeResult;
import art.arcane.pepsied.villagerordinance.trade.infinite.InfiniteTradesPolicy;
import art.arcane.pepsied.villagerordinance.trade.infinite.InfiniteTradesService;
import art.arcane.pepsied.villagerordinance.trade.infinite.SuccessfulTradeRequest;
import art.arcane.pepsied.villagerordinance.trade.restock.ForcedRestockPolicy;
import art.arcane.pepsied.villagerordinance.trade.restock.ForcedRestockRequest;
import art.arcane.pepsied.villagerordinance.trade.restock.ForcedRestockResult;
import art.arcane.pepsied.villagerordinance.trade.restock.ForcedRestockService;
import art.arcane.pepsied.villagerordinance.trade.restock.VillagerTradeRuntimeState;
import art.arcane.pepsied.villagerordinance.trade.runtime.TradeOfferRuntimeState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3852;
import net.minecraft.class_4140;
import net.minecraft.class_4158;
import net.minecraft.class_4208;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

final class VillagerTradeHookRuntime {
    /**
     * Number of ticks after a trading player was last seen during which periodic rerolls stay
     * blocked. With a last presence at tick 1000, ticks 1000 to 1059 are blocked and tick 1060 is
     * the first one allowed.
     */
    static final long PERIODIC_REROLL_TRADING_GRACE_TICKS = 60L;

    /**
     * Returned by actingPlayerUuid when there is no current trading player and the last-traded
     * field does not hold a player.
     */
    private static final UUID UNKNOWN_PLAYER_UUID = new UUID(0L, 0L);

    /**
     * Private villager fields, looked up by name once during class initialization. The restock
     * counters feed tradeState, the last-traded player feeds actingPlayerUuid, and the timer and
     * flag are cleared after instant level-ups.
     */
    private static final Field LAST_RESTOCK_GAME_TIME = resolveVillagerField("lastRestockGameTime");
    private static final Field NUMBER_OF_RESTOCKS_TODAY = resolveVillagerField("numberOfRestocksToday");
    private static final Field LAST_TRADED_PLAYER = resolveVillagerField("lastTradedPlayer");
    private static final Field UPDATE_MERCHANT_TIMER = resolveVillagerField("updateMerchantTimer");
    private static final Field INCREASE_PROFESSION_LEVEL_ON_UPDATE =
            resolveVillagerField("increaseProfessionLevelOnUpdate");
    /**
     * Offer field that applyDemandReset rewrites directly.
     */
    private static final Field OFFER_DEMAND = resolveMerchantOfferField("demand");

    /**
     * Villager methods called reflectively. Every method except RESTOCK goes through
     * VillagerRuntimeCompat's invoker; the two resolved through it accept an optional server-level
     * parameter. RESTOCK is invoked directly with no arguments.
     */
    private static final Method SHOULD_RESTOCK =
            VillagerRuntimeCompat.resolveVillagerMethodWithOptionalServerLevel("shouldRestock");
    private static final Method ALLOWED_TO_RESTOCK = resolveVillagerMethod("allowedToRestock");
    private static final Method RESTOCK = resolveVillagerMethod("restock");
    private static final Method SHOULD_INCREASE_LEVEL = resolveVillagerMethod("shouldIncreaseLevel");
    private static final Method INCREASE_MERCHANT_CAREER =
            VillagerRuntimeCompat.resolveVillagerMethodWithOptionalServerLevel("increaseMerchantCareer");

    private final InfiniteTradesService infiniteTradesService;
    private final ForcedRestockService forcedRestockService;
    private final VillagerLiveTradeRegenerator liveTradeRegenerator;
    private final VillagerLiveStateAdapter liveStateAdapter;
    /**
     * Last snapshot for each villager. tick diffs the live villager against it, and the hooks
     * refresh it after editing offers so the next diff starts from the edited values. The
     * concurrent maps let tick remove entries while it iterates.
     */
    private final Map<UUID, TrackedTradeState> trackedVillagers = new ConcurrentHashMap<>();
    /**
     * Tick from which the periodic-reroll interval is measured. It is set on load, on each reroll,
     * and whenever a trading player arrives or leaves.
     */
    private final Map<UUID, Long> lastPeriodicRerollGameTicks = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastTradingPresenceGameTicks = new ConcurrentHashMap<>();
    /**
     * Villagers whose trade the trade-executed hook already normalized. tick consumes this flag
     * once, so the trade still counts toward instant level-ups even though the refreshed snapshot
     * no longer shows the use increase.
     */
    private final Set<UUID> pendingProcessedTrades = ConcurrentHashMap.newKeySet();

    VillagerTradeHookRuntime(
            InfiniteTradesService infiniteTradesService,
            ForcedRestockService forcedRestockService,
            VillagerLiveTradeRegenerator liveTradeRegenerator,
            VillagerLiveStateAdapter liveStateAdapter
    ) {
        this.infiniteTradesService = Objects.requireNonNull(infiniteTradesService, "infiniteTradesService");
        this.forcedRestockService = Objects.requireNonNull(forcedRestockService, "forcedRestockService");
        this.liveTradeRegenerator = Objects.requireNonNull(liveTradeRegenerator, "liveTradeRegenerator");
        this.liveStateAdapter = Objects.requireNonNull(liveStateAdapter, "liveStateAdapter");
    }

    void handleVillagerLoad(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        // This snapshot is the baseline for the first tick's diff, so uses already on offers at
        // load time are not counted as new trades.
        trackedVillagers.put(villager.method_5667(), snapshotState(villager));
        // Baselines use the server tick count, the clock tick(gameTick) compares them against;
        // it is clamped to 0 because the tick helpers reject negative values.
        long gameTick = Math.max(0L, villager.method_37908().method_8503().method_3780());
        lastPeriodicRerollGameTicks.put(villager.method_5667(), gameTick);
        // A villager that loads with a trading player already present starts inside the trading
        // grace window.
        if (villager.method_8257() != null) {
            lastTradingPresenceGameTicks.put(villager.method_5667(), gameTick);
        }
    }

    void handleVillagerUnload(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        // Drops every per-villager entry, so no map keeps a reference to the unloaded villager or
        // carries old state into a later load.
        trackedVillagers.remove(villager.method_5667());
        lastPeriodicRerollGameTicks.remove(villager.method_5667());
        lastTradingPresenceGameTicks.remove(villager.method_5667());
        pendingProcessedTrades.remove(villager.method_5667());
    }

    void handleVillagerTradeExecuted(class_1646 villager, class_1914 offer) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(offer, "offer");

        // The policy is rebuilt from the current gameplay config on every call, so config changes
        // take effect on the next trade.
        InfiniteTradesPolicy policy = InfiniteTradesPolicy.fromGameplay(VillagerOrdinanceConfigState.gameplay());
        if (!policy.enabled()) {
            return;
        }

        // The offer is matched by identity in the villager's current list. When it is missing, the
        // method returns before taking a snapshot, which leaves the use increase for tick to
        // detect.
        TradeOfferRuntimeState currentState = offerState(villager, offer).orElse(null);
        if (currentState == null) {
            VillagerOrdinance.LOGGER.debug(
                    "Skipped infinite trade normalization for villager {} because the traded offer was no longer present",
                    villager.method_5667()
            );
            return;
        }

        // Uses the server tick count clamped to 0, the same clock that tick receives.
        InfiniteTradeResult result = infiniteTradesService.applySuccessfulTrade(
                new SuccessfulTradeRequest(
                        villagerTarget(villager),
                        actingPlayerUuid(villager),
                        professionId(villager),
                        currentState,
                        Math.max(0L, villager.method_37908().method_8503().method_3780())
                ),
                policy
        );
        if (result.offerStateChanged()) {
            liveTradeRegenerator.applyOfferRuntimeState(villager, result.offerState());
            VillagerOrdinance.LOGGER.debug(
                    "Normalized villager {} row {} immediately after a successful trade",
                    villager.method_5667(),
                    result.offerState().absoluteRowIndex()
            );
        }

        // Re-snapshotting hides this trade's use increase from the next tick's diff, which stops
        // it being applied twice. The pending flag still tells tick that a trade happened.
        trackedVillagers.put(villager.method_5667(), snapshotState(villager));
        pendingProcessedTrades.add(villager.method_5667());
        if (villager.method_8257() != null) {
            lastTradingPresenceGameTicks.put(villager.method_5667(), Math.max(0L, villager.method_37908().method_8503().method_3780()));
        }
    }

    /**
     * Restores every stock-exhausted offer through restoreUsable before a trading session opens.
     * Offers that are not exhausted are left untouched.
     */
    void normalizeOffersForTradingSession(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        InfiniteTradesPolicy policy = InfiniteTradesPolicy.fromGameplay(VillagerOrdinanceConfigState.gameplay());
        if (!policy.enabled()) {
            return;
        }

        boolean changed = false;
        for (TradeOfferRuntimeState offerState : offerStates(villager)) {
            if (!offerState.stockExhausted()) {
                continue;
            }

            liveTradeRegenerator.applyOfferRuntimeState(villager, offerState.restoreUsable());
            changed = true;
        }

        // The snapshot is refreshed only when a row was restored, so later use comparisons start
        // from the restored rows rather than the exhausted ones.
        if (changed) {
            trackedVillagers.put(villager.method_5667(), snapshotState(villager));
            VillagerOrdinance.LOGGER.debug(
                    "Normalized exhausted villager offers before opening a trading session for {}",
                    villager.method_5667()
            );
        }
    }

    /**
     * Rejects negative ticks. Returns each villager whose offers, level or offer count changed in
     * this pass, once each, in the order the snapshot map yields them, as an unmodifiable list.
     */
    List<class_1646> tick(long gameTick) {
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }

        // Config is read once per pass, so every villager in the pass is handled under the same
        // rules.
        GameplayConfigModel gameplayConfig = VillagerOrdinanceConfigState.gameplay();
        InfiniteTradesPolicy infiniteTradesPolicy = InfiniteTradesPolicy.fromGameplay(gameplayConfig);
        ForcedRestockPolicy forcedRestockPolicy = ForcedRestockPolicy.fromGameplay(gameplayConfig);
        LinkedHashMap<UUID, class_1646> changedVillagers = new LinkedHashMap<>();

        for (Map.Entry<UUID, TrackedTradeState> entry : trackedVillagers.entrySet()) {
            TrackedTradeState trackedState = entry.getValue();
            class_1646 villager = trackedState.villager();
            // Villagers no longer in a server world, dead or removed are dropped here. Because of
            // this, the server-level cast used by the job-site checks later in the pass always
            // holds.
            if (!(villager.method_37908() instanceof class_3218) || !villager.method_5805() || villager.method_31481()) {
                trackedVillagers.remove(entry.getKey());
                pendingProcessedTrades.remove(entry.getKey());
                continue;
            }

            boolean tradingPlayerPresent = villager.method_8257() != null;
            if (tradingPlayerPresent) {
                maintainActiveTradingSession(villager);
            }
            // A villager with no stored baseline is treated as having one at the current tick, so
            // its reroll interval starts now.
            long previousPeriodicRerollBaseline = lastPeriodicRerollGameTicks.getOrDefault(entry.getKey(), gameTick);
            long nextPeriodicRerollBaseline = periodicRerollBaselineForTradingState(
                    trackedState.tradingPlayerPresent(),
                    tradingPlayerPresent,
                    previousPeriodicRerollBaseline,
                    gameTick
            );
            // The map is written only when the baseline moved, which happens when trading presence
            // flipped since the last snapshot.
            if (nextPeriodicRerollBaseline != previousPeriodicRerollBaseline) {
                lastPeriodicRerollGameTicks.put(entry.getKey(), nextPeriodicRerollBaseline);
            }
            if (tradingPlayerPresent) {
                lastTradingPresenceGameTicks.put(entry.getKey(), gameTick);
            }

            // When the profession changed since the last snapshot, both services' per-villager
            // state is cleared before this tick's trades are applied under the new profession.
            String professionId = professionId(villager);
            if (!professionId.equals(trackedState.professionId())) {
                infiniteTradesService.resetVillager(villager.method_5667());
                forcedRestockService.reset(villager.method_5667());
            }

            SuccessfulTradeProcessing successfulTradeProcessing = processSuccessfulTrades(
                    villager,
                    professionId,
                    trackedState,
                    infiniteTradesPolicy,
                    pendingProcessedTrades.remove(entry.getKey()),
                    gameTick
            );
            boolean offersChanged = successfulTradeProcessing.offersChanged();
            // Every later step runs even if an earlier one changed offers, and any single change
            // marks the villager as changed.
            if (processPeriodicReroll(villager, trackedState, gameTick)) {
                offersChanged = true;
            }
            if (processSeamlessInstantLevelUps(
                    villager,
                    gameplayConfig.trades(),
                    successfulTradeProcessing.tradeOccurred()
            )) {
                offersChanged = true;
            }
            if (processForcedRestock(villager, professionId, forcedRestockPolicy, gameTick)) {
                offersChanged = true;
            }
            // The demand reset compares against the snapshot taken before this pass. A restock
            // made earlier in the pass, including a forced one, counts if it advanced the restock
            // tick or the daily count.
            if (processDemandResetAfterRestock(villager, trackedState, gameplayConfig.trades())) {
                offersChanged = true;
            }
            // A level rise is detected against the old snapshot. If the preview sync reports a
            // change, the villager is snapshotted again so the stored state includes it.
            TrackedTradeState updatedState = snapshotState(villager);
            if (updatedState.villagerLevel() > trackedState.villagerLevel()
                    && liveStateAdapter.synchronizeStoredPreviewAfterLevelUp(villager, trackedState.villagerLevel())) {
                offersChanged = true;
                updatedState = snapshotState(villager);
            }
            trackedVillagers.put(entry.getKey(), updatedState);
            // A villager is reported even without an explicit offer edit when its level or offer
            // count differs from the old snapshot.
            if (offersChanged || liveOfferLayoutChanged(trackedState, updatedState)) {
                changedVillagers.put(entry.getKey(), villager);
            }
        }

        return List.copyOf(changedVillagers.values());
    }

    /**
     * Empties all four maps. tick does nothing more until the hooks add villagers again.
     */
    void clear() {
        trackedVillagers.clear();
        lastPeriodicRerollGameTicks.clear();
        lastTradingPresenceGameTicks.clear();
        pendingProcessedTrades.clear();
    }

    /**
     * Rereads the trading player rather than relying on the caller's flag, and returns when there
     * is none.
     */
    private void maintainActiveTradingSession(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        class_1657 tradingPlayer = villager.method_8257();
        if (tradingPlayer == null) {
            return;
        }

        TradingSessionProximityRuntime.maintainTradingProximity(villager, tradingPlayer);
    }

    /**
     * Detects trades by comparing each row's use count with the snapshot row at the same index. A
     * row going from 3 uses to 4 counts as a trade and is passed to the infinite-trades service.
     * Rows with equal or lower uses, or with no snapshot row at that index, are skipped.
     * tradeOccurred starts from tradeAlreadyProcessed, so a trade the hook already handled still
     * counts.
     */
    private SuccessfulTradeProcessing processSuccessfulTrades(
            class_1646 villager,
            String professionId,
            TrackedTradeState trackedState,
            InfiniteTradesPolicy policy,
            boolean tradeAlreadyProcessed,
            long gameTick
    ) {
        List<TradeOfferRuntimeState> currentStates = offerStates(villager);
        // A villager with no offers reports no change but keeps the pending-trade flag.
        if (currentStates.isEmpty()) {
            return new SuccessfulTradeProcessing(false, tradeAlreadyProcessed);
        }

        boolean offersChanged = false;
        boolean tradeOccurred = tradeAlreadyProcessed;
        for (TradeOfferRuntimeState currentState : currentStates) {
            TradeOfferRuntimeState previousState = trackedState.offerState(currentState.absoluteRowIndex()).orElse(null);
            if (previousState == null || currentState.uses() <= previousState.uses()) {
                continue;
            }

            tradeOccurred = true;
            InfiniteTradeResult result = infiniteTradesService.applySuccessfulTrade(
                    new SuccessfulTradeRequest(
                            villagerTarget(villager),
                            actingPlayerUuid(villager),
                            professionId,
                            currentState,
                            gameTick
                    ),
                    policy
            );

            if (!result.offerStateChanged()) {
                continue;
            }

            liveTradeRegenerator.applyOfferRuntimeState(villager, result.offerState());
            offersChanged = true;
            VillagerOrdinance.LOGGER.debug(
                    "Applied infinite trades to villager {} row {} after successful trade",
                    villager.method_5667(),
                    result.offerState().absoluteRowIndex()
            );
        }

        return new SuccessfulTradeProcessing(offersChanged, tradeOccurred);
    }

    /**
     * Applies the gates in order: config enabled, no recent trading presence, eligible, due. It
     * returns true only when a reroll ran, and the reroll also restarts the interval from the
     * current tick.
     */
    private boolean processPeriodicReroll(class_1646 villager, TrackedTradeState trackedState, long gameTick) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(trackedState, "trackedState");
        ServerConfigModel serverConfig = VillagerOrdinanceConfigState.server();
        if (!serverConfig.periodicRerollsEnabled()) {
            return false;
        }
        if (periodicRerollBlockedByRecentTradingPresence(
                villager.method_8257() != null,
                lastTradingPresenceGameTicks.get(villager.method_5667()),
                gameTick
        )) {
            return false;
        }
        if (!periodicRerollEligible(villager, serverConfig)) {
            return false;
        }
        if (!periodicRerollDue(villager, trackedState, serverConfig, gameTick)) {
            return false;
        }

        liveTradeRegenerator.reroll(villager);
        lastPeriodicRerollGameTicks.put(villager.method_5667(), gameTick);
        VillagerOrdinance.LOGGER.debug("Applied periodic trade reroll to villager {}", villager.method_5667());
        return true;
    }

    /**
     * Blocks while a trading player is present and for the grace window after one was last seen. A
     * null last-presence means no player was recorded, so it does not block.
     */
    static boolean periodicRerollBlockedByRecentTradingPresence(
            boolean tradingPlayerPresent,
            Long lastTradingPresenceGameTick,
            long gameTick
    ) {
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }
        if (tradingPlayerPresent) {
            return true;
        }
        if (lastTradingPresenceGameTick == null) {
            return false;
        }
        if (lastTradingPresenceGameTick < 0L) {
            throw new IllegalArgumentException("lastTradingPresenceGameTick must be >= 0");
        }

        return gameTick - lastTradingPresenceGameTick < PERIODIC_REROLL_TRADING_GRACE_TICKS;
    }

    /**
     * Keeps the baseline while trading presence is unchanged and restarts it at the current tick
     * when a player arrives or leaves. For example, with baseline 500 and a player leaving at tick
     * 900, the baseline becomes 900, so a 2400-tick interval falls due at 3300 instead of 2900.
     */
    static long periodicRerollBaselineForTradingState(
            boolean previousTradingPlayerPresent,
            boolean tradingPlayerPresent,
            long previousBaselineGameTick,
            long gameTick
    ) {
        if (previousBaselineGameTick < 0L) {
            throw new IllegalArgumentException("previousBaselineGameTick must be >= 0");
        }
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }

        return previousTradingPlayerPresent == tradingPlayerPresent ? previousBaselineGameTick : gameTick;
    }

    private boolean processSeamlessInstantLevelUps(
            class_1646 villager,
            GameplayConfigModel.TradeRules tradeRules,
            boolean tradeOccurred
    ) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(tradeRules, "tradeRules");
        // Level-ups run only in a tick where a trade happened and only when the rule is enabled.
        if (!tradeRules.seamlessInstantLevelUpsEnabled() || !tradeOccurred) {
            return false;
        }

        boolean changed = false;
        // Caps the number of chained level-ups applied in a single tick.
        for (int safety = 0; invokeVillagerBoolean(villager, SHOULD_INCREASE_LEVEL) && safety < 5; safety++) {
            invokeIncreaseMerchantCareer(villager);
            changed = true;
        }

        // After any raise, the two delayed-update fields are cleared and the class_1293 instance
        // is applied. Prices and offers are then refreshed for the trading player.
        if (changed) {
            clearVanillaDelayedLevelUpState(villager);
            villager.method_6092(new class_1293(class_1294.field_5924, 200, 0));
            liveTradeRegenerator.refreshTradingPlayerPricesAndOffers(villager);
            VillagerOrdinance.LOGGER.debug(
                    "Applied seamless instant level-up to villager {} at level {}",
                    villager.method_5667(),
                    villager.method_7231().method_16925()
            );
        }
        return changed;
    }

    /**
     * A villager is not eligible while it is trading, when it has either of the two professions
     * compared here, or when its offer list is empty. Otherwise it is eligible if config allows
     * rerolls after trading or the villager shows no sign of having traded.
     */
    private boolean periodicRerollEligible(
            class_1646 villager,
            ServerConfigModel serverConfig
    ) {
        if (villager.method_8257() != null) {
            return false;
        }

        class_3852 profession = villager.method_7231().method_16924();
        if (profession == class_3852.field_17051 || profession == class_3852.field_17062) {
            return false;
        }
        if (villager.method_8264().isEmpty()) {
            return false;
        }
        return serverConfig.allowPeriodicRerollsAfterTrading() || !villagerHasStartedTrading(villager);
    }

    /**
     * With a non-positive interval, a reroll is due whenever the last-worked-at-POI memory tick is
     * newer than the snapshot's. With a positive interval, the villager also needs a matching job
     * site in its own dimension and a positive last-worked tick. For example, baseline 900 with
     * interval 2400 makes tick 3300 the first due tick.
     */
    private boolean periodicRerollDue(
            class_1646 villager,
            TrackedTradeState trackedState,
            ServerConfigModel serverConfig,
            long gameTick
    ) {
        int intervalTicks = serverConfig.periodicRerollIntervalTicks();
        if (intervalTicks <= 0) {
            return currentLastWorkedAtPoiGameTick(villager) > trackedState.lastWorkedAtPoiGameTick();
        }

        if (!hasValidJobSite(villager) || !workstationMatchesProfession(villager)) {
            return false;
        }
        if (currentLastWorkedAtPoiGameTick(villager) <= 0L) {
            return false;
        }

        long lastAppliedTick = lastPeriodicRerollGameTicks.getOrDefault(villager.method_5667(), gameTick);
        return gameTick - lastAppliedTick >= intervalTicks;
    }

    /**
     * Treated as having traded if method_19269 is above 0, the level is above 1, or any offer has
     * a positive method_8249 value.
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
     * Resets the two reflected fields named for the delayed merchant update, so the level already
     * raised here is not left queued.
     */
    private void clearVanillaDelayedLevelUpState(class_1646 villager) {
        writeIntField(villager, UPDATE_MERCHANT_TIMER, 0);
        writeBooleanField(villager, INCREASE_PROFESSION_LEVEL_ON_UPDATE, false);
    }

    /**
     * Does nothing unless some offer is exhausted. It then builds a request from the villager's
     * own restock checks, job-site checks, job-site memory presence and restock counters, and
     * ForcedRestockService decides. Only when an override is reported does it call the villager's
     * own restock and push the offers to the trading player.
     */
    private boolean processForcedRestock(
            class_1646 villager,
            String professionId,
            ForcedRestockPolicy policy,
            long gameTick
    ) {
        VillagerTradeRuntimeState tradeState = tradeState(villager);
        if (!tradeState.hasExhaustedOffers()) {
            return false;
        }

        ForcedRestockResult result = forcedRestockService.apply(
                new ForcedRestockRequest(
                        villagerTarget(villager),
                        actingPlayerUuid(villager),
                        professionId,
                        gameTick,
                        Math.max(0L, villager.method_37908().method_8532()),
                        invokeVillagerBoolean(villager, SHOULD_RESTOCK),
                        invokeVillagerBoolean(villager, ALLOWED_TO_RESTOCK),
                        hasValidJobSite(villager),
                        workstationMatchesProfession(villager),
                        villager.method_18868().method_18896(class_4140.field_18439),
                        tradeState
                ),
                policy
        );
        if (!result.overrideApplied()) {
            return false;
        }

        invokeRestock(villager);
        liveTradeRegenerator.syncTradingPlayerOffers(villager);
        VillagerOrdinance.LOGGER.debug("Applied forced restock override to villager {}", villager.method_5667());
        return true;
    }

    /**
     * The level is clamped to at least 1 to satisfy TrackedTradeState's invariant. The presence
     * flag is what the next tick's baseline check compares against.
     */
    private TrackedTradeState snapshotState(class_1646 villager) {
        return new TrackedTradeState(
                villager,
                professionId(villager),
                Math.max(1, villager.method_7231().method_16925()),
                tradeState(villager),
                currentLastWorkedAtPoiGameTick(villager),
                villager.method_8257() != null
        );
    }

    /**
     * Only level and offer count are compared, so a rewritten row that leaves the count unchanged
     * is not a layout change.
     */
    private boolean liveOfferLayoutChanged(TrackedTradeState previous, TrackedTradeState current) {
        Objects.requireNonNull(previous, "previous");
        Objects.requireNonNull(current, "current");
        return previous.villagerLevel() != current.villagerLevel()
                || previous.tradeState().offers().size() != current.tradeState().offers().size();
    }

    private VillagerTradeRuntimeState tradeState(class_1646 villager) {
        return VillagerTradeRuntimeState.create(
                offerStates(villager),
                readIntField(villager, NUMBER_OF_RESTOCKS_TODAY),
                readLongField(villager, LAST_RESTOCK_GAME_TIME)
        );
    }

    /**
     * Returns 0 when the memory is absent or empty, so a villager that never worked compares as
     * the earliest tick.
     */
    private long currentLastWorkedAtPoiGameTick(class_1646 villager) {
        return safeMemoryGameTick(
                villager.method_18868().method_18896(class_4140.field_19386),
                villager.method_18868().method_46873(class_4140.field_19386)
        );
    }

    static long safeMemoryGameTick(boolean memoryPresent, Optional<Long> memoryValue) {
        return memoryPresent ? memoryValue.orElse(0L) : 0L;
    }

    /**
     * The row index is the offer's position in the list. The first and third values are clamped to
     * at least 0 and the second to at least 1. The returned list is unmodifiable.
     */
    private List<TradeOfferRuntimeState> offerStates(class_1646 villager) {
        class_1916 offers = villager.method_8264();
        List<TradeOfferRuntimeState> runtimeStates = new ArrayList<>(offers.size());
        for (int absoluteRowIndex = 0; absoluteRowIndex < offers.size(); absoluteRowIndex++) {
            class_1914 offer = offers.get(absoluteRowIndex);
            runtimeStates.add(new TradeOfferRuntimeState(
                    absoluteRowIndex,
                    Math.max(0, offer.method_8249()),
                    Math.max(1, offer.method_8248()),
                    Math.max(0, offer.method_21725()),
                    offer.method_8255()
            ));
        }
        return List.copyOf(runtimeStates);
    }

    /**
     * Identity comparison, so an equal offer that is a different instance does not match and the
     * result is empty.
     */
    private Optional<TradeOfferRuntimeState> offerState(class_1646 villager, class_1914 targetOffer) {
        class_1916 offers = villager.method_8264();
        for (int absoluteRowIndex = 0; absoluteRowIndex < offers.size(); absoluteRowIndex++) {
            class_1914 currentOffer = offers.get(absoluteRowIndex);
            if (currentOffer == targetOffer) {
                return Optional.of(new TradeOfferRuntimeState(
                        absoluteRowIndex,
                        Math.max(0, currentOffer.method_8249()),
                        Math.max(1, currentOffer.method_8248()),
                        Math.max(0, currentOffer.method_21725()),
                        currentOffer.method_8255()
                ));
            }
        }
        return Optional.empty();
    }

    /**
     * Prefers the current trading player, then the reflected last-traded player, then
     * UNKNOWN_PLAYER_UUID.
     */
    private UUID actingPlayerUuid(class_1646 villager) {
        class_1657 tradingPlayer = villager.method_8257();
        if (tradingPlayer != null) {
            return tradingPlayer.method_5667();
        }

        Object lastTradedPlayer = readField(villager, LAST_TRADED_PLAYER);
        if (lastTradedPlayer instanceof class_1657 player) {
            return player.method_5667();
        }
        return UNKNOWN_PLAYER_UUID;
    }

    /**
     * Resets demand only when the rule is enabled and a restock advanced since the snapshot.
     * Offers are synced to the trading player only if some demand was actually rewritten.
     */
    private boolean processDemandResetAfterRestock(
            class_1646 villager,
            TrackedTradeState trackedState,
            GameplayConfigModel.TradeRules tradeRules
    ) {
        if (!tradeRules.resetDemandOnRestock()) {
            return false;
        }

        VillagerTradeRuntimeState currentTradeState = tradeState(villager);
        if (!restockAdvanced(trackedState.tradeState(), currentTradeState)) {
            return false;
        }

        boolean changed = applyDemandReset(villager, tradeRules.restockDemandResetMode());
        if (changed) {
            liveTradeRegenerator.syncTradingPlayerOffers(villager);
            VillagerOrdinance.LOGGER.debug(
                    "Applied {} demand reset to villager {} after restock",
                    tradeRules.restockDemandResetMode(),
                    villager.method_5667()
            );
        }
        return changed;
    }

    /**
     * Maps each offer's demand through the mode and writes back only values that differ, returning
     * whether any offer was written.
     */
    private boolean applyDemandReset(class_1646 villager, RestockDemandResetMode mode) {
        class_1916 offers = villager.method_8264();
        boolean changed = false;
        for (class_1914 offer : offers) {
            int currentDemand = offer.method_21725();
            int nextDemand = mode.apply(currentDemand);
            if (nextDemand == currentDemand) {
                continue;
            }

            writeIntField(offer, OFFER_DEMAND, nextDemand);
            changed = true;
        }
        return changed;
    }

    /**
     * For example, a last-restock tick moving from 12000 to 24000, or daily restocks moving from 1
     * to 2, counts as an advance.
     */
    private boolean restockAdvanced(VillagerTradeRuntimeState previous, VillagerTradeRuntimeState current) {
        return current.lastRestockGameTick() > previous.lastRestockGameTick()
                || current.dailyRestocksUsed() > previous.dailyRestocksUsed();
    }

    /**
     * A job site counts only if it is in the villager's own dimension and the level lookup through
     * method_19494 and method_19132 returns a value for its position.
     */
    private boolean hasValidJobSite(class_1646 villager) {
        Optional<class_4208> jobSite = villager.method_18868().method_18904(class_4140.field_18439);
        return jobSite
                .filter(globalPos -> sameDimension(villager, globalPos))
                .flatMap(globalPos -> serverLevel(villager).method_19494().method_19132(globalPos.comp_2208()))
                .isPresent();
    }

    /**
     * Performs the same lookup as hasValidJobSite, then tests the profession's comp_819 predicate
     * against the type it finds. No job site gives false.
     */
    private boolean workstationMatchesProfession(class_1646 villager) {
        Optional<class_4208> jobSite = villager.method_18868().method_18904(class_4140.field_18439);
        Optional<class_6880<class_4158>> jobSiteType = jobSite
                .filter(globalPos -> sameDimension(villager, globalPos))
                .flatMap(globalPos -> serverLevel(villager).method_19494().method_19132(globalPos.comp_2208()));
        return jobSiteType.map(type -> villager.method_7231().method_16924().comp_819().test(type)).orElse(false);
    }

    /**
     * Bundles the UUID, the method_5628 value, the dimension key string and the block coordinates
     * into the target the services receive.
     */
    private VillagerTarget villagerTarget(class_1646 villager) {
        class_2338 blockPos = villager.method_24515();
        return new VillagerTarget(
                villager.method_5667(),
                villager.method_5628(),
                new VillagerTarget.WorldPosition(
                        villager.method_37908().method_27983().method_29177().toString(),
                        blockPos.method_10263(),
                        blockPos.method_10264(),
                        blockPos.method_10260()
                )
        );
    }

    /**
     * Uses the registry key of the profession, or minecraft:unknown when the lookup returns null,
     * so the snapshot's non-null rule holds.
     */
    private String professionId(class_1646 villager) {
        return Objects.requireNonNullElse(
                class_7923.field_41195.method_10221(villager.method_7231().method_16924()),
                class_2960.method_12829("minecraft:unknown")
        ).toString();
    }

    private boolean sameDimension(class_1646 villager, class_4208 globalPos) {
        return villager.method_37908().method_27983().equals(globalPos.comp_2207());
    }

    /**
     * Unchecked cast. It is reached only from tick, after villagers outside server worlds have
     * been dropped.
     */
    private class_3218 serverLevel(class_1646 villager) {
        return (class_3218) villager.method_37908();
    }

    /**
     * Reflection failures become an IllegalStateException naming the method, so they surface as
     * unchecked errors in the middle of a tick.
     */
    private boolean invokeVillagerBoolean(class_1646 villager, Method method) {
        try {
            return (Boolean) VillagerRuntimeCompat.invokeVillagerMethod(villager, method);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to invoke Villager#" + method.getName(), exception);
        }
    }

    private void invokeRestock(class_1646 villager) {
        try {
            RESTOCK.invoke(villager);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to invoke Villager#restock", exception);
        }
    }

    private void invokeIncreaseMerchantCareer(class_1646 villager) {
        try {
            VillagerRuntimeCompat.invokeVillagerMethod(villager, INCREASE_MERCHANT_CAREER);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to invoke Villager#increaseMerchantCareer", exception);
        }
    }

    /**
     * Casting through Number lets the int and long readers accept whatever numeric type the field
     * holds.
     */
    private int readIntField(class_1646 villager, Field field) {
        return ((Number) readField(villager, field)).intValue();
    }

    private long readLongField(class_1646 villager, Field field) {
        return ((Number) readField(villager, field)).longValue();
    }

    private Object readField(class_1646 villager, Field field) {
        try {
            return field.get(villager);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to read Villager#" + field.getName(), exception);
        }
    }

    /**
     * Takes Object so it serves both villager fields and offer fields. The error message names the
     * declaring class.
     */
    private void writeIntField(Object target, Field field, int value) {
        try {
            field.setInt(target, value);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "Failed to write " + field.getDeclaringClass().getSimpleName() + "#" + field.getName(),
                    exception
            );
        }
    }

    private void writeBooleanField(Object target, Field field, boolean value) {
        try {
            field.setBoolean(target, value);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "Failed to write " + field.getDeclaringClass().getSimpleName() + "#" + field.getName(),
                    exception
            );
        }
    }

    private static Field resolveVillagerField(String name) {
        return RuntimeReflectionResolver.resolveDeclaredField(class_1646.class, name);
    }

    private static Field resolveMerchantOfferField(String name) {
        return RuntimeReflectionResolver.resolveDeclaredField(class_1914.class, name);
    }

    private static Method resolveVillagerMethod(String name, Class<?>... parameterTypes) {
        return RuntimeReflectionResolver.resolveDeclaredMethod(class_1646.class, name, parameterTypes);
    }

    /**
     * Immutable snapshot of one villager. The constructor rejects a level below 1 and a negative
     * last-worked tick.
     */
    private record TrackedTradeState(
            class_1646 villager,
            String professionId,
            int villagerLevel,
            VillagerTradeRuntimeState tradeState,
            long lastWorkedAtPoiGameTick,
            boolean tradingPlayerPresent
    ) {
        private TrackedTradeState {
            Objects.requireNonNull(villager, "villager");
            Objects.requireNonNull(professionId, "professionId");
            if (villagerLevel < 1) {
                throw new IllegalArgumentException("villagerLevel must be >= 1");
            }
            Objects.requireNonNull(tradeState, "tradeState");
            if (lastWorkedAtPoiGameTick < 0L) {
                throw new IllegalArgumentException("lastWorkedAtPoiGameTick must be >= 0");
            }
        }

        /**
         * Indexes outside the snapshot yield empty, so rows added since the snapshot are never
         * counted as trades.
         */
        private Optional<TradeOfferRuntimeState> offerState(int absoluteRowIndex) {
            if (absoluteRowIndex < 0 || absoluteRowIndex >= tradeState.offers().size()) {
                return Optional.empty();
            }

            return Optional.of(tradeState.offers().get(absoluteRowIndex));
        }
    }

    /**
     * offersChanged means rows were rewritten. tradeOccurred means a use increase or a
     * hook-handled trade, and it gates instant level-ups.
     */
    private record SuccessfulTradeProcessing(boolean offersChanged, boolean tradeOccurred) {
    }
}
