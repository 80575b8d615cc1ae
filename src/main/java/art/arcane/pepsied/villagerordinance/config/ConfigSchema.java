/*
 * Describes a settings screen as ordered root entries followed by named sections, and converts
 * between a config object of type C and a flat map of string draft values keyed by each entry's
 * key path. toDraftValues reads every entry's current value out of a config. applyDraft walks the
 * same flattened order, feeds each present draft string through its entry, and threads the
 * resulting config into the next entry. For ServerConfigModel configs, each step is filtered so
 * that only the extended server setting named by that step's key can change. contentHeight sizes
 * the same layout for display.
 */
package art.arcane.pepsied.villagerordinance.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Both lists are copied at construction and never change afterwards, so allEntries, toDraftValues
 * and applyDraft see the same entry order on every call.
 */
public final class ConfigSchema<C> {
    /**
     * These key paths must equal the keyPath strings reported by the matching entry specs, because
     * preserveServerExtendedSettings compares them with equals. If a string differs, that
     * setting's new value is never taken, so an edit to it is discarded on apply. Example: an
     * entry whose keyPath is "iron_golems.spawn_cooldown_ticks" matches
     * IRON_GOLEM_SPAWN_COOLDOWN_TICKS_KEY, and its edit survives.
     */
    private static final String ZOMBIE_VILLAGER_SPAWN_CHANCE_KEY = "zombie_spawns.zombie_villager_spawn_chance";
    private static final String ZOMBIE_VILLAGER_SPAWNER_SPAWNS_ENABLED_KEY = "zombie_spawns.zombie_villager_spawner_spawns_enabled";
    private static final String VILLAGERS_IMMUNE_TO_BERRY_BUSHES_KEY = "villager_actions.villagers_immune_to_berry_bushes";
    private static final String EMPTY_INVENTORY_BUTTON_ENABLED_KEY = "villager_actions.empty_inventory_button_enabled";
    private static final String VILLAGER_PICKUP_ENABLED_KEY = "villager_actions.villager_pickup_enabled";
    private static final String SHIFT_CLICK_VILLAGER_ACTION_KEY = "villager_actions.shift_click_villager_action";
    private static final String EXHAUSTED_WANDERING_TRADERS_SETTLE_KEY = "villager_actions.exhausted_wandering_traders_settle";
    private static final String TRADE_LOCATE_REQUESTS_ENABLED_KEY = "villager_actions.trade_locate_requests_enabled";
    private static final String TRADE_BROWSER_ENABLED_KEY = "trade_browser.enabled";
    private static final String TRADE_BROWSER_MAX_RANGE_BLOCKS_KEY = "trade_browser.trade_browser_max_range_blocks";
    private static final String LONG_RANGE_TRADING_DISABLED_KEY = "trade_browser.long_range_trading_disabled";
    private static final String LONG_RANGE_TRADING_PATHFIND_ENABLED_KEY = "trade_browser.long_range_trading_pathfind_enabled";
    private static final String LONG_RANGE_TRADING_STUCK_FALLBACK_ENABLED_KEY = "trade_browser.long_range_trading_stuck_fallback_enabled";
    private static final String PERIODIC_REROLLS_ENABLED_KEY = "periodic_rerolls.enabled";
    private static final String PERIODIC_REROLL_INTERVAL_TICKS_KEY = "periodic_rerolls.interval_ticks";
    private static final String ALLOW_PERIODIC_REROLLS_AFTER_TRADING_KEY = "periodic_rerolls.allow_after_trading";
    private static final String ZOMBIE_SIEGES_ENABLED_KEY = "zombie_sieges.enabled";
    private static final String ZOMBIE_SIEGE_NIGHT_CHANCE_PERCENT_KEY = "zombie_sieges.siege_night_chance_percent";
    private static final String IRON_GOLEM_SPAWNS_ENABLED_KEY = "iron_golems.spawns_enabled";
    private static final String IRON_GOLEM_SPAWN_COOLDOWN_TICKS_KEY = "iron_golems.spawn_cooldown_ticks";
    private static final String IRON_GOLEM_SPAWN_DETECTION_RANGE_BLOCKS_KEY = "iron_golems.spawn_detection_range_blocks";
    private static final String IRON_GOLEM_REQUIRE_RECENT_SLEEP_KEY = "iron_golems.require_recent_sleep";
    private static final String IRON_GOLEM_GOSSIP_SPAWN_ATTEMPT_INTERVAL_TICKS_KEY = "iron_golems.gossip_spawn_attempt_interval_ticks";
    private static final String IRON_GOLEM_PANIC_SPAWN_ATTEMPT_INTERVAL_TICKS_KEY = "iron_golems.panic_spawn_attempt_interval_ticks";
    private static final String IRON_GOLEM_GOSSIP_REQUIRED_VILLAGERS_KEY = "iron_golems.gossip_required_villagers";
    private static final String IRON_GOLEM_PANIC_REQUIRED_VILLAGERS_KEY = "iron_golems.panic_required_villagers";
    private static final String WANDERING_TRADER_VISIT_DELAY_TICKS_KEY = "wandering_trader_visits.visit_delay_ticks";
    private static final String WANDERING_TRADER_BASE_SPAWN_CHANCE_PERCENT_KEY = "wandering_trader_visits.base_spawn_chance_percent";
    private static final String WANDERING_TRADER_MAXIMUM_SPAWN_CHANCE_PERCENT_KEY = "wandering_trader_visits.maximum_spawn_chance_percent";
    private static final String WANDERING_TRADER_SPAWN_CHANCE_STEP_PERCENT_KEY = "wandering_trader_visits.spawn_chance_step_percent";
    private static final String WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE_KEY = "wandering_trader_visits.spawn_one_in_x_chance";
    private static final String PRESERVE_ZOMBIE_VILLAGER_BIOME_TYPE_ON_CURE_KEY = "zombie_cure.preserve_biome_type_on_cure";
    private static final String DYNAMIC_SUPERCHARGED_REROLLS_PER_TICK_KEY = "auto_cycle.dynamic_supercharged_rerolls_per_tick";
    private static final String NEAREST_MATCH_ROLLBACKS_ENABLED_KEY = "auto_cycle.nearest_match_rollbacks_enabled";
    private static final String AUTO_ROLLBACK_TO_NEAREST_MATCH_ON_STOP_KEY = "auto_cycle.auto_rollback_to_nearest_match_on_stop";
    private static final String UPDATE_NEAREST_MATCH_TRADES_WHILE_CYCLING_KEY = "auto_cycle.update_trades_to_nearest_match_while_cycling";
    private static final String SYNC_TRADE_VIEW_ONLY_ON_AUTO_CYCLE_STOP_KEY = "auto_cycle.sync_trade_view_only_on_stop";
    private static final String SEAMLESS_INSTANT_LEVEL_UPS_ENABLED_KEY = "trade_behavior.seamless_instant_level_ups_enabled";
    /**
     * Entries laid out before any section; in contentHeight they add rows but no section gap.
     */
    private final List<ConfigEntrySpec<C>> rootEntries;
    /**
     * Sections in display order; each one's entries follow the root entries in allEntries, section
     * by section.
     */
    private final List<ConfigSectionSpec<C>> sections;

    public ConfigSchema(List<ConfigEntrySpec<C>> rootEntries, List<ConfigSectionSpec<C>> sections) {
        // List.copyOf takes a snapshot and throws on null elements, so later changes to the
        // caller's lists never reach the schema and null entries or sections are rejected here.
        this.rootEntries = List.copyOf(Objects.requireNonNull(rootEntries, "rootEntries"));
        this.sections = List.copyOf(Objects.requireNonNull(sections, "sections"));
    }

    /**
     * Returns the unmodifiable copy made in the constructor, so callers cannot add or remove
     * entries through it.
     */
    public List<ConfigEntrySpec<C>> rootEntries() {
        return this.rootEntries;
    }

    /**
     * Unmodifiable, in the order given to the constructor.
     */
    public List<ConfigSectionSpec<C>> sections() {
        return this.sections;
    }

    /**
     * Flattens root entries first, then each section's entries in section order, keeping
     * duplicates. This order decides the map order in toDraftValues and the order in which edits
     * are applied in applyDraft. Example: 2 root entries and sections holding 3 and 0 entries give
     * a 5-element list. The list is rebuilt on each call.
     */
    public List<ConfigEntrySpec<C>> allEntries() {
        List<ConfigEntrySpec<C>> entries = new ArrayList<>(this.rootEntries);

        for (ConfigSectionSpec<C> section : this.sections) {
            entries.addAll(section.entries());
        }

        // Returned unmodifiable so callers cannot alter the flattened order.
        return List.copyOf(entries);
    }

    /**
     * Produces one draft string per key path from each entry's draftValue. The returned map is
     * mutable, so it can be edited and passed back to applyDraft.
     */
    public Map<String, String> toDraftValues(C config) {
        Objects.requireNonNull(config, "config");
        // LinkedHashMap iterates in allEntries order. If two entries share a key path, the later
        // entry's value overwrites the earlier one, but the key keeps its first position.
        Map<String, String> draftValues = new LinkedHashMap<>();

        for (ConfigEntrySpec<C> entry : this.allEntries()) {
            draftValues.put(entry.keyPath(), entry.draftValue(config));
        }

        return draftValues;
    }

    /**
     * Builds a config by applying, in allEntries order, every draft string whose key path is
     * present. Keys in draftValues that match no entry are ignored, and an empty map returns
     * baseConfig itself. An exception from applyRawValue escapes, and no partial result is
     * returned.
     */
    public C applyDraft(C baseConfig, Map<String, String> draftValues) {
        Objects.requireNonNull(baseConfig, "baseConfig");
        Objects.requireNonNull(draftValues, "draftValues");
        // Each iteration replaces config with the previous step's result, so later entries build
        // on earlier edits rather than on baseConfig.
        C config = baseConfig;

        for (ConfigEntrySpec<C> entry : this.allEntries()) {
            String rawValue = draftValues.get(entry.keyPath());

            // A missing key and a key mapped to null both leave the entry unchanged.
            if (rawValue == null) {
                continue;
            }

            // applyRawValue works from the current config. The wrapper then restores, from config,
            // every extended server setting except this entry's own. Among the settings listed in
            // preserveServerExtendedSettings, a single entry can therefore change only its own.
            config = preserveServerExtendedSettings(config, entry.applyRawValue(config, rawValue), entry.keyPath());
        }

        return config;
    }

    /**
     * Sums rowHeight for every root entry and, for each non-empty section, one sectionGap plus
     * rowHeight per entry. Example: rowHeight 20, sectionGap 10, 2 root entries and sections with
     * 3 and 0 entries give 40 + 10 + 60 = 110.
     */
    public int contentHeight(int rowHeight, int sectionGap) {
        int height = this.rootEntries.size() * rowHeight;

        for (ConfigSectionSpec<C> section : this.sections) {
            // An empty section adds neither rows nor a gap, so it takes no height.
            if (section.entries().isEmpty()) {
                continue;
            }

            height += sectionGap + section.entries().size() * rowHeight;
        }

        return height;
    }

    // Carries the extended server settings over from the previous config; only the setting named by keyPath takes the new value.
    @SuppressWarnings("unchecked")
    private C preserveServerExtendedSettings(C previousConfig, C nextConfig, String keyPath) {
        // Settings are merged only when both configs are ServerConfigModel; otherwise control
        // falls through and nextConfig is returned as is.
        if (previousConfig instanceof ServerConfigModel previousServer && nextConfig instanceof ServerConfigModel nextServer) {
            // Each ternary takes the value from nextServer only when keyPath names that setting,
            // and otherwise keeps previousServer's value. Example: for keyPath
            // "periodic_rerolls.interval_ticks", only periodicRerollIntervalTicks comes from
            // nextServer, and every other setting resolved here reverts to previousServer.
            boolean spawnerSpawnsEnabled = ZOMBIE_VILLAGER_SPAWNER_SPAWNS_ENABLED_KEY.equals(keyPath)
                    ? nextServer.zombieVillagerSpawnerSpawnsEnabled()
                    : previousServer.zombieVillagerSpawnerSpawnsEnabled();
            // The spawner flag and the spawn chance have separate keys but are written together by
            // withZombieSpawnSettings. Each is resolved on its own before that call, so editing
            // one leaves the other at its previous value.
            double spawnChance = ZOMBIE_VILLAGER_SPAWN_CHANCE_KEY.equals(keyPath)
                    ? nextServer.zombieVillagerSpawnChance()
                    : previousServer.zombieVillagerSpawnChance();
            boolean berryBushImmunity = VILLAGERS_IMMUNE_TO_BERRY_BUSHES_KEY.equals(keyPath)
                    ? nextServer.villagersImmuneToBerryBushes()
                    : previousServer.villagersImmuneToBerryBushes();
            boolean emptyInventoryButtonEnabled = EMPTY_INVENTORY_BUTTON_ENABLED_KEY.equals(keyPath)
                    ? nextServer.emptyInventoryButtonEnabled()
                    : previousServer.emptyInventoryButtonEnabled();
            boolean villagerPickupEnabled = VILLAGER_PICKUP_ENABLED_KEY.equals(keyPath)
                    ? nextServer.villagerPickupEnabled()
                    : previousServer.villagerPickupEnabled();
            ShiftClickVillagerActionMode shiftClickVillagerActionMode = SHIFT_CLICK_VILLAGER_ACTION_KEY.equals(keyPath)
                    ? nextServer.shiftClickVillagerActionMode()
                    : previousServer.shiftClickVillagerActionMode();
            boolean exhaustedWanderingTradersSettle = EXHAUSTED_WANDERING_TRADERS_SETTLE_KEY.equals(keyPath)
                    ? nextServer.exhaustedWanderingTradersSettle()
                    : previousServer.exhaustedWanderingTradersSettle();
            boolean tradeLocateRequestsEnabled = TRADE_LOCATE_REQUESTS_ENABLED_KEY.equals(keyPath)
                    ? nextServer.tradeLocateRequestsEnabled()
                    : previousServer.tradeLocateRequestsEnabled();
            boolean tradeBrowserEnabled = TRADE_BROWSER_ENABLED_KEY.equals(keyPath)
                    ? nextServer.tradeBrowserEnabled()
                    : previousServer.tradeBrowserEnabled();
            int tradeBrowserMaxRangeBlocks = TRADE_BROWSER_MAX_RANGE_BLOCKS_KEY.equals(keyPath)
                    ? nextServer.tradeBrowserMaxRangeBlocks()
                    : previousServer.tradeBrowserMaxRangeBlocks();
            boolean longRangeTradingDisabled = LONG_RANGE_TRADING_DISABLED_KEY.equals(keyPath)
                    ? nextServer.longRangeTradingDisabled()
                    : previousServer.longRangeTradingDisabled();
            boolean longRangeTradingPathfindEnabled = LONG_RANGE_TRADING_PATHFIND_ENABLED_KEY.equals(keyPath)
                    ? nextServer.longRangeTradingPathfindEnabled()
                    : previousServer.longRangeTradingPathfindEnabled();
            boolean longRangeTradingStuckFallbackEnabled = LONG_RANGE_TRADING_STUCK_FALLBACK_ENABLED_KEY.equals(keyPath)
                    ? nextServer.longRangeTradingStuckFallbackEnabled()
                    : previousServer.longRangeTradingStuckFallbackEnabled();
            boolean periodicRerollsEnabled = PERIODIC_REROLLS_ENABLED_KEY.equals(keyPath)
                    ? nextServer.periodicRerollsEnabled()
                    : previousServer.periodicRerollsEnabled();
            int periodicRerollIntervalTicks = PERIODIC_REROLL_INTERVAL_TICKS_KEY.equals(keyPath)
                    ? nextServer.periodicRerollIntervalTicks()
                    : previousServer.periodicRerollIntervalTicks();
            boolean allowPeriodicRerollsAfterTrading = ALLOW_PERIODIC_REROLLS_AFTER_TRADING_KEY.equals(keyPath)
                    ? nextServer.allowPeriodicRerollsAfterTrading()
                    : previousServer.allowPeriodicRerollsAfterTrading();
            boolean zombieSiegesEnabled = ZOMBIE_SIEGES_ENABLED_KEY.equals(keyPath)
                    ? nextServer.zombieSiegesEnabled()
                    : previousServer.zombieSiegesEnabled();
            int zombieSiegeNightChancePercent = ZOMBIE_SIEGE_NIGHT_CHANCE_PERCENT_KEY.equals(keyPath)
                    ? nextServer.zombieSiegeNightChancePercent()
                    : previousServer.zombieSiegeNightChancePercent();
            boolean ironGolemSpawnsEnabled = IRON_GOLEM_SPAWNS_ENABLED_KEY.equals(keyPath)
                    ? nextServer.ironGolemSpawnsEnabled()
                    : previousServer.ironGolemSpawnsEnabled();
            int ironGolemSpawnCooldownTicks = IRON_GOLEM_SPAWN_COOLDOWN_TICKS_KEY.equals(keyPath)
                    ? nextServer.ironGolemSpawnCooldownTicks()
                    : previousServer.ironGolemSpawnCooldownTicks();
            int ironGolemSpawnDetectionRangeBlocks = IRON_GOLEM_SPAWN_DETECTION_RANGE_BLOCKS_KEY.equals(keyPath)
                    ? nextServer.ironGolemSpawnDetectionRangeBlocks()
                    : previousServer.ironGolemSpawnDetectionRangeBlocks();
            boolean ironGolemRequireRecentSleep = IRON_GOLEM_REQUIRE_RECENT_SLEEP_KEY.equals(keyPath)
                    ? nextServer.ironGolemRequireRecentSleep()
                    : previousServer.ironGolemRequireRecentSleep();
            int ironGolemGossipSpawnAttemptIntervalTicks = IRON_GOLEM_GOSSIP_SPAWN_ATTEMPT_INTERVAL_TICKS_KEY.equals(keyPath)
                    ? nextServer.ironGolemGossipSpawnAttemptIntervalTicks()
                    : previousServer.ironGolemGossipSpawnAttemptIntervalTicks();
            int ironGolemPanicSpawnAttemptIntervalTicks = IRON_GOLEM_PANIC_SPAWN_ATTEMPT_INTERVAL_TICKS_KEY.equals(keyPath)
                    ? nextServer.ironGolemPanicSpawnAttemptIntervalTicks()
                    : previousServer.ironGolemPanicSpawnAttemptIntervalTicks();
            int ironGolemGossipRequiredVillagers = IRON_GOLEM_GOSSIP_REQUIRED_VILLAGERS_KEY.equals(keyPath)
                    ? nextServer.ironGolemGossipRequiredVillagers()
                    : previousServer.ironGolemGossipRequiredVillagers();
            int ironGolemPanicRequiredVillagers = IRON_GOLEM_PANIC_REQUIRED_VILLAGERS_KEY.equals(keyPath)
                    ? nextServer.ironGolemPanicRequiredVillagers()
                    : previousServer.ironGolemPanicRequiredVillagers();
            // These five wandering trader values are passed together to
            // withWanderingTraderVisitSettings, so all five are resolved first. Editing one key
            // keeps the other four from previousServer.
            int wanderingTraderVisitDelayTicks = WANDERING_TRADER_VISIT_DELAY_TICKS_KEY.equals(keyPath)
                    ? nextServer.wanderingTraderVisitDelayTicks()
                    : previousServer.wanderingTraderVisitDelayTicks();
            int wanderingTraderBaseSpawnChancePercent = WANDERING_TRADER_BASE_SPAWN_CHANCE_PERCENT_KEY.equals(keyPath)
                    ? nextServer.wanderingTraderBaseSpawnChancePercent()
                    : previousServer.wanderingTraderBaseSpawnChancePercent();
            int wanderingTraderMaximumSpawnChancePercent = WANDERING_TRADER_MAXIMUM_SPAWN_CHANCE_PERCENT_KEY.equals(keyPath)
                    ? nextServer.wanderingTraderMaximumSpawnChancePercent()
                    : previousServer.wanderingTraderMaximumSpawnChancePercent();
            int wanderingTraderSpawnChanceStepPercent = WANDERING_TRADER_SPAWN_CHANCE_STEP_PERCENT_KEY.equals(keyPath)
                    ? nextServer.wanderingTraderSpawnChanceStepPercent()
                    : previousServer.wanderingTraderSpawnChanceStepPercent();
            int wanderingTraderSpawnOneInXChance = WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE_KEY.equals(keyPath)
                    ? nextServer.wanderingTraderSpawnOneInXChance()
                    : previousServer.wanderingTraderSpawnOneInXChance();
            boolean preserveZombieVillagerBiomeTypeOnCure = PRESERVE_ZOMBIE_VILLAGER_BIOME_TYPE_ON_CURE_KEY.equals(keyPath)
                    ? nextServer.preserveZombieVillagerBiomeTypeOnCure()
                    : previousServer.preserveZombieVillagerBiomeTypeOnCure();
            boolean dynamicSuperchargedRerollsPerTick = DYNAMIC_SUPERCHARGED_REROLLS_PER_TICK_KEY.equals(keyPath)
                    ? nextServer.dynamicSuperchargedRerollsPerTick()
                    : previousServer.dynamicSuperchargedRerollsPerTick();
            boolean nearestMatchRollbacksEnabled = NEAREST_MATCH_ROLLBACKS_ENABLED_KEY.equals(keyPath)
                    ? nextServer.nearestMatchRollbacksEnabled()
                    : previousServer.nearestMatchRollbacksEnabled();
            boolean autoRollbackToNearestMatchOnStop = AUTO_ROLLBACK_TO_NEAREST_MATCH_ON_STOP_KEY.equals(keyPath)
                    ? nextServer.autoRollbackToNearestMatchOnStop()
                    : previousServer.autoRollbackToNearestMatchOnStop();
            boolean updateNearestMatchTradesWhileCycling = UPDATE_NEAREST_MATCH_TRADES_WHILE_CYCLING_KEY.equals(keyPath)
                    ? nextServer.updateNearestMatchTradesWhileCycling()
                    : previousServer.updateNearestMatchTradesWhileCycling();
            boolean syncTradeViewOnlyOnAutoCycleStop = SYNC_TRADE_VIEW_ONLY_ON_AUTO_CYCLE_STOP_KEY.equals(keyPath)
                    ? nextServer.syncTradeViewOnlyOnAutoCycleStop()
                    : previousServer.syncTradeViewOnlyOnAutoCycleStop();
            boolean seamlessInstantLevelUpsEnabled = SEAMLESS_INSTANT_LEVEL_UPS_ENABLED_KEY.equals(keyPath)
                    ? nextServer.seamlessInstantLevelUpsEnabled()
                    : previousServer.seamlessInstantLevelUpsEnabled();

            // The chain starts from nextServer, so fields not resolved above keep whatever
            // applyRawValue produced; each with call then overwrites one or more resolved
            // settings. The cast back to C is unchecked, which is why the warning is suppressed on
            // the method.
            return (C) nextServer
                    .withZombieSpawnSettings(spawnerSpawnsEnabled, spawnChance)
                    .withVillagersImmuneToBerryBushes(berryBushImmunity)
                    .withEmptyInventoryButtonEnabled(emptyInventoryButtonEnabled)
                    .withVillagerPickupEnabled(villagerPickupEnabled)
                    .withShiftClickVillagerActionMode(shiftClickVillagerActionMode)
                    .withExhaustedWanderingTradersSettle(exhaustedWanderingTradersSettle)
                    .withTradeLocateRequestsEnabled(tradeLocateRequestsEnabled)
                    .withWanderingTraderVisitSettings(
                            wanderingTraderVisitDelayTicks,
                            wanderingTraderBaseSpawnChancePercent,
                            wanderingTraderMaximumSpawnChancePercent,
                            wanderingTraderSpawnChanceStepPercent,
                            wanderingTraderSpawnOneInXChance
                    )
                    .withPreserveZombieVillagerBiomeTypeOnCure(preserveZombieVillagerBiomeTypeOnCure)
                    .withDynamicSuperchargedRerollsPerTick(dynamicSuperchargedRerollsPerTick)
                    .withNearestMatchRollbacksEnabled(nearestMatchRollbacksEnabled)
                    .withAutoRollbackToNearestMatchOnStop(autoRollbackToNearestMatchOnStop)
                    .withUpdateNearestMatchTradesWhileCycling(updateNearestMatchTradesWhileCycling)
                    .withSyncTradeViewOnlyOnAutoCycleStop(syncTradeViewOnlyOnAutoCycleStop)
                    .withSeamlessInstantLevelUpsEnabled(seamlessInstantLevelUpsEnabled)
                    .withTradeBrowserEnabled(tradeBrowserEnabled)
                    .withTradeBrowserMaxRangeBlocks(tradeBrowserMaxRangeBlocks)
                    .withLongRangeTradingDisabled(longRangeTradingDisabled)
                    .withLongRangeTradingPathfindEnabled(longRangeTradingPathfindEnabled)
                    .withLongRangeTradingStuckFallbackEnabled(longRangeTradingStuckFallbackEnabled)
                    .withPeriodicRerollsEnabled(periodicRerollsEnabled)
                    .withPeriodicRerollIntervalTicks(periodicRerollIntervalTicks)
                    .withAllowPeriodicRerollsAfterTrading(allowPeriodicRerollsAfterTrading)
                    .withZombieSiegesEnabled(zombieSiegesEnabled)
                    .withZombieSiegeNightChancePercent(zombieSiegeNightChancePercent)
                    .withIronGolemSpawnsEnabled(ironGolemSpawnsEnabled)
                    .withIronGolemSpawnCooldownTicks(ironGolemSpawnCooldownTicks)
                    .withIronGolemSpawnDetectionRangeBlocks(ironGolemSpawnDetectionRangeBlocks)
                    .withIronGolemRequireRecentSleep(ironGolemRequireRecentSleep)
                    .withIronGolemGossipSpawnAttemptIntervalTicks(ironGolemGossipSpawnAttemptIntervalTicks)
                    .withIronGolemPanicSpawnAttemptIntervalTicks(ironGolemPanicSpawnAttemptIntervalTicks)
                    .withIronGolemGossipRequiredVillagers(ironGolemGossipRequiredVillagers)
                    .withIronGolemPanicRequiredVillagers(ironGolemPanicRequiredVillagers);
        }

        // Configs of other types pass through without merging, so for them applyDraft keeps
        // exactly what applyRawValue returned.
        return nextConfig;
    }
}
