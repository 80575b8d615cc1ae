/*
 * Holds the server-side villager, wandering trader, zombie siege and iron golem settings as one
 * immutable record, whose compact constructor clamps every number into range and rejects null
 * object components. Shorter public constructors take a leading run of components and delegate
 * through the 49-argument constructor, which supplies fallbacks for the last 14 components before
 * reaching the canonical one. Each with method returns a new record. Many of them rebuild through
 * the 49-argument form and then copy the last 14 components back from the receiver with a private
 * helper, while the rest list all 63 components. defaults() gives a full starting set, and
 * sanitized() reruns the chain.
 */
package art.arcane.pepsied.villagerordinance.config;

import java.util.Objects;

/**
 * Component order is the canonical constructor's parameter order. Every constructor and with
 * method here passes values by position, so adding, removing or reordering a component means
 * editing every call that lists them. Accessors, equals, hashCode and toString come from the
 * record itself. The compact constructor is the only place values are checked, and every overload
 * ends in the canonical constructor. So any instance, whichever overload built it, holds clamped
 * numbers and non-null references for its four object components.
 */
public record ServerConfigModel(
    boolean autoCycleEnabled,
    int maxRerolls,
    long maxTimeSeconds,
    int rerollDelayTicks,
    boolean superchargedAutoCycleEnabled,
    boolean dynamicSuperchargedRerollsPerTick,
    int rerollsPerTick,
    boolean allowRerollsAfterTrading,
    boolean detrainEnabled,
    boolean lockedTradeVisibilityAllowed,
    boolean infiniteTradesEnabled,
    ForcedRestockMode forcedRestockMode,
    boolean resetDemandOnRestock,
    RestockDemandResetMode restockDemandResetMode,
    NitwitPolicyConfigModel nitwitPolicy,
    boolean poiDebugActionsEnabled,
    long minimumZombieCureTimeSeconds,
    long maximumZombieCureTimeSeconds,
    boolean forceVillagerInfectionWhenDifficultyBlocksConversion,
    boolean villagersFollowPlayersHoldingEmeralds,
    boolean villagersSlowlyRegenerateHealth,
    int villagerHealthRegenerationRateTicks,
    boolean leadableVillagers,
    boolean stackableCureDiscountsEnabled,
    int maximumCureDiscountStacks,
    boolean allowCuringWithoutWeakness,
    boolean zombieVillagerSpawnerSpawnsEnabled,
    double zombieVillagerSpawnChance,
    boolean villagersImmuneToBerryBushes,
    boolean emptyInventoryButtonEnabled,
    boolean villagerPickupEnabled,
    ShiftClickVillagerActionMode shiftClickVillagerActionMode,
    boolean exhaustedWanderingTradersSettle,
    int wanderingTraderVisitDelayTicks,
    int wanderingTraderBaseSpawnChancePercent,
    int wanderingTraderMaximumSpawnChancePercent,
    int wanderingTraderSpawnChanceStepPercent,
    int wanderingTraderSpawnOneInXChance,
    boolean nearestMatchRollbacksEnabled,
    boolean autoRollbackToNearestMatchOnStop,
    boolean updateNearestMatchTradesWhileCycling,
    boolean syncTradeViewOnlyOnAutoCycleStop,
    boolean seamlessInstantLevelUpsEnabled,
    boolean tradeLocateRequestsEnabled,
    boolean tradeBrowserDisabled,
    boolean longRangeTradingDisabled,
    boolean longRangeTradingPathfindEnabled,
    boolean longRangeTradingStuckFallbackEnabled,
    int tradeBrowserMaxRangeBlocks,
    boolean periodicRerollsDisabled,
    int periodicRerollIntervalTicks,
    boolean allowPeriodicRerollsAfterTrading,
    boolean zombieSiegesDisabled,
    int zombieSiegeNightChancePercent,
    boolean ironGolemSpawnsDisabled,
    int ironGolemSpawnCooldownTicks,
    int ironGolemSpawnDetectionRangeBlocks,
    boolean ironGolemRequireRecentSleep,
    int ironGolemGossipSpawnAttemptIntervalTicks,
    int ironGolemPanicSpawnAttemptIntervalTicks,
    int ironGolemGossipRequiredVillagers,
    int ironGolemPanicRequiredVillagers,
    boolean preserveZombieVillagerBiomeTypeOnCure
) {
    // Floor for maxRerolls. A negative input such as -2 is stored as 0, and effectiveMaxRerolls()
    // reads 0 as no limit, so negative and zero inputs both end up unlimited.
    private static final int MIN_MAX_REROLLS = 0;
    // Floor for maxTimeSeconds. Negative inputs become 0, which maxTimeTicks() reports as
    // Long.MAX_VALUE, so a value such as -5 behaves like an unbounded time.
    private static final long MIN_MAX_TIME_SECONDS = 0L;
    // Floor for rerollDelayTicks, so -3 is stored as 0. No upper bound is applied to the delay.
    private static final int MIN_REROLL_DELAY_TICKS = 0;
    // rerollsPerTick is floored at 1 rather than 0, so inputs of 0 or -5 are stored as 1 and a
    // stored value is never zero.
    private static final int MIN_REROLLS_PER_TICK = 1;
    // Floor for villagerHealthRegenerationRateTicks, so 0 and negative rates become 1. The clamp
    // applies whether or not villagersSlowlyRegenerateHealth is on.
    private static final int MIN_VILLAGER_HEALTH_REGENERATION_RATE_TICKS = 1;
    // Floor for maximumCureDiscountStacks, so 0 becomes 1, regardless of
    // stackableCureDiscountsEnabled.
    private static final int MIN_MAXIMUM_CURE_DISCOUNT_STACKS = 1;
    // Shared floor for both cure-time bounds. Each bound is raised to 0 separately before the
    // compact constructor compares the pair.
    private static final long MIN_ZOMBIE_CURE_TIME_SECONDS = 0L;
    // Lower end of the zombie villager spawn chance, so -0.25 is stored as 0.0.
    private static final double MIN_ZOMBIE_VILLAGER_SPAWN_CHANCE = 0.0D;
    // Upper end of the spawn chance, so 1.5 is stored as 1.0. The chance is kept as a fraction
    // between 0 and 1, not as a percentage like the wandering trader and siege values.
    private static final double MAX_ZOMBIE_VILLAGER_SPAWN_CHANCE = 1.0D;
    // Floor for wanderingTraderVisitDelayTicks. A requested delay of 600 is raised to 1200, while
    // larger delays are kept because there is no ceiling.
    private static final int MIN_WANDERING_TRADER_VISIT_DELAY_TICKS = 1_200;
    // Lower end shared by the wandering trader base, maximum and step percentages.
    private static final int MIN_WANDERING_TRADER_SPAWN_CHANCE_PERCENT = 0;
    // Upper end shared by the same three percentages, so 140 is stored as 100.
    private static final int MAX_WANDERING_TRADER_SPAWN_CHANCE_PERCENT = 100;
    // Floor for wanderingTraderSpawnOneInXChance, so 0 or negative values become 1.
    private static final int MIN_WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE = 1;
    // Minimum cure time passed by the 15-argument constructor and by defaults(). The paired
    // maximum below is 300, so the compact constructor's ordering check leaves the pair as given.
    private static final long DEFAULT_ZOMBIE_CURE_MIN_SECONDS = 180L;
    // Maximum cure time used together with the 180-second minimum above, in the same two callers.
    private static final long DEFAULT_ZOMBIE_CURE_MAX_SECONDS = 300L;
    // Spawn chance fallback used by the 15- and 25-argument constructors and by defaults(). It
    // lies inside the 0.0 to 1.0 clamp and is stored unchanged. The 26- and 27-argument
    // constructors take the chance from the caller instead.
    private static final double DEFAULT_ZOMBIE_VILLAGER_SPAWN_CHANCE = 0.05D;
    // Regeneration interval used by the 15-argument constructor and defaults(). It is above the
    // floor of 1 and is stored unchanged.
    private static final int DEFAULT_VILLAGER_HEALTH_REGENERATION_RATE_TICKS = 900;
    // Discount stack count used by the 15-argument constructor and defaults(). It is above the
    // floor of 1.
    private static final int DEFAULT_MAXIMUM_CURE_DISCOUNT_STACKS = 5;
    // Visit delay used by the 15-, 25-, 26- and 27-argument constructors and defaults(). It is
    // well above the 1200-tick floor.
    private static final int DEFAULT_WANDERING_TRADER_VISIT_DELAY_TICKS = 24_000;
    // Base spawn percentage used by the same short constructors and defaults().
    private static final int DEFAULT_WANDERING_TRADER_BASE_SPAWN_CHANCE_PERCENT = 25;
    // Maximum spawn percentage. It is at least the base of 25, so the compact constructor's
    // base-versus-maximum check does not raise it.
    private static final int DEFAULT_WANDERING_TRADER_MAXIMUM_SPAWN_CHANCE_PERCENT = 75;
    // Step percentage used by the same callers. The clamp limits it to 0..100 and nothing else.
    private static final int DEFAULT_WANDERING_TRADER_SPAWN_CHANCE_STEP_PERCENT = 25;
    // One-in-X chance used by the short constructors and defaults(). It is above the floor of 1.
    private static final int DEFAULT_WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE = 10;
    // Lower end of the trade browser range clamp, so a range of 4 is stored as 8.
    private static final int MIN_TRADE_BROWSER_MAX_RANGE_BLOCKS = 8;
    // Upper end of the trade browser range clamp, so 500 is stored as 256.
    private static final int MAX_TRADE_BROWSER_MAX_RANGE_BLOCKS = 256;
    // Range passed by every constructor shorter than 49 arguments and by defaults(). It equals the
    // upper bound, so those instances start at the widest allowed range.
    private static final int DEFAULT_TRADE_BROWSER_MAX_RANGE_BLOCKS = 256;
    // Floor for periodicRerollIntervalTicks. Negative intervals become 0, and there is no ceiling.
    private static final int MIN_PERIODIC_REROLL_INTERVAL_TICKS = 0;
    // Interval passed by the 49-argument constructor and by defaults(). Both of them also pass
    // true for periodicRerollsDisabled, so the interval is stored while the feature starts off.
    private static final int DEFAULT_PERIODIC_REROLL_INTERVAL_TICKS = 18_000;
    // Lower end of the siege night percentage clamp.
    private static final int MIN_ZOMBIE_SIEGE_NIGHT_CHANCE_PERCENT = 0;
    // Upper end of the siege night percentage clamp, so 250 is stored as 100.
    private static final int MAX_ZOMBIE_SIEGE_NIGHT_CHANCE_PERCENT = 100;
    // Siege percentage passed by the 49-argument constructor and defaults(). In both, sieges are
    // left enabled.
    private static final int DEFAULT_ZOMBIE_SIEGE_NIGHT_CHANCE_PERCENT = 10;
    // Floor for ironGolemSpawnCooldownTicks, so -20 is stored as 0.
    private static final int MIN_IRON_GOLEM_SPAWN_COOLDOWN_TICKS = 0;
    // Cooldown passed by the 49-argument constructor and defaults().
    private static final int DEFAULT_IRON_GOLEM_SPAWN_COOLDOWN_TICKS = 600;
    // Floor for the iron golem detection range. Negatives become 0, and there is no upper bound.
    private static final int MIN_IRON_GOLEM_SPAWN_DETECTION_RANGE_BLOCKS = 0;
    // Detection range passed by the 49-argument constructor and defaults().
    private static final int DEFAULT_IRON_GOLEM_SPAWN_DETECTION_RANGE_BLOCKS = 10;
    // Floor shared by the gossip and panic attempt intervals, so negatives become 0.
    private static final int MIN_IRON_GOLEM_SPAWN_ATTEMPT_INTERVAL_TICKS = 0;
    // Gossip interval fallback. It equals the floor, so the stored fallback is 0.
    private static final int DEFAULT_IRON_GOLEM_GOSSIP_SPAWN_ATTEMPT_INTERVAL_TICKS = 0;
    // Panic interval fallback, also equal to the floor of 0.
    private static final int DEFAULT_IRON_GOLEM_PANIC_SPAWN_ATTEMPT_INTERVAL_TICKS = 0;
    // Floor shared by the gossip and panic villager counts, so 0 or negative counts become 1.
    private static final int MIN_IRON_GOLEM_REQUIRED_VILLAGERS = 1;
    // Gossip villager count passed by the 49-argument constructor and defaults().
    private static final int DEFAULT_IRON_GOLEM_GOSSIP_REQUIRED_VILLAGERS = 5;
    // Panic villager count passed by the same two callers. It is lower than the gossip count, but
    // no rule in the compact constructor ties the two counts together.
    private static final int DEFAULT_IRON_GOLEM_PANIC_REQUIRED_VILLAGERS = 3;
    // Biome flag passed by the 49-argument constructor and defaults(). A copy built through the
    // 49-argument form therefore holds true until the private helper puts back the receiver's own
    // flag.
    private static final boolean DEFAULT_PRESERVE_ZOMBIE_VILLAGER_BIOME_TYPE_ON_CURE = true;
    // Shift-click fallback used by the 15-, 25-, 26- and 27-argument constructors. defaults()
    // passes PICK_UP_VILLAGER instead, so instances from those short forms and from defaults()
    // differ in this component.
    private static final ShiftClickVillagerActionMode DEFAULT_SHIFT_CLICK_VILLAGER_ACTION_MODE = ShiftClickVillagerActionMode.IGNORE;

    // Runs for every instance, because every other constructor ends by delegating to the canonical
    // one. It clamps the numbers one by one first, then orders the two paired bounds, and does the
    // null checks last. Each clamp reads only its own component, so the clamps may come in any
    // order. The pair checks must follow them, because they compare the clamped values. Boolean
    // components are stored as given.
    public ServerConfigModel {
        // Example: -1 becomes 0, and 12 stays 12.
        maxRerolls = Math.max(MIN_MAX_REROLLS, maxRerolls);
        // Uses the long overload of Math.max, so very large second counts are kept as they are.
        // maxTimeTicks() handles their overflow when converting.
        maxTimeSeconds = Math.max(MIN_MAX_TIME_SECONDS, maxTimeSeconds);
        // A delay of 0 is allowed and kept, and only negatives change.
        rerollDelayTicks = Math.max(MIN_REROLL_DELAY_TICKS, rerollDelayTicks);
        // Example: 0 becomes 1, and 25 stays 25.
        rerollsPerTick = Math.max(MIN_REROLLS_PER_TICK, rerollsPerTick);
        // Example: 0 becomes 1, and 900 stays 900.
        villagerHealthRegenerationRateTicks = Math.max(MIN_VILLAGER_HEALTH_REGENERATION_RATE_TICKS, villagerHealthRegenerationRateTicks);
        // Example: -2 becomes 1.
        maximumCureDiscountStacks = Math.max(MIN_MAXIMUM_CURE_DISCOUNT_STACKS, maximumCureDiscountStacks);
        // The minimum is floored here, before the ordering check further down reads it.
        minimumZombieCureTimeSeconds = Math.max(MIN_ZOMBIE_CURE_TIME_SECONDS, minimumZombieCureTimeSeconds);
        // The maximum is floored on its own. A negative maximum paired with a positive minimum
        // first becomes 0 here and is then raised to the minimum by the ordering check.
        maximumZombieCureTimeSeconds = Math.max(MIN_ZOMBIE_CURE_TIME_SECONDS, maximumZombieCureTimeSeconds);
        // Example: 1000 becomes 1200, while 24000 stays.
        wanderingTraderVisitDelayTicks = Math.max(MIN_WANDERING_TRADER_VISIT_DELAY_TICKS, wanderingTraderVisitDelayTicks);
        // Clamped into 0..100 before the base-versus-maximum check compares it, so that check only
        // sees in-range values.
        wanderingTraderBaseSpawnChancePercent = Math.max(MIN_WANDERING_TRADER_SPAWN_CHANCE_PERCENT, Math.min(MAX_WANDERING_TRADER_SPAWN_CHANCE_PERCENT, wanderingTraderBaseSpawnChancePercent));
        // Clamped into 0..100 before it is compared with the base.
        wanderingTraderMaximumSpawnChancePercent = Math.max(MIN_WANDERING_TRADER_SPAWN_CHANCE_PERCENT, Math.min(MAX_WANDERING_TRADER_SPAWN_CHANCE_PERCENT, wanderingTraderMaximumSpawnChancePercent));
        // A step of 0 is accepted and kept.
        wanderingTraderSpawnChanceStepPercent = Math.max(MIN_WANDERING_TRADER_SPAWN_CHANCE_PERCENT, Math.min(MAX_WANDERING_TRADER_SPAWN_CHANCE_PERCENT, wanderingTraderSpawnChanceStepPercent));
        // Example: 0 becomes 1, and 10 stays 10.
        wanderingTraderSpawnOneInXChance = Math.max(MIN_WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE, wanderingTraderSpawnOneInXChance);
        // Both ends apply: 4 becomes 8, 300 becomes 256, and 64 stays 64.
        tradeBrowserMaxRangeBlocks = Math.max(MIN_TRADE_BROWSER_MAX_RANGE_BLOCKS, Math.min(MAX_TRADE_BROWSER_MAX_RANGE_BLOCKS, tradeBrowserMaxRangeBlocks));
        // A zero interval is kept, and only negatives change.
        periodicRerollIntervalTicks = Math.max(MIN_PERIODIC_REROLL_INTERVAL_TICKS, periodicRerollIntervalTicks);
        // Example: -5 becomes 0, and 150 becomes 100.
        zombieSiegeNightChancePercent = Math.max(MIN_ZOMBIE_SIEGE_NIGHT_CHANCE_PERCENT, Math.min(MAX_ZOMBIE_SIEGE_NIGHT_CHANCE_PERCENT, zombieSiegeNightChancePercent));
        // Example: -20 becomes 0. There is no ceiling.
        ironGolemSpawnCooldownTicks = Math.max(MIN_IRON_GOLEM_SPAWN_COOLDOWN_TICKS, ironGolemSpawnCooldownTicks);
        // A zero range is kept, and only negatives change.
        ironGolemSpawnDetectionRangeBlocks = Math.max(MIN_IRON_GOLEM_SPAWN_DETECTION_RANGE_BLOCKS, ironGolemSpawnDetectionRangeBlocks);
        // The gossip interval is floored at 0, which is also its fallback value.
        ironGolemGossipSpawnAttemptIntervalTicks = Math.max(MIN_IRON_GOLEM_SPAWN_ATTEMPT_INTERVAL_TICKS, ironGolemGossipSpawnAttemptIntervalTicks);
        // The panic interval is floored at 0 in the same way.
        ironGolemPanicSpawnAttemptIntervalTicks = Math.max(MIN_IRON_GOLEM_SPAWN_ATTEMPT_INTERVAL_TICKS, ironGolemPanicSpawnAttemptIntervalTicks);
        // Example: 0 becomes 1, and 5 stays 5.
        ironGolemGossipRequiredVillagers = Math.max(MIN_IRON_GOLEM_REQUIRED_VILLAGERS, ironGolemGossipRequiredVillagers);
        // Same floor of 1 as the gossip count. The two counts are not compared with each other.
        ironGolemPanicRequiredVillagers = Math.max(MIN_IRON_GOLEM_REQUIRED_VILLAGERS, ironGolemPanicRequiredVillagers);
        // Example: 0.3 stays 0.3, -1.0 becomes 0.0, and 2.0 becomes 1.0.
        zombieVillagerSpawnChance = Math.max(MIN_ZOMBIE_VILLAGER_SPAWN_CHANCE, Math.min(MAX_ZOMBIE_VILLAGER_SPAWN_CHANCE, zombieVillagerSpawnChance));
        // Both bounds are already at least 0 here. When the maximum is below the minimum, the
        // maximum is raised to it: minimum 300 with maximum 120 gives 300 and 300, while 120 with
        // 300 is untouched. A pair of 0 and 0 is left as it is.
        if ((minimumZombieCureTimeSeconds != 0L || maximumZombieCureTimeSeconds != 0L) && maximumZombieCureTimeSeconds < minimumZombieCureTimeSeconds) {
            maximumZombieCureTimeSeconds = minimumZombieCureTimeSeconds;
        }
        // Uses the base and maximum already clamped above. For example, base 120 and maximum 50 become
        // base 100 and maximum 100, and base 80 with maximum 40 gives maximum 80. The step is not
        // adjusted.
        if (wanderingTraderMaximumSpawnChancePercent < wanderingTraderBaseSpawnChancePercent) {
            wanderingTraderMaximumSpawnChancePercent = wanderingTraderBaseSpawnChancePercent;
        }
        // Objects.requireNonNull returns its argument, so these assignments only add the null
        // check. A null throws NullPointerException with the component name, such as
        // forcedRestockMode, as its message.
        forcedRestockMode = Objects.requireNonNull(forcedRestockMode, "forcedRestockMode");
        // Same check for the demand reset mode.
        restockDemandResetMode = Objects.requireNonNull(restockDemandResetMode, "restockDemandResetMode");
        // Same check for the nitwit policy reference. The reference is stored as passed, and its
        // own contents are not inspected here.
        nitwitPolicy = Objects.requireNonNull(nitwitPolicy, "nitwitPolicy");
        // Same check for the shift-click mode. withShiftClickVillagerActionMode(null) fails at
        // this point.
        shiftClickVillagerActionMode = Objects.requireNonNull(shiftClickVillagerActionMode, "shiftClickVillagerActionMode");
    }

    // Takes every component up to tradeLocateRequestsEnabled. sanitized() and
    // withTradeLocateRequestsEnabled build through it, then call setters to put back the
    // components it fills with fallbacks.
    public ServerConfigModel(
        boolean autoCycleEnabled,
        int maxRerolls,
        long maxTimeSeconds,
        int rerollDelayTicks,
        boolean superchargedAutoCycleEnabled,
        boolean dynamicSuperchargedRerollsPerTick,
        int rerollsPerTick,
        boolean allowRerollsAfterTrading,
        boolean detrainEnabled,
        boolean lockedTradeVisibilityAllowed,
        boolean infiniteTradesEnabled,
        ForcedRestockMode forcedRestockMode,
        boolean resetDemandOnRestock,
        RestockDemandResetMode restockDemandResetMode,
        NitwitPolicyConfigModel nitwitPolicy,
        boolean poiDebugActionsEnabled,
        long minimumZombieCureTimeSeconds,
        long maximumZombieCureTimeSeconds,
        boolean forceVillagerInfectionWhenDifficultyBlocksConversion,
        boolean villagersFollowPlayersHoldingEmeralds,
        boolean villagersSlowlyRegenerateHealth,
        int villagerHealthRegenerationRateTicks,
        boolean leadableVillagers,
        boolean stackableCureDiscountsEnabled,
        int maximumCureDiscountStacks,
        boolean allowCuringWithoutWeakness,
        boolean zombieVillagerSpawnerSpawnsEnabled,
        double zombieVillagerSpawnChance,
        boolean villagersImmuneToBerryBushes,
        boolean emptyInventoryButtonEnabled,
        boolean villagerPickupEnabled,
        ShiftClickVillagerActionMode shiftClickVillagerActionMode,
        boolean exhaustedWanderingTradersSettle,
        int wanderingTraderVisitDelayTicks,
        int wanderingTraderBaseSpawnChancePercent,
        int wanderingTraderMaximumSpawnChancePercent,
        int wanderingTraderSpawnChanceStepPercent,
        int wanderingTraderSpawnOneInXChance,
        boolean nearestMatchRollbacksEnabled,
        boolean autoRollbackToNearestMatchOnStop,
        boolean updateNearestMatchTradesWhileCycling,
        boolean syncTradeViewOnlyOnAutoCycleStop,
        boolean seamlessInstantLevelUpsEnabled,
        boolean tradeLocateRequestsEnabled
    ) {
        // Passes false for tradeBrowserDisabled and for all three long-range components, and 256
        // for the range. The 49-argument constructor then supplies the last 14 components.
        this(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            false,
            false,
            false,
            false,
            DEFAULT_TRADE_BROWSER_MAX_RANGE_BLOCKS
        );
    }

    // The 44-argument form plus tradeBrowserDisabled. withTradeBrowserDisabled builds through it
    // and then re-applies the long-range components and the range.
    public ServerConfigModel(
        boolean autoCycleEnabled,
        int maxRerolls,
        long maxTimeSeconds,
        int rerollDelayTicks,
        boolean superchargedAutoCycleEnabled,
        boolean dynamicSuperchargedRerollsPerTick,
        int rerollsPerTick,
        boolean allowRerollsAfterTrading,
        boolean detrainEnabled,
        boolean lockedTradeVisibilityAllowed,
        boolean infiniteTradesEnabled,
        ForcedRestockMode forcedRestockMode,
        boolean resetDemandOnRestock,
        RestockDemandResetMode restockDemandResetMode,
        NitwitPolicyConfigModel nitwitPolicy,
        boolean poiDebugActionsEnabled,
        long minimumZombieCureTimeSeconds,
        long maximumZombieCureTimeSeconds,
        boolean forceVillagerInfectionWhenDifficultyBlocksConversion,
        boolean villagersFollowPlayersHoldingEmeralds,
        boolean villagersSlowlyRegenerateHealth,
        int villagerHealthRegenerationRateTicks,
        boolean leadableVillagers,
        boolean stackableCureDiscountsEnabled,
        int maximumCureDiscountStacks,
        boolean allowCuringWithoutWeakness,
        boolean zombieVillagerSpawnerSpawnsEnabled,
        double zombieVillagerSpawnChance,
        boolean villagersImmuneToBerryBushes,
        boolean emptyInventoryButtonEnabled,
        boolean villagerPickupEnabled,
        ShiftClickVillagerActionMode shiftClickVillagerActionMode,
        boolean exhaustedWanderingTradersSettle,
        int wanderingTraderVisitDelayTicks,
        int wanderingTraderBaseSpawnChancePercent,
        int wanderingTraderMaximumSpawnChancePercent,
        int wanderingTraderSpawnChanceStepPercent,
        int wanderingTraderSpawnOneInXChance,
        boolean nearestMatchRollbacksEnabled,
        boolean autoRollbackToNearestMatchOnStop,
        boolean updateNearestMatchTradesWhileCycling,
        boolean syncTradeViewOnlyOnAutoCycleStop,
        boolean seamlessInstantLevelUpsEnabled,
        boolean tradeLocateRequestsEnabled,
        boolean tradeBrowserDisabled
    ) {
        // Keeps the caller's tradeBrowserDisabled but passes false for the three long-range
        // components and 256 for the range, before the 49-argument form adds its own fallbacks.
        this(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            false,
            false,
            false,
            DEFAULT_TRADE_BROWSER_MAX_RANGE_BLOCKS
        );
    }

    // Takes the components through maximumCureDiscountStacks and the curing flag after it. It
    // leaves out dynamicSuperchargedRerollsPerTick and sets it to true. Every later component up
    // to the range is a fallback, and several differ from defaults(). The empty-inventory button,
    // pickup, nearest-match rollbacks, auto-rollback, seamless level-ups and both long-range
    // options are false here but true there. Long-range trading is enabled here but disabled
    // there, and the shift-click mode is IGNORE rather than PICK_UP_VILLAGER.
    public ServerConfigModel(
        boolean autoCycleEnabled,
        int maxRerolls,
        long maxTimeSeconds,
        int rerollDelayTicks,
        boolean superchargedAutoCycleEnabled,
        int rerollsPerTick,
        boolean allowRerollsAfterTrading,
        boolean detrainEnabled,
        boolean lockedTradeVisibilityAllowed,
        boolean infiniteTradesEnabled,
        ForcedRestockMode forcedRestockMode,
        boolean resetDemandOnRestock,
        RestockDemandResetMode restockDemandResetMode,
        NitwitPolicyConfigModel nitwitPolicy,
        boolean poiDebugActionsEnabled,
        long minimumZombieCureTimeSeconds,
        long maximumZombieCureTimeSeconds,
        boolean forceVillagerInfectionWhenDifficultyBlocksConversion,
        boolean villagersFollowPlayersHoldingEmeralds,
        boolean villagersSlowlyRegenerateHealth,
        int villagerHealthRegenerationRateTicks,
        boolean leadableVillagers,
        boolean stackableCureDiscountsEnabled,
        int maximumCureDiscountStacks,
        boolean allowCuringWithoutWeakness
    ) {
        // Fallbacks after the caller's values, in order: spawner spawns off, chance 0.05, berry
        // immunity, empty-inventory button and pickup off, IGNORE, no settling, the wandering
        // trader defaults, nearest-match rollbacks and auto-rollback off, update-while-cycling and
        // sync-on-stop on, seamless level-ups off, locate requests on, trade browser and
        // long-range trading not disabled, both long-range options off, and range 256.
        this(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            true,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            false,
            DEFAULT_ZOMBIE_VILLAGER_SPAWN_CHANCE,
            false,
            false,
            false,
            DEFAULT_SHIFT_CLICK_VILLAGER_ACTION_MODE,
            false,
            DEFAULT_WANDERING_TRADER_VISIT_DELAY_TICKS,
            DEFAULT_WANDERING_TRADER_BASE_SPAWN_CHANCE_PERCENT,
            DEFAULT_WANDERING_TRADER_MAXIMUM_SPAWN_CHANCE_PERCENT,
            DEFAULT_WANDERING_TRADER_SPAWN_CHANCE_STEP_PERCENT,
            DEFAULT_WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE,
            false,
            false,
            true,
            true,
            false,
            true,
            false,
            false,
            false,
            false,
            DEFAULT_TRADE_BROWSER_MAX_RANGE_BLOCKS
        );
    }

    // Same as the 25-argument form, except that the caller also supplies the spawn chance, which
    // the compact constructor clamps to 0.0..1.0. Spawner spawns stay off.
    public ServerConfigModel(
        boolean autoCycleEnabled,
        int maxRerolls,
        long maxTimeSeconds,
        int rerollDelayTicks,
        boolean superchargedAutoCycleEnabled,
        int rerollsPerTick,
        boolean allowRerollsAfterTrading,
        boolean detrainEnabled,
        boolean lockedTradeVisibilityAllowed,
        boolean infiniteTradesEnabled,
        ForcedRestockMode forcedRestockMode,
        boolean resetDemandOnRestock,
        RestockDemandResetMode restockDemandResetMode,
        NitwitPolicyConfigModel nitwitPolicy,
        boolean poiDebugActionsEnabled,
        long minimumZombieCureTimeSeconds,
        long maximumZombieCureTimeSeconds,
        boolean forceVillagerInfectionWhenDifficultyBlocksConversion,
        boolean villagersFollowPlayersHoldingEmeralds,
        boolean villagersSlowlyRegenerateHealth,
        int villagerHealthRegenerationRateTicks,
        boolean leadableVillagers,
        boolean stackableCureDiscountsEnabled,
        int maximumCureDiscountStacks,
        boolean allowCuringWithoutWeakness,
        double zombieVillagerSpawnChance
    ) {
        // The caller's chance takes the place of the 0.05 fallback in the spawn-chance slot.
        // Everything else matches the 25-argument delegation, including true for dynamic
        // supercharged rerolls.
        this(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            true,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            false,
            zombieVillagerSpawnChance,
            false,
            false,
            false,
            DEFAULT_SHIFT_CLICK_VILLAGER_ACTION_MODE,
            false,
            DEFAULT_WANDERING_TRADER_VISIT_DELAY_TICKS,
            DEFAULT_WANDERING_TRADER_BASE_SPAWN_CHANCE_PERCENT,
            DEFAULT_WANDERING_TRADER_MAXIMUM_SPAWN_CHANCE_PERCENT,
            DEFAULT_WANDERING_TRADER_SPAWN_CHANCE_STEP_PERCENT,
            DEFAULT_WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE,
            false,
            false,
            true,
            true,
            false,
            true,
            false,
            false,
            false,
            false,
            DEFAULT_TRADE_BROWSER_MAX_RANGE_BLOCKS
        );
    }

    // The 26-argument form plus the spawner flag, placed just before the chance. A call ending in
    // (..., true, 0.2) with all earlier arguments reaches this form, while one ending in (...,
    // 0.2) reaches the 26-argument one.
    public ServerConfigModel(
        boolean autoCycleEnabled,
        int maxRerolls,
        long maxTimeSeconds,
        int rerollDelayTicks,
        boolean superchargedAutoCycleEnabled,
        int rerollsPerTick,
        boolean allowRerollsAfterTrading,
        boolean detrainEnabled,
        boolean lockedTradeVisibilityAllowed,
        boolean infiniteTradesEnabled,
        ForcedRestockMode forcedRestockMode,
        boolean resetDemandOnRestock,
        RestockDemandResetMode restockDemandResetMode,
        NitwitPolicyConfigModel nitwitPolicy,
        boolean poiDebugActionsEnabled,
        long minimumZombieCureTimeSeconds,
        long maximumZombieCureTimeSeconds,
        boolean forceVillagerInfectionWhenDifficultyBlocksConversion,
        boolean villagersFollowPlayersHoldingEmeralds,
        boolean villagersSlowlyRegenerateHealth,
        int villagerHealthRegenerationRateTicks,
        boolean leadableVillagers,
        boolean stackableCureDiscountsEnabled,
        int maximumCureDiscountStacks,
        boolean allowCuringWithoutWeakness,
        boolean zombieVillagerSpawnerSpawnsEnabled,
        double zombieVillagerSpawnChance
    ) {
        // Both spawn settings come from the caller. The later fallbacks match the 25-argument
        // form, so the shift-click mode is IGNORE and long-range trading is not disabled.
        this(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            true,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            false,
            false,
            false,
            DEFAULT_SHIFT_CLICK_VILLAGER_ACTION_MODE,
            false,
            DEFAULT_WANDERING_TRADER_VISIT_DELAY_TICKS,
            DEFAULT_WANDERING_TRADER_BASE_SPAWN_CHANCE_PERCENT,
            DEFAULT_WANDERING_TRADER_MAXIMUM_SPAWN_CHANCE_PERCENT,
            DEFAULT_WANDERING_TRADER_SPAWN_CHANCE_STEP_PERCENT,
            DEFAULT_WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE,
            false,
            false,
            true,
            true,
            false,
            true,
            false,
            false,
            false,
            false,
            DEFAULT_TRADE_BROWSER_MAX_RANGE_BLOCKS
        );
    }

    // Takes only the cycling, restock, nitwit and poi components, without
    // dynamicSuperchargedRerollsPerTick, which is set to true. Every component from the cure
    // window onward is a fallback: a 180 to 300 second cure window, a 900-tick regeneration rate,
    // 5 discount stacks, spawn chance 0.05, and the same later values as the 25-argument form.
    public ServerConfigModel(
        boolean autoCycleEnabled,
        int maxRerolls,
        long maxTimeSeconds,
        int rerollDelayTicks,
        boolean superchargedAutoCycleEnabled,
        int rerollsPerTick,
        boolean allowRerollsAfterTrading,
        boolean detrainEnabled,
        boolean lockedTradeVisibilityAllowed,
        boolean infiniteTradesEnabled,
        ForcedRestockMode forcedRestockMode,
        boolean resetDemandOnRestock,
        RestockDemandResetMode restockDemandResetMode,
        NitwitPolicyConfigModel nitwitPolicy,
        boolean poiDebugActionsEnabled
    ) {
        // defaults() passes true for forced infection and for health regeneration. This form
        // passes false for both, and also for following players with emeralds, leads, stacking
        // discounts and the curing flag.
        this(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            true,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            DEFAULT_ZOMBIE_CURE_MIN_SECONDS,
            DEFAULT_ZOMBIE_CURE_MAX_SECONDS,
            false,
            false,
            false,
            DEFAULT_VILLAGER_HEALTH_REGENERATION_RATE_TICKS,
            false,
            false,
            DEFAULT_MAXIMUM_CURE_DISCOUNT_STACKS,
            false,
            false,
            DEFAULT_ZOMBIE_VILLAGER_SPAWN_CHANCE,
            false,
            false,
            false,
            DEFAULT_SHIFT_CLICK_VILLAGER_ACTION_MODE,
            false,
            DEFAULT_WANDERING_TRADER_VISIT_DELAY_TICKS,
            DEFAULT_WANDERING_TRADER_BASE_SPAWN_CHANCE_PERCENT,
            DEFAULT_WANDERING_TRADER_MAXIMUM_SPAWN_CHANCE_PERCENT,
            DEFAULT_WANDERING_TRADER_SPAWN_CHANCE_STEP_PERCENT,
            DEFAULT_WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE,
            false,
            false,
            true,
            true,
            false,
            true,
            false,
            false,
            false,
            false,
            DEFAULT_TRADE_BROWSER_MAX_RANGE_BLOCKS
        );
    }

    // Sits between the shorter forms and the canonical one: every shorter constructor delegates
    // here, as do many with methods. It fills the 14 periodic reroll, siege, iron golem and biome
    // components with fallbacks. So a copy built here loses the receiver's values for them unless
    // withPreservedZombieVillagerBiomeTypeOnCure copies them back.
    public ServerConfigModel(
        boolean autoCycleEnabled,
        int maxRerolls,
        long maxTimeSeconds,
        int rerollDelayTicks,
        boolean superchargedAutoCycleEnabled,
        boolean dynamicSuperchargedRerollsPerTick,
        int rerollsPerTick,
        boolean allowRerollsAfterTrading,
        boolean detrainEnabled,
        boolean lockedTradeVisibilityAllowed,
        boolean infiniteTradesEnabled,
        ForcedRestockMode forcedRestockMode,
        boolean resetDemandOnRestock,
        RestockDemandResetMode restockDemandResetMode,
        NitwitPolicyConfigModel nitwitPolicy,
        boolean poiDebugActionsEnabled,
        long minimumZombieCureTimeSeconds,
        long maximumZombieCureTimeSeconds,
        boolean forceVillagerInfectionWhenDifficultyBlocksConversion,
        boolean villagersFollowPlayersHoldingEmeralds,
        boolean villagersSlowlyRegenerateHealth,
        int villagerHealthRegenerationRateTicks,
        boolean leadableVillagers,
        boolean stackableCureDiscountsEnabled,
        int maximumCureDiscountStacks,
        boolean allowCuringWithoutWeakness,
        boolean zombieVillagerSpawnerSpawnsEnabled,
        double zombieVillagerSpawnChance,
        boolean villagersImmuneToBerryBushes,
        boolean emptyInventoryButtonEnabled,
        boolean villagerPickupEnabled,
        ShiftClickVillagerActionMode shiftClickVillagerActionMode,
        boolean exhaustedWanderingTradersSettle,
        int wanderingTraderVisitDelayTicks,
        int wanderingTraderBaseSpawnChancePercent,
        int wanderingTraderMaximumSpawnChancePercent,
        int wanderingTraderSpawnChanceStepPercent,
        int wanderingTraderSpawnOneInXChance,
        boolean nearestMatchRollbacksEnabled,
        boolean autoRollbackToNearestMatchOnStop,
        boolean updateNearestMatchTradesWhileCycling,
        boolean syncTradeViewOnlyOnAutoCycleStop,
        boolean seamlessInstantLevelUpsEnabled,
        boolean tradeLocateRequestsEnabled,
        boolean tradeBrowserDisabled,
        boolean longRangeTradingDisabled,
        boolean longRangeTradingPathfindEnabled,
        boolean longRangeTradingStuckFallbackEnabled,
        int tradeBrowserMaxRangeBlocks
    ) {
        // Fallbacks: periodic rerolls disabled with an 18000-tick interval and not allowed after
        // trading, sieges enabled at 10 percent, and iron golem spawns enabled with a 600-tick
        // cooldown and a 10-block range. Recent sleep is required, both attempt intervals are 0,
        // the required villager counts are 5 and 3, and biome preservation is on. defaults()
        // passes the same values for these components.
        this(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            true,
            DEFAULT_PERIODIC_REROLL_INTERVAL_TICKS,
            false,
            false,
            DEFAULT_ZOMBIE_SIEGE_NIGHT_CHANCE_PERCENT,
            false,
            DEFAULT_IRON_GOLEM_SPAWN_COOLDOWN_TICKS,
            DEFAULT_IRON_GOLEM_SPAWN_DETECTION_RANGE_BLOCKS,
            true,
            DEFAULT_IRON_GOLEM_GOSSIP_SPAWN_ATTEMPT_INTERVAL_TICKS,
            DEFAULT_IRON_GOLEM_PANIC_SPAWN_ATTEMPT_INTERVAL_TICKS,
            DEFAULT_IRON_GOLEM_GOSSIP_REQUIRED_VILLAGERS,
            DEFAULT_IRON_GOLEM_PANIC_REQUIRED_VILLAGERS,
            DEFAULT_PRESERVE_ZOMBIE_VILLAGER_BIOME_TYPE_ON_CURE
        );
    }

    // Builds the full starting configuration through the canonical constructor and takes the
    // nitwit policy from NitwitPolicyConfigModel.defaults(). Every number it passes is already
    // inside its clamp range, so the compact constructor stores them unchanged. With maxRerolls 0
    // and maxTimeSeconds 300, effectiveMaxRerolls() returns Integer.MAX_VALUE and maxTimeTicks()
    // returns 6000.
    public static ServerConfigModel defaults() {
        // Values are positional and follow the component order. Auto-cycle is on with a 4-tick
        // delay and 10 rerolls per tick, and supercharged cycling is off while dynamic rerolls are
        // on. Forced restocks use VANILLA with PARTIAL_DEMAND resets, and the shift-click mode is
        // PICK_UP_VILLAGER. The trade browser is enabled, but long-range trading is disabled with
        // both of its options on, and periodic rerolls are disabled.
        return new ServerConfigModel(
            true,
            0,
            300L,
            4,
            false,
            true,
            10,
            false,
            true,
            true,
            false,
            ForcedRestockMode.VANILLA,
            false,
            RestockDemandResetMode.PARTIAL_DEMAND,
            NitwitPolicyConfigModel.defaults(),
            true,
            DEFAULT_ZOMBIE_CURE_MIN_SECONDS,
            DEFAULT_ZOMBIE_CURE_MAX_SECONDS,
            true,
            false,
            true,
            DEFAULT_VILLAGER_HEALTH_REGENERATION_RATE_TICKS,
            false,
            false,
            DEFAULT_MAXIMUM_CURE_DISCOUNT_STACKS,
            false,
            false,
            DEFAULT_ZOMBIE_VILLAGER_SPAWN_CHANCE,
            false,
            true,
            true,
            ShiftClickVillagerActionMode.PICK_UP_VILLAGER,
            false,
            DEFAULT_WANDERING_TRADER_VISIT_DELAY_TICKS,
            DEFAULT_WANDERING_TRADER_BASE_SPAWN_CHANCE_PERCENT,
            DEFAULT_WANDERING_TRADER_MAXIMUM_SPAWN_CHANCE_PERCENT,
            DEFAULT_WANDERING_TRADER_SPAWN_CHANCE_STEP_PERCENT,
            DEFAULT_WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE,
            true,
            true,
            true,
            true,
            true,
            true,
            false,
            true,
            true,
            true,
            DEFAULT_TRADE_BROWSER_MAX_RANGE_BLOCKS,
            true,
            DEFAULT_PERIODIC_REROLL_INTERVAL_TICKS,
            false,
            false,
            DEFAULT_ZOMBIE_SIEGE_NIGHT_CHANCE_PERCENT,
            false,
            DEFAULT_IRON_GOLEM_SPAWN_COOLDOWN_TICKS,
            DEFAULT_IRON_GOLEM_SPAWN_DETECTION_RANGE_BLOCKS,
            true,
            DEFAULT_IRON_GOLEM_GOSSIP_SPAWN_ATTEMPT_INTERVAL_TICKS,
            DEFAULT_IRON_GOLEM_PANIC_SPAWN_ATTEMPT_INTERVAL_TICKS,
            DEFAULT_IRON_GOLEM_GOSSIP_REQUIRED_VILLAGERS,
            DEFAULT_IRON_GOLEM_PANIC_REQUIRED_VILLAGERS,
            DEFAULT_PRESERVE_ZOMBIE_VILLAGER_BIOME_TYPE_ON_CURE
        );
    }

    // Returns a copy rebuilt from this instance's components through the 44-argument constructor
    // and then the setters, so every value passes through the compact constructor again. Any
    // instance has already been clamped, and each clamp leaves an in-range value unchanged. So the
    // copy holds the same component values as this one and is equal to it under the record's
    // equals.
    public ServerConfigModel sanitized() {
        // Order matters here. The first call goes through a shorter constructor, which fills later
        // components with fallbacks, and the trade-browser and long-range setters keep those. The
        // periodic, siege and iron golem setters copy every component through the canonical
        // constructor, so placing them after the narrower ones keeps their values from being
        // replaced. The biome flag is applied last.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled
        ).withTradeBrowserDisabled(
            tradeBrowserDisabled
        ).withLongRangeTradingDisabled(
            longRangeTradingDisabled
        ).withLongRangeTradingPathfindEnabled(
            longRangeTradingPathfindEnabled
        ).withLongRangeTradingStuckFallbackEnabled(
            longRangeTradingStuckFallbackEnabled
        ).withTradeBrowserMaxRangeBlocks(
            tradeBrowserMaxRangeBlocks
        ).withPeriodicRerollsDisabled(
            periodicRerollsDisabled
        ).withPeriodicRerollIntervalTicks(
            periodicRerollIntervalTicks
        ).withAllowPeriodicRerollsAfterTrading(
            allowPeriodicRerollsAfterTrading
        ).withZombieSiegesDisabled(
            zombieSiegesDisabled
        ).withZombieSiegeNightChancePercent(
            zombieSiegeNightChancePercent
        ).withIronGolemSpawnsDisabled(
            ironGolemSpawnsDisabled
        ).withIronGolemSpawnCooldownTicks(
            ironGolemSpawnCooldownTicks
        ).withIronGolemSpawnDetectionRangeBlocks(
            ironGolemSpawnDetectionRangeBlocks
        ).withIronGolemRequireRecentSleep(
            ironGolemRequireRecentSleep
        ).withIronGolemGossipSpawnAttemptIntervalTicks(
            ironGolemGossipSpawnAttemptIntervalTicks
        ).withIronGolemPanicSpawnAttemptIntervalTicks(
            ironGolemPanicSpawnAttemptIntervalTicks
        ).withIronGolemGossipRequiredVillagers(
            ironGolemGossipRequiredVillagers
        ).withIronGolemPanicRequiredVillagers(
            ironGolemPanicRequiredVillagers
        ).withPreserveZombieVillagerBiomeTypeOnCure(preserveZombieVillagerBiomeTypeOnCure);
    }

    // Copies this instance's periodic reroll, siege, iron golem and biome components onto an
    // instance built through a shorter constructor, because that constructor would otherwise set
    // them to fallbacks. The argument must be derived from this instance, or unrelated components
    // would be mixed in.
    private ServerConfigModel withPreservedZombieVillagerBiomeTypeOnCure(ServerConfigModel updated) {
        // Components up to tradeBrowserMaxRangeBlocks come from updated, and the 14 after it come
        // from this instance. Example: withEmptyInventoryButtonEnabled(true) on an instance with
        // sieges disabled builds updated with sieges enabled, from the 49-argument fallbacks. This
        // call then sets zombieSiegesDisabled back to true.
        return new ServerConfigModel(
            updated.autoCycleEnabled,
            updated.maxRerolls,
            updated.maxTimeSeconds,
            updated.rerollDelayTicks,
            updated.superchargedAutoCycleEnabled,
            updated.dynamicSuperchargedRerollsPerTick,
            updated.rerollsPerTick,
            updated.allowRerollsAfterTrading,
            updated.detrainEnabled,
            updated.lockedTradeVisibilityAllowed,
            updated.infiniteTradesEnabled,
            updated.forcedRestockMode,
            updated.resetDemandOnRestock,
            updated.restockDemandResetMode,
            updated.nitwitPolicy,
            updated.poiDebugActionsEnabled,
            updated.minimumZombieCureTimeSeconds,
            updated.maximumZombieCureTimeSeconds,
            updated.forceVillagerInfectionWhenDifficultyBlocksConversion,
            updated.villagersFollowPlayersHoldingEmeralds,
            updated.villagersSlowlyRegenerateHealth,
            updated.villagerHealthRegenerationRateTicks,
            updated.leadableVillagers,
            updated.stackableCureDiscountsEnabled,
            updated.maximumCureDiscountStacks,
            updated.allowCuringWithoutWeakness,
            updated.zombieVillagerSpawnerSpawnsEnabled,
            updated.zombieVillagerSpawnChance,
            updated.villagersImmuneToBerryBushes,
            updated.emptyInventoryButtonEnabled,
            updated.villagerPickupEnabled,
            updated.shiftClickVillagerActionMode,
            updated.exhaustedWanderingTradersSettle,
            updated.wanderingTraderVisitDelayTicks,
            updated.wanderingTraderBaseSpawnChancePercent,
            updated.wanderingTraderMaximumSpawnChancePercent,
            updated.wanderingTraderSpawnChanceStepPercent,
            updated.wanderingTraderSpawnOneInXChance,
            updated.nearestMatchRollbacksEnabled,
            updated.autoRollbackToNearestMatchOnStop,
            updated.updateNearestMatchTradesWhileCycling,
            updated.syncTradeViewOnlyOnAutoCycleStop,
            updated.seamlessInstantLevelUpsEnabled,
            updated.tradeLocateRequestsEnabled,
            updated.tradeBrowserDisabled,
            updated.longRangeTradingDisabled,
            updated.longRangeTradingPathfindEnabled,
            updated.longRangeTradingStuckFallbackEnabled,
            updated.tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Replaces both zombie villager spawn settings in one copy. The two single-value setters below
    // call it and pass the other setting from this instance. The chance is clamped, so
    // withZombieSpawnSettings(true, 1.7) stores 1.0.
    public ServerConfigModel withZombieSpawnSettings(boolean spawnerSpawnsEnabled, double spawnChance) {
        // The rebuild goes through the 49-argument constructor, and the wrapper restores this
        // instance's biome flag.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            spawnerSpawnsEnabled,
            spawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes only the spawner flag and passes the current chance through unchanged.
    public ServerConfigModel withZombieVillagerSpawnerSpawnsEnabled(boolean value) {
        return withZombieSpawnSettings(value, zombieVillagerSpawnChance);
    }

    // Changes only the chance and keeps the current spawner flag. The chance is clamped to
    // 0.0..1.0 along the way.
    public ServerConfigModel withZombieVillagerSpawnChance(double value) {
        return withZombieSpawnSettings(zombieVillagerSpawnerSpawnsEnabled, value);
    }

    // Uses the canonical constructor, so every other component is copied unchanged. This is the
    // method sanitized() applies last.
    public ServerConfigModel withPreserveZombieVillagerBiomeTypeOnCure(boolean value) {
        // Lists all 63 components, so unlike the 49-argument setters it needs no helper. value
        // goes in the last slot, and the other values are already clamped, so they come through
        // unchanged.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            value
        );
    }

    // Changes the berry bush immunity flag through the 49-argument constructor. The wrapper copies
    // the current biome flag back.
    public ServerConfigModel withVillagersImmuneToBerryBushes(boolean value) {
        // value takes the slot between zombieVillagerSpawnChance and emptyInventoryButtonEnabled.
        // The next two slots are also booleans, so moving it by one position would still compile
        // while swapping two settings.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            value,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes the empty-inventory button flag through the 49-argument constructor. The biome flag
    // is copied back by the wrapper.
    public ServerConfigModel withEmptyInventoryButtonEnabled(boolean value) {
        // value goes between villagersImmuneToBerryBushes and villagerPickupEnabled, three
        // booleans in a row, where a shifted argument compiles without error.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            value,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes villager pickup through the 49-argument constructor. The biome flag is copied back
    // by the wrapper.
    public ServerConfigModel withVillagerPickupEnabled(boolean value) {
        // value sits between emptyInventoryButtonEnabled and the shift-click mode. defaults()
        // passes true here, while the short constructors pass false.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            value,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Replaces the shift-click mode. A null value throws NullPointerException from the compact
    // constructor, so no copy is returned. Otherwise the private helper restores the receiver's
    // last 14 components.
    public ServerConfigModel withShiftClickVillagerActionMode(ShiftClickVillagerActionMode value) {
        // The enum slot lies between two booleans, so an argument placed one slot off here fails
        // to compile instead of silently swapping settings.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            value,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes the exhausted-trader settle flag through the 49-argument constructor. The biome flag
    // is copied back by the wrapper.
    public ServerConfigModel withExhaustedWanderingTradersSettle(boolean value) {
        // value goes between the shift-click mode and the visit delay. Both neighbours have other
        // types, so a shifted argument here would not compile.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            value,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Keeps the current one-in-X chance and forwards the other four values to the five-argument
    // form.
    public ServerConfigModel withWanderingTraderVisitSettings(
        int visitDelayTicks,
        int baseSpawnChancePercent,
        int maximumSpawnChancePercent,
        int spawnChanceStepPercent
    ) {
        return withWanderingTraderVisitSettings(
            visitDelayTicks,
            baseSpawnChancePercent,
            maximumSpawnChancePercent,
            spawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance
        );
    }

    // Replaces all five wandering trader numbers at once. Each is clamped on its own, and then the
    // maximum is raised to the base if it is lower. Example: (600, 50, 30, 10, 0) stores delay
    // 1200, base 50, maximum 50, step 10 and one-in-X 1.
    public ServerConfigModel withWanderingTraderVisitSettings(
        int visitDelayTicks,
        int baseSpawnChancePercent,
        int maximumSpawnChancePercent,
        int spawnChanceStepPercent,
        int spawnOneInXChance
    ) {
        // The five int arguments sit next to each other in component order. They share a type, so
        // the compiler cannot catch a swapped pair. They must stay in the order visit delay, base,
        // maximum, step, one-in-X.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            visitDelayTicks,
            baseSpawnChancePercent,
            maximumSpawnChancePercent,
            spawnChanceStepPercent,
            spawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes only the one-in-X chance by passing the other four current values to the
    // five-argument form. A value of 0 is stored as 1.
    public ServerConfigModel withWanderingTraderSpawnOneInXChance(int value) {
        return withWanderingTraderVisitSettings(
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            value
        );
    }

    // Changes dynamic supercharged rerolls through the 49-argument constructor. The biome flag is
    // copied back by the wrapper.
    public ServerConfigModel withDynamicSuperchargedRerollsPerTick(boolean value) {
        // value follows superchargedAutoCycleEnabled, another boolean, and precedes the int
        // rerollsPerTick. The 15- to 27-argument constructors do not take this component and pass
        // true, so it stays true on instances built there until a setter such as this one changes
        // it.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            value,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes the nearest-match rollback flag through the 49-argument constructor. The biome flag
    // is copied back by the wrapper.
    public ServerConfigModel withNearestMatchRollbacksEnabled(boolean value) {
        // value is the first of a run of ten booleans that ends at
        // longRangeTradingStuckFallbackEnabled. Shifting an argument anywhere in that run still
        // compiles and swaps two settings. The short constructors pass false here, while
        // defaults() passes true.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            value,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes the auto-rollback-on-stop flag through the 49-argument constructor. The biome flag
    // is copied back by the wrapper.
    public ServerConfigModel withAutoRollbackToNearestMatchOnStop(boolean value) {
        // value is the second slot of that run of ten booleans, right after
        // nearestMatchRollbacksEnabled. The short-constructor fallback for it is false.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            value,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes the update-while-cycling flag through the 49-argument constructor. The biome flag is
    // copied back by the wrapper.
    public ServerConfigModel withUpdateNearestMatchTradesWhileCycling(boolean value) {
        // value is the third boolean of the run. The short constructors and defaults() both pass
        // true here.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            value,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes the sync-on-stop flag through the 49-argument constructor. The biome flag is copied
    // back by the wrapper.
    public ServerConfigModel withSyncTradeViewOnlyOnAutoCycleStop(boolean value) {
        // value is the fourth boolean of the run. Like update-while-cycling, it is true both in
        // the short-constructor fallbacks and in defaults().
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            value,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes the seamless level-up flag through the 49-argument constructor. The biome flag is
    // copied back by the wrapper.
    public ServerConfigModel withSeamlessInstantLevelUpsEnabled(boolean value) {
        // value is the fifth boolean of the run. The short constructors pass false here, while
        // defaults() passes true.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            value,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Builds through the 44-argument constructor, which replaces the trade-browser flag, the
    // long-range flags and the range with fallbacks. The chained setters copy those back from this
    // instance. Their own helper calls copy the last 14 components from the intermediate copies,
    // which hold fallbacks. So the outer helper, applied last, is what restores this instance's
    // values.
    public ServerConfigModel withTradeLocateRequestsEnabled(boolean value) {
        // Example: if this instance has the trade browser disabled and range 64, the fresh copy
        // first holds false and 256. withTradeBrowserDisabled and withTradeBrowserMaxRangeBlocks
        // then put back true and 64.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            value
        ).withTradeBrowserDisabled(
            tradeBrowserDisabled
        ).withLongRangeTradingDisabled(
            longRangeTradingDisabled
        ).withLongRangeTradingPathfindEnabled(
            longRangeTradingPathfindEnabled
        ).withLongRangeTradingStuckFallbackEnabled(
            longRangeTradingStuckFallbackEnabled
        ).withTradeBrowserMaxRangeBlocks(tradeBrowserMaxRangeBlocks));
    }

    // Builds through the 45-argument constructor, which takes the flag but resets the three
    // long-range components and the range. The chain copies those back from this instance, and the
    // helper then restores the last 14 components.
    public ServerConfigModel withTradeBrowserDisabled(boolean value) {
        // Example: with long-range trading disabled here, the 45-argument copy holds false for it,
        // and withLongRangeTradingDisabled(longRangeTradingDisabled) sets it back to true.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            value
        ).withLongRangeTradingDisabled(
            longRangeTradingDisabled
        ).withLongRangeTradingPathfindEnabled(
            longRangeTradingPathfindEnabled
        ).withLongRangeTradingStuckFallbackEnabled(
            longRangeTradingStuckFallbackEnabled
        ).withTradeBrowserMaxRangeBlocks(tradeBrowserMaxRangeBlocks));
    }

    // The 49-argument form takes every component this setter needs, so no chain is required, only
    // the helper for the last 14 components.
    public ServerConfigModel withLongRangeTradingDisabled(boolean value) {
        // value sits between tradeBrowserDisabled and the pathfind flag, both booleans, so a
        // one-slot shift would compile.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            value,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes only the pathfind flag through the 49-argument form, and the helper restores the
    // last 14 components.
    public ServerConfigModel withLongRangeTradingPathfindEnabled(boolean value) {
        // value sits between longRangeTradingDisabled and the stuck fallback flag, inside the
        // boolean run that ends before the range.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            value,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Changes only the stuck fallback flag, which is the last boolean before the range.
    public ServerConfigModel withLongRangeTradingStuckFallbackEnabled(boolean value) {
        // value is followed by the int range, so it is the final slot of the boolean run.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            value,
            tradeBrowserMaxRangeBlocks
        ));
    }

    // Replaces the trade browser range, clamped to 8..256: 4 becomes 8, 1000 becomes 256, and 64
    // stays 64.
    public ServerConfigModel withTradeBrowserMaxRangeBlocks(int value) {
        // value is the last argument of the 49-argument form. The helper then restores the 14
        // components that form does not take.
        return withPreservedZombieVillagerBiomeTypeOnCure(new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            value
        ));
    }

    // Lists all 63 components through the canonical constructor, so no helper is needed, and the
    // siege, iron golem and biome values are copied directly.
    public ServerConfigModel withPeriodicRerollsDisabled(boolean value) {
        // value is the first argument after the range, and it is followed by the int interval.
        // periodicRerollsEnabled() returns its inverse.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            value,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Inverse view of tradeBrowserDisabled. It returns true for defaults(), which passes false for
    // the disabled flag.
    public boolean tradeBrowserEnabled() {
        return !tradeBrowserDisabled;
    }

    // Inverts value and forwards it, so the copy is rebuilt through the 45-argument path of
    // withTradeBrowserDisabled, which restores the long-range components along the way.
    public ServerConfigModel withTradeBrowserEnabled(boolean value) {
        return withTradeBrowserDisabled(!value);
    }

    // Inverse view of periodicRerollsDisabled. It returns false for defaults() and for instances
    // from the short constructors, since both pass true for the disabled flag.
    public boolean periodicRerollsEnabled() {
        return !periodicRerollsDisabled;
    }

    // Inverts value and forwards it to withPeriodicRerollsDisabled, which keeps every other
    // component.
    public ServerConfigModel withPeriodicRerollsEnabled(boolean value) {
        return withPeriodicRerollsDisabled(!value);
    }

    // Replaces the periodic reroll interval through the canonical constructor. Negatives become 0
    // and larger values are kept, so -100 stores 0.
    public ServerConfigModel withPeriodicRerollIntervalTicks(int value) {
        // value sits between two booleans, periodicRerollsDisabled and
        // allowPeriodicRerollsAfterTrading, so a one-slot shift would fail to compile.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            value,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Changes whether periodic rerolls may continue after trading, and leaves the interval and the
    // disabled flag unchanged.
    public ServerConfigModel withAllowPeriodicRerollsAfterTrading(boolean value) {
        // value sits between the int interval and the boolean zombieSiegesDisabled. A shift toward
        // the siege flag would compile.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            value,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Changes the siege disabled flag through the canonical constructor. The night chance is kept
    // even while sieges are disabled.
    public ServerConfigModel withZombieSiegesDisabled(boolean value) {
        // value follows allowPeriodicRerollsAfterTrading, also a boolean, and precedes the int
        // night chance.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            value,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Inverse view of zombieSiegesDisabled. It returns true for defaults() and for the short
    // constructors, which all pass false.
    public boolean zombieSiegesEnabled() {
        return !zombieSiegesDisabled;
    }

    // Inverts value and forwards it to withZombieSiegesDisabled.
    public ServerConfigModel withZombieSiegesEnabled(boolean value) {
        return withZombieSiegesDisabled(!value);
    }

    // Replaces the siege night percentage, clamped to 0..100: 150 stores 100, and -1 stores 0.
    public ServerConfigModel withZombieSiegeNightChancePercent(int value) {
        // value sits between two booleans, zombieSiegesDisabled and ironGolemSpawnsDisabled, so a
        // one-slot shift would fail to compile.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            value,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Changes the iron golem disabled flag through the canonical constructor. The cooldown, range,
    // intervals and counts are kept as they are.
    public ServerConfigModel withIronGolemSpawnsDisabled(boolean value) {
        // value sits between two ints, the siege percentage and the cooldown, so a one-slot shift
        // would fail to compile.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            value,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Inverse view of ironGolemSpawnsDisabled. It returns true for defaults() and for the short
    // constructors, which pass false.
    public boolean ironGolemSpawnsEnabled() {
        return !ironGolemSpawnsDisabled;
    }

    // Inverts value and forwards it to withIronGolemSpawnsDisabled.
    public ServerConfigModel withIronGolemSpawnsEnabled(boolean value) {
        return withIronGolemSpawnsDisabled(!value);
    }

    // Replaces the iron golem spawn cooldown. -20 stores 0, and there is no ceiling.
    public ServerConfigModel withIronGolemSpawnCooldownTicks(int value) {
        // value is followed by the int detection range, so swapping those two would still compile.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            value,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Replaces the detection range, with negatives becoming 0, so
    // withIronGolemSpawnDetectionRangeBlocks(-4) stores 0.
    public ServerConfigModel withIronGolemSpawnDetectionRangeBlocks(int value) {
        // value sits between the int cooldown and the boolean sleep flag.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            value,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Changes the recent-sleep requirement, which is true in defaults() and in the
    // short-constructor fallbacks.
    public ServerConfigModel withIronGolemRequireRecentSleep(boolean value) {
        // value sits between two ints, the detection range and the gossip interval, so a one-slot
        // shift fails to compile.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            value,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Replaces the gossip attempt interval. Negatives become 0, which is also the fallback value.
    public ServerConfigModel withIronGolemGossipSpawnAttemptIntervalTicks(int value) {
        // value is followed by the panic interval, another int, so swapping the two would compile.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            value,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Replaces the panic attempt interval, with the same floor of 0.
    public ServerConfigModel withIronGolemPanicSpawnAttemptIntervalTicks(int value) {
        // value sits between the gossip interval and the gossip count, all ints.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            value,
            ironGolemGossipRequiredVillagers,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Replaces the gossip villager count. Zero or less becomes 1, so
    // withIronGolemGossipRequiredVillagers(0) stores 1.
    public ServerConfigModel withIronGolemGossipRequiredVillagers(int value) {
        // value sits between the panic interval and the panic count, all ints, so a shifted
        // argument still compiles.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            value,
            ironGolemPanicRequiredVillagers,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Replaces the panic villager count, with the same floor of 1. It is not compared with the
    // gossip count.
    public ServerConfigModel withIronGolemPanicRequiredVillagers(int value) {
        // value precedes the biome flag, which is the only boolean neighbour in this part of the
        // list.
        return new ServerConfigModel(
            autoCycleEnabled,
            maxRerolls,
            maxTimeSeconds,
            rerollDelayTicks,
            superchargedAutoCycleEnabled,
            dynamicSuperchargedRerollsPerTick,
            rerollsPerTick,
            allowRerollsAfterTrading,
            detrainEnabled,
            lockedTradeVisibilityAllowed,
            infiniteTradesEnabled,
            forcedRestockMode,
            resetDemandOnRestock,
            restockDemandResetMode,
            nitwitPolicy,
            poiDebugActionsEnabled,
            minimumZombieCureTimeSeconds,
            maximumZombieCureTimeSeconds,
            forceVillagerInfectionWhenDifficultyBlocksConversion,
            villagersFollowPlayersHoldingEmeralds,
            villagersSlowlyRegenerateHealth,
            villagerHealthRegenerationRateTicks,
            leadableVillagers,
            stackableCureDiscountsEnabled,
            maximumCureDiscountStacks,
            allowCuringWithoutWeakness,
            zombieVillagerSpawnerSpawnsEnabled,
            zombieVillagerSpawnChance,
            villagersImmuneToBerryBushes,
            emptyInventoryButtonEnabled,
            villagerPickupEnabled,
            shiftClickVillagerActionMode,
            exhaustedWanderingTradersSettle,
            wanderingTraderVisitDelayTicks,
            wanderingTraderBaseSpawnChancePercent,
            wanderingTraderMaximumSpawnChancePercent,
            wanderingTraderSpawnChanceStepPercent,
            wanderingTraderSpawnOneInXChance,
            nearestMatchRollbacksEnabled,
            autoRollbackToNearestMatchOnStop,
            updateNearestMatchTradesWhileCycling,
            syncTradeViewOnlyOnAutoCycleStop,
            seamlessInstantLevelUpsEnabled,
            tradeLocateRequestsEnabled,
            tradeBrowserDisabled,
            longRangeTradingDisabled,
            longRangeTradingPathfindEnabled,
            longRangeTradingStuckFallbackEnabled,
            tradeBrowserMaxRangeBlocks,
            periodicRerollsDisabled,
            periodicRerollIntervalTicks,
            allowPeriodicRerollsAfterTrading,
            zombieSiegesDisabled,
            zombieSiegeNightChancePercent,
            ironGolemSpawnsDisabled,
            ironGolemSpawnCooldownTicks,
            ironGolemSpawnDetectionRangeBlocks,
            ironGolemRequireRecentSleep,
            ironGolemGossipSpawnAttemptIntervalTicks,
            ironGolemPanicSpawnAttemptIntervalTicks,
            ironGolemGossipRequiredVillagers,
            value,
            preserveZombieVillagerBiomeTypeOnCure
        );
    }

    // Converts the time limit to ticks by multiplying by 20, with 0 meaning no limit: 0 gives
    // Long.MAX_VALUE, and 300 gives 6000.
    public long maxTimeTicks() {
        // The bound Long.MAX_VALUE / 20 keeps the multiplication from overflowing. Any count at or
        // above it returns Long.MAX_VALUE, and any count below it multiplies to less than
        // Long.MAX_VALUE.
        return maxTimeSeconds == 0L || maxTimeSeconds >= Long.MAX_VALUE / 20L ? Long.MAX_VALUE : maxTimeSeconds * 20L;
    }

    // Reads 0 as unlimited and returns Integer.MAX_VALUE for it, while other values such as 50 are
    // returned as stored. The compact constructor keeps maxRerolls at 0 or above, so the result is
    // never negative.
    public int effectiveMaxRerolls() {
        return maxRerolls == 0 ? Integer.MAX_VALUE : maxRerolls;
    }
}
