/*
 * Turns the flat server settings into an immutable, grouped view of gameplay rules: auto-cycling,
 * trades, villager behaviour, and POI debug actions. fromServer sanitizes the server model, then
 * builds every nested rule record from its values. Each nested record's compact constructor
 * applies its own floors, clamps and null checks, so a rules object holds in-range values whatever
 * its source. Villager rules nest four more groups: wandering trader visits, health regeneration,
 * zombie spawns, and zombie cures. All the types are records, so a changed setting means building
 * a new instance, not editing one.
 */
package art.arcane.pepsied.villagerordinance.config;

import java.util.Objects;

public record GameplayConfigModel(
        AutoCycleRules autoCycle,
        TradeRules trades,
        VillagerRules villagers,
        PoiDebugRules poiDebug
) {
    /**
     * Rejects a missing rule group at construction with a NullPointerException naming the
     * component, so callers can read any group without checking for null.
     */
    public GameplayConfigModel {
        autoCycle = Objects.requireNonNull(autoCycle, "autoCycle");
        trades = Objects.requireNonNull(trades, "trades");
        villagers = Objects.requireNonNull(villagers, "villagers");
        poiDebug = Objects.requireNonNull(poiDebug, "poiDebug");
    }

    /**
     * Derives the defaults from the server defaults rather than keeping a second set of values, so
     * both views agree.
     */
    public static GameplayConfigModel defaults() {
        return fromServer(ServerConfigModel.defaults());
    }

    /**
     * A null argument throws a NullPointerException with the message "serverConfig" before any
     * mapping happens.
     */
    public static GameplayConfigModel fromServer(ServerConfigModel serverConfig) {
        // Every value below is read from this sanitized copy. The nested constructors then clamp
        // again, so their ranges hold even for values the server model lets through.
        ServerConfigModel sanitizedServer = Objects.requireNonNull(serverConfig, "serverConfig").sanitized();
        // Arguments are positional and must follow each record's component order. Swapping two
        // adjacent booleans would still compile but would silently swap two settings. Some names
        // change here, for example syncTradeViewOnlyOnAutoCycleStop becomes
        // syncTradeViewOnlyOnStop.
        return new GameplayConfigModel(
                new AutoCycleRules(
                        sanitizedServer.autoCycleEnabled(),
                        sanitizedServer.effectiveMaxRerolls(),
                        sanitizedServer.maxTimeTicks(),
                        sanitizedServer.rerollDelayTicks(),
                        sanitizedServer.superchargedAutoCycleEnabled(),
                        sanitizedServer.dynamicSuperchargedRerollsPerTick(),
                        sanitizedServer.rerollsPerTick(),
                        sanitizedServer.nearestMatchRollbacksEnabled(),
                        sanitizedServer.autoRollbackToNearestMatchOnStop(),
                        sanitizedServer.updateNearestMatchTradesWhileCycling(),
                        sanitizedServer.syncTradeViewOnlyOnAutoCycleStop()
                ),
                new TradeRules(
                        sanitizedServer.allowRerollsAfterTrading(),
                        sanitizedServer.lockedTradeVisibilityAllowed(),
                        sanitizedServer.infiniteTradesEnabled(),
                        sanitizedServer.seamlessInstantLevelUpsEnabled(),
                        sanitizedServer.forcedRestockMode(),
                        sanitizedServer.resetDemandOnRestock(),
                        sanitizedServer.restockDemandResetMode()
                ),
                new VillagerRules(
                        sanitizedServer.detrainEnabled(),
                        sanitizedServer.nitwitPolicy(),
                        sanitizedServer.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                        sanitizedServer.villagersFollowPlayersHoldingEmeralds(),
                        sanitizedServer.leadableVillagers(),
                        sanitizedServer.villagersImmuneToBerryBushes(),
                        sanitizedServer.emptyInventoryButtonEnabled(),
                        sanitizedServer.villagerPickupEnabled(),
                        sanitizedServer.shiftClickVillagerActionMode(),
                        sanitizedServer.exhaustedWanderingTradersSettle(),
                        sanitizedServer.tradeLocateRequestsEnabled(),
                        new WanderingTraderVisitRules(
                                sanitizedServer.wanderingTraderVisitDelayTicks(),
                                sanitizedServer.wanderingTraderBaseSpawnChancePercent(),
                                sanitizedServer.wanderingTraderMaximumSpawnChancePercent(),
                                sanitizedServer.wanderingTraderSpawnChanceStepPercent(),
                                sanitizedServer.wanderingTraderSpawnOneInXChance()
                        ),
                        new HealthRegenerationRules(
                                sanitizedServer.villagersSlowlyRegenerateHealth(),
                                sanitizedServer.villagerHealthRegenerationRateTicks()
                        ),
                        new ZombieSpawnRules(
                                sanitizedServer.zombieVillagerSpawnerSpawnsEnabled(),
                                sanitizedServer.zombieVillagerSpawnChance()
                        ),
                        new ZombieCureRules(
                                sanitizedServer.minimumZombieCureTimeSeconds(),
                                sanitizedServer.maximumZombieCureTimeSeconds(),
                                sanitizedServer.stackableCureDiscountsEnabled(),
                                sanitizedServer.maximumCureDiscountStacks(),
                                sanitizedServer.allowCuringWithoutWeakness(),
                                sanitizedServer.preserveZombieVillagerBiomeTypeOnCure()
                        )
                ),
                new PoiDebugRules(sanitizedServer.poiDebugActionsEnabled())
        );
    }

    /**
     * Rebuilding the record only repeats the null checks above. The nested groups were already
     * normalized when they were built, so the copy holds the same values.
     */
    public GameplayConfigModel sanitized() {
        return new GameplayConfigModel(autoCycle, trades, villagers, poiDebug);
    }

    public record AutoCycleRules(
            boolean enabled,
            int maxRerolls,
            long maxTimeTicks,
            int rerollDelayTicks,
            boolean superchargedEnabled,
            boolean dynamicSuperchargedRerollsPerTick,
            int rerollsPerTick,
            boolean nearestMatchRollbacksEnabled,
            boolean autoRollbackToNearestMatchOnStop,
            boolean updateNearestMatchTradesWhileCycling,
            boolean syncTradeViewOnlyOnStop
    ) {
        /**
         * Applies floors only, with no upper limits. For example, maxRerolls 0 becomes 1,
         * maxTimeTicks 5 becomes 20, and rerollsPerTick -2 becomes 1. A negative rerollDelayTicks
         * becomes 0.
         */
        public AutoCycleRules {
            maxRerolls = Math.max(1, maxRerolls);
            maxTimeTicks = Math.max(20L, maxTimeTicks);
            rerollDelayTicks = Math.max(0, rerollDelayTicks);
            rerollsPerTick = Math.max(1, rerollsPerTick);
        }
    }

    public record TradeRules(
            boolean allowRerollsAfterTrading,
            boolean lockedTradeVisibilityAllowed,
            boolean infiniteTradesEnabled,
            boolean seamlessInstantLevelUpsEnabled,
            ForcedRestockMode forcedRestockMode,
            boolean resetDemandOnRestock,
            RestockDemandResetMode restockDemandResetMode
    ) {
        /**
         * The two mode enums must be present. The boolean flags need no checks.
         */
        public TradeRules {
            forcedRestockMode = Objects.requireNonNull(forcedRestockMode, "forcedRestockMode");
            restockDemandResetMode = Objects.requireNonNull(restockDemandResetMode, "restockDemandResetMode");
        }
    }

    public record VillagerRules(
            boolean detrainEnabled,
            NitwitPolicyConfigModel nitwitPolicy,
            boolean forceVillagerInfectionWhenDifficultyBlocksConversion,
            boolean followPlayersHoldingEmeralds,
            boolean leadableVillagers,
            boolean immuneToBerryBushes,
            boolean emptyInventoryButtonEnabled,
            boolean villagerPickupEnabled,
            ShiftClickVillagerActionMode shiftClickVillagerActionMode,
            boolean exhaustedWanderingTradersSettle,
            boolean tradeLocateRequestsEnabled,
            WanderingTraderVisitRules wanderingTraderVisits,
            HealthRegenerationRules healthRegeneration,
            ZombieSpawnRules zombieSpawns,
            ZombieCureRules zombieCure
    ) {
        /**
         * Each object-typed component is checked for null, including the four nested rule groups,
         * so readers can chain into them directly.
         */
        public VillagerRules {
            nitwitPolicy = Objects.requireNonNull(nitwitPolicy, "nitwitPolicy");
            shiftClickVillagerActionMode = Objects.requireNonNull(shiftClickVillagerActionMode, "shiftClickVillagerActionMode");
            wanderingTraderVisits = Objects.requireNonNull(wanderingTraderVisits, "wanderingTraderVisits");
            healthRegeneration = Objects.requireNonNull(healthRegeneration, "healthRegeneration");
            zombieSpawns = Objects.requireNonNull(zombieSpawns, "zombieSpawns");
            zombieCure = Objects.requireNonNull(zombieCure, "zombieCure");
        }
    }

    public record WanderingTraderVisitRules(
            int visitDelayTicks,
            int baseSpawnChancePercent,
            int maximumSpawnChancePercent,
            int spawnChanceStepPercent,
            int spawnOneInXChance
    ) {
        /**
         * Raises the visit delay to at least 1200 ticks, limits the three percentages to 0–100,
         * and gives the one-in-X chance a floor of 1.
         */
        public WanderingTraderVisitRules {
            visitDelayTicks = Math.max(1200, visitDelayTicks);
            baseSpawnChancePercent = Math.max(0, Math.min(100, baseSpawnChancePercent));
            maximumSpawnChancePercent = Math.max(0, Math.min(100, maximumSpawnChancePercent));
            spawnChanceStepPercent = Math.max(0, Math.min(100, spawnChanceStepPercent));
            spawnOneInXChance = Math.max(1, spawnOneInXChance);
            // The comparison runs after clamping, so it uses the clamped values. For example, base
            // 150 and maximum 90 become base 100 and maximum 90, and then the maximum is raised to
            // 100. Likewise, base 40 with maximum 25 ends as 40/40.
            if (maximumSpawnChancePercent < baseSpawnChancePercent) {
                maximumSpawnChancePercent = baseSpawnChancePercent;
            }
        }
    }

    public record HealthRegenerationRules(
            boolean enabled,
            int averageHealTicks
    ) {
        /**
         * A floor of 1 tick keeps the average heal interval positive. For example, 0 or -5 both
         * become 1.
         */
        public HealthRegenerationRules {
            averageHealTicks = Math.max(1, averageHealTicks);
        }
    }

    public record ZombieSpawnRules(
            boolean allowZombieVillagerSpawnerSpawns,
            double zombieVillagerSpawnChance
    ) {
        /**
         * Clamps into the 0.0–1.0 range, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
         */
        public ZombieSpawnRules {
            zombieVillagerSpawnChance = Math.max(0.0D, Math.min(1.0D, zombieVillagerSpawnChance));
        }
    }

    public record ZombieCureRules(
            long minimumCureTimeSeconds,
            long maximumCureTimeSeconds,
            boolean stackableDiscountsEnabled,
            int maximumDiscountStacks,
            boolean allowCuringWithoutWeakness,
            boolean preserveZombieVillagerBiomeTypeOnCure
    ) {
        /**
         * Cure times get a floor of 0 seconds, and the discount stack limit gets a floor of 1.
         */
        public ZombieCureRules {
            minimumCureTimeSeconds = Math.max(0L, minimumCureTimeSeconds);
            maximumCureTimeSeconds = Math.max(0L, maximumCureTimeSeconds);
            maximumDiscountStacks = Math.max(1, maximumDiscountStacks);
            // The ordering fix applies only when at least one bound is nonzero. For example,
            // minimum 300 and maximum 120 become 300 and 300. A 0/0 pair passes through unchanged.
            if (minimumCureTimeSeconds != 0L || maximumCureTimeSeconds != 0L) {
                if (maximumCureTimeSeconds < minimumCureTimeSeconds) {
                    maximumCureTimeSeconds = minimumCureTimeSeconds;
                }
            }
        }
    }

    /**
     * Holds a single flag with no validation.
     */
    public record PoiDebugRules(boolean actionsEnabled) {
    }
}
