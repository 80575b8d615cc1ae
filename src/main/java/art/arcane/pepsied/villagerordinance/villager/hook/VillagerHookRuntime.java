/*
 * Keeps a per-UUID registry of loaded villagers and, on each call to tick, keeps their emerald
 * tempt goal in step with config, runs health regeneration and golem spawn attempts, and applies
 * the nitwit policy when a tracked villager stops being a baby. Load and unload calls add and drop
 * entries in three concurrent maps keyed by the villager UUID. tick also prunes entries whose
 * villager fails its level and method_5805/method_31481 checks. The nitwit policy is rebuilt from
 * config on each tick, and when its conversion flag switches on, every tracked villager is run
 * through the policy once. A converted result rewrites the villager's data and invalidates its
 * locked trade cache entry.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.VillagerOrdinance;
import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheInvalidationReason;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheService;
import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;
import art.arcane.pepsied.villagerordinance.villager.nitwit.NitwitPolicy;
import art.arcane.pepsied.villagerordinance.villager.nitwit.NitwitPolicyHook;
import art.arcane.pepsied.villagerordinance.villager.nitwit.NitwitPolicyRequest;
import art.arcane.pepsied.villagerordinance.villager.nitwit.NitwitPolicyResult;
import art.arcane.pepsied.villagerordinance.villager.nitwit.NitwitPolicyService;
import art.arcane.pepsied.villagerordinance.villager.nitwit.VillagerNitwitState;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1308;
import net.minecraft.class_1355;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3852;
import net.minecraft.class_4140;
import net.minecraft.class_7923;

public final class VillagerHookRuntime {
    private static final int EMERALD_TEMPT_GOAL_PRIORITY = 2;
    /**
     * Resolved once, when the class is initialised, from the declared field named goalSelector on
     * class_1308; every goal add and remove reads the selector through it.
     */
    private static final Field GOAL_SELECTOR_FIELD = resolveMobField("goalSelector");

    private final NitwitPolicyService nitwitPolicyService = new NitwitPolicyService();
    private final LockedTradeCacheService lockedTradeCacheService;
    /**
     * ConcurrentHashMap iterators tolerate the removals that tick and the reapply sweep make on
     * these maps while iterating them.
     */
    private final Map<UUID, class_1646> trackedVillagers = new ConcurrentHashMap<>();
    /**
     * Holds the last method_6109 value seen for each villager, which tick compares with the
     * current value to spot the true-to-false change.
     */
    private final Map<UUID, Boolean> trackedBabyStates = new ConcurrentHashMap<>();
    /**
     * Holds at most one goal per villager, which is what stops syncEmeraldTemptGoal from adding a
     * new goal on every tick.
     */
    private final Map<UUID, VillagerEmeraldTemptGoal> emeraldTemptGoals = new ConcurrentHashMap<>();
    /**
     * The policy seen on the previous tick; only its conversion flag is compared, to detect the
     * off-to-on switch.
     */
    private NitwitPolicy lastObservedPolicy = NitwitPolicy.fromGameplay(VillagerOrdinanceConfigState.gameplay());

    public VillagerHookRuntime(LockedTradeCacheService lockedTradeCacheService) {
        this.lockedTradeCacheService = Objects.requireNonNull(lockedTradeCacheService, "lockedTradeCacheService");
    }

    /**
     * Throws on a null villager or hook and on a negative gameTick. The baby flag is stored before
     * the policy runs, so a conversion can overwrite it with the value after conversion.
     */
    public void handleVillagerLoad(class_1646 villager, NitwitPolicyHook hook, boolean newNitwitWouldAppear, boolean preventionAllowed, long gameTick) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(hook, "hook");
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }

        UUID villagerUuid = villager.method_5667();
        this.trackedVillagers.put(villagerUuid, villager);
        this.trackedBabyStates.put(villagerUuid, villager.method_6109());
        this.syncEmeraldTemptGoal(villager, VillagerOrdinanceConfigState.gameplay().villagers().followPlayersHoldingEmeralds());
        this.applyNitwitPolicy(villager, hook, newNitwitWouldAppear, preventionAllowed, gameTick);
    }

    /**
     * Drops all per-villager state, including golem attempt tracking; the goal is taken off the
     * selector while the villager instance is still at hand.
     */
    public void handleVillagerUnload(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        UUID villagerUuid = villager.method_5667();
        this.removeEmeraldTemptGoal(villagerUuid, villager);
        IronGolemSpawnHandler.forgetAttemptTracking(villagerUuid);
        this.trackedVillagers.remove(villagerUuid);
        this.trackedBabyStates.remove(villagerUuid);
    }

    public void tick(long gameTick) {
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }

        // Config is read once per call, so every villager in this tick sees the same settings.
        GameplayConfigModel gameplayConfig = VillagerOrdinanceConfigState.gameplay();
        NitwitPolicy currentPolicy = NitwitPolicy.fromGameplay(gameplayConfig);
        VillagerHealthRegenerationPolicy healthRegenerationPolicy = VillagerHealthRegenerationPolicy.fromGameplay(gameplayConfig);
        // Only the false-to-true edge triggers the sweep: if the flag stays true across ticks,
        // existing villagers are not run again, and villagers loaded later get the policy through
        // handleVillagerLoad.
        if (!this.lastObservedPolicy.convertExistingNitwitsToUnemployed() && currentPolicy.convertExistingNitwitsToUnemployed()) {
            this.reapplyNitwitConversionToTrackedVillagers(currentPolicy, gameTick);
        }
        this.lastObservedPolicy = currentPolicy;

        for (Map.Entry<UUID, class_1646> entry : this.trackedVillagers.entrySet()) {
            class_1646 villager = entry.getValue();
            // Villagers not on a class_3218 level, or failing the method_5805/method_31481 checks,
            // are forgotten here, together with their goal and golem tracking, without waiting for
            // an unload call.
            if (!(villager.method_37908() instanceof class_3218) || !villager.method_5805() || villager.method_31481()) {
                this.removeEmeraldTemptGoal(entry.getKey(), villager);
                IronGolemSpawnHandler.forgetAttemptTracking(entry.getKey());
                this.trackedVillagers.remove(entry.getKey());
                this.trackedBabyStates.remove(entry.getKey());
                continue;
            }

            this.syncEmeraldTemptGoal(villager, gameplayConfig.villagers().followPlayersHoldingEmeralds());
            this.applyHealthRegeneration(villager, healthRegenerationPolicy);
            // Golem attempts run on world time, the clock of vanilla's hooked attempts and method_20687.
            IronGolemSpawnHandler.tick(villager, villager.method_37908().method_8510());
            boolean isBaby = villager.method_6109();
            // put returns the previous value, so one call stores the new flag and yields the old
            // one; the null returned for a villager with no stored flag never equals TRUE.
            Boolean wasBaby = this.trackedBabyStates.put(entry.getKey(), isBaby);
            // A villager that just grew up gets the nitwit policy applied once at maturation.
            if (Boolean.TRUE.equals(wasBaby) && !isBaby) {
                // The villager's current nitwit status is passed as newNitwitWouldAppear, and this
                // tick's policy is reused rather than reading config again.
                this.applyNitwitPolicy(villager, NitwitPolicyHook.MATURATION, nitwitState(villager).isNitwit(), true, gameTick, currentPolicy);
                // Stores the flag again after the policy ran, since a conversion may change it.
                this.trackedBabyStates.put(entry.getKey(), villager.method_6109());
            }
        }
    }

    /**
     * Does nothing when disabled. Otherwise it draws a value from method_59922 bounded by
     * averageHealTicks, and shouldHeal decides from that value, the current health and method_6063
     * whether method_6025 adds healAmount.
     */
    private void applyHealthRegeneration(class_1646 villager, VillagerHealthRegenerationPolicy policy) {
        if (!policy.enabled()) {
            return;
        }

        float currentHealth = villager.method_6032();
        if (policy.shouldHeal(villager.method_59922().method_43048(policy.averageHealTicks()), currentHealth, villager.method_6063())) {
            villager.method_6025(policy.healAmount());
        }
    }

    public void clear() {
        // Goals are removed while the villager instances are still tracked; the map clear that
        // follows also drops any goal whose villager is not tracked.
        for (Map.Entry<UUID, class_1646> entry : this.trackedVillagers.entrySet()) {
            this.removeEmeraldTemptGoal(entry.getKey(), entry.getValue());
        }
        this.emeraldTemptGoals.clear();
        IronGolemSpawnHandler.clearAttemptTracking();
        this.trackedVillagers.clear();
        this.trackedBabyStates.clear();
        // Resetting to the current config means a tick right after clear does not treat an
        // already-on conversion flag as a fresh switch-on.
        this.lastObservedPolicy = NitwitPolicy.fromGameplay(VillagerOrdinanceConfigState.gameplay());
    }

    /**
     * Builds the policy from current config, for calls made outside tick.
     */
    private void applyNitwitPolicy(class_1646 villager, NitwitPolicyHook hook, boolean newNitwitWouldAppear, boolean preventionAllowed, long gameTick) {
        this.applyNitwitPolicy(
            villager,
            hook,
            newNitwitWouldAppear,
            preventionAllowed,
            gameTick,
            NitwitPolicy.fromGameplay(VillagerOrdinanceConfigState.gameplay())
        );
    }

    /**
     * Skips the service when both conversion and prevention are off. Otherwise the request carries
     * the villager's target, hook, tick and current state, and only a converted result changes
     * anything: the new state is written, the stored baby flag refreshed, the locked trade cache
     * entry invalidated with PROFESSION_CHANGED, and an info line logged.
     */
    private void applyNitwitPolicy(class_1646 villager, NitwitPolicyHook hook, boolean newNitwitWouldAppear, boolean preventionAllowed, long gameTick, NitwitPolicy policy) {
        if (!policy.convertExistingNitwitsToUnemployed() && !policy.preventNewNitwits()) {
            return;
        }

        NitwitPolicyResult result = this.nitwitPolicyService.apply(
            new NitwitPolicyRequest(
                this.villagerTarget(villager),
                hook,
                gameTick,
                this.nitwitState(villager),
                newNitwitWouldAppear,
                preventionAllowed
            ),
            policy
        );
        if (!result.converted()) {
            return;
        }

        this.applyNitwitState(villager, result.villagerState());
        this.trackedBabyStates.put(villager.method_5667(), villager.method_6109());
        this.lockedTradeCacheService.invalidate(villager.method_5667(), LockedTradeCacheInvalidationReason.PROFESSION_CHANGED);
        VillagerOrdinance.LOGGER.info("Applied nitwit policy {} to villager {} at {}", result.status(), villager.method_5667(), hook);
    }

    /**
     * Runs on the switch-on tick with CHUNK_OR_ENTITY_LOAD as the hook and both
     * newNitwitWouldAppear and preventionAllowed false. Stale entries are pruned here exactly as
     * in tick.
     */
    private void reapplyNitwitConversionToTrackedVillagers(NitwitPolicy policy, long gameTick) {
        for (Map.Entry<UUID, class_1646> entry : this.trackedVillagers.entrySet()) {
            class_1646 villager = entry.getValue();
            if (!(villager.method_37908() instanceof class_3218) || !villager.method_5805() || villager.method_31481()) {
                this.removeEmeraldTemptGoal(entry.getKey(), villager);
                IronGolemSpawnHandler.forgetAttemptTracking(entry.getKey());
                this.trackedVillagers.remove(entry.getKey());
                this.trackedBabyStates.remove(entry.getKey());
                continue;
            }

            this.applyNitwitPolicy(villager, NitwitPolicyHook.CHUNK_OR_ENTITY_LOAD, false, false, gameTick, policy);
        }
    }

    /**
     * Idempotent: when enabled it adds a goal at priority 2 only if none is recorded for this
     * UUID, and when disabled it removes any recorded goal. Example: a villager loaded with the
     * setting on gets one goal, and later ticks find it in the map and add nothing.
     */
    private void syncEmeraldTemptGoal(class_1646 villager, boolean enabled) {
        UUID villagerUuid = villager.method_5667();
        VillagerEmeraldTemptGoal existingGoal = this.emeraldTemptGoals.get(villagerUuid);
        if (enabled) {
            if (existingGoal == null) {
                VillagerEmeraldTemptGoal goal = new VillagerEmeraldTemptGoal(villager);
                this.goalSelector(villager).method_6277(EMERALD_TEMPT_GOAL_PRIORITY, goal);
                this.emeraldTemptGoals.put(villagerUuid, goal);
            }
            return;
        }

        this.removeEmeraldTemptGoal(villagerUuid, villager);
    }

    private void removeEmeraldTemptGoal(UUID villagerUuid, class_1646 villager) {
        // The map entry goes first; the selector is read only when a goal was recorded, so calling
        // this for a villager without a goal does nothing.
        VillagerEmeraldTemptGoal removedGoal = this.emeraldTemptGoals.remove(villagerUuid);
        if (removedGoal != null) {
            this.goalSelector(villager).method_6280(removedGoal);
        }
    }

    // The mob's goal selector is not publicly exposed, so it is read reflectively.
    private class_1355 goalSelector(class_1646 villager) {
        try {
            return (class_1355) GOAL_SELECTOR_FIELD.get(villager);
        } catch (IllegalAccessException exception) {
            // Callers get an unchecked IllegalStateException instead of having to handle
            // IllegalAccessException.
            throw new IllegalStateException("Failed to access Villager goal selector", exception);
        }
    }

    private static Field resolveMobField(String name) {
        return RuntimeReflectionResolver.resolveDeclaredField(class_1308.class, name);
    }

    private void applyNitwitState(class_1646 villager, VillagerNitwitState state) {
        // Passes field_18439 to method_19176 and forgets three class_4140 entries before the data
        // is replaced with profession class_3852.field_17051 at the state's professionLevel. Adult
        // states get method_5614(0), others method_7217(true). The cast on the last line requires
        // the villager's level to be a class_3218.
        villager.method_19176(class_4140.field_18439);
        villager.method_18868().method_18875(class_4140.field_18439);
        villager.method_18868().method_18875(class_4140.field_25160);
        villager.method_18868().method_18875(class_4140.field_19386);
        villager.method_7195(villager.method_7231()
            .method_16921(class_3852.field_17051)
            .method_16920(state.professionLevel()));
        if (state.adult()) {
            villager.method_5614(0);
        } else {
            villager.method_7217(true);
        }
        villager.method_19179((class_3218) villager.method_37908());
    }

    /**
     * adult is the inverse of method_6109; the profession is stored as the string of its id from
     * class_7923.field_41195, and the level comes from method_16925.
     */
    private VillagerNitwitState nitwitState(class_1646 villager) {
        return new VillagerNitwitState(
            !villager.method_6109(),
            class_7923.field_41195.method_10221(villager.method_7231().method_16924()).toString(),
            villager.method_7231().method_16925()
        );
    }

    private VillagerTarget villagerTarget(class_1646 villager) {
        // The block position is read once, and its three coordinates go into the WorldPosition
        // together with the level key string.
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
}
