/*
 * Keeps the wandering trader spawner's visit delay and spawn chance in line with the configured
 * rules, and does its work each time tick is called. Each tick finds the spawner by reflection in
 * the level's customSpawners list and reads its delay and chance. Any change is written both to
 * the spawner fields and to the level data, so the two always agree. Between ticks the instance
 * remembers the last delay it saw, the trader id and the rules, plus a chance stage. The stage
 * goes up one step after each cycle that brings no new trader, and drops back to zero when the
 * trader id changes. clear() forgets this state, so the next tick rebuilds it from the live
 * values.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_3218;
import net.minecraft.class_3990;
import net.minecraft.class_5268;
import net.minecraft.server.MinecraftServer;

public final class WanderingTraderVisitRuntime {
    private static final int VANILLA_DEFAULT_VISIT_DELAY_TICKS = 24000;
    private static final int VANILLA_BASE_SPAWN_CHANCE_PERCENT = 25;
    /**
     * A reset to the default delay only counts as a finished cycle if the delay seen on the
     * previous tick was at or below this many ticks.
     */
    private static final int VANILLA_CUSTOM_SPAWNER_TICK_DELAY = 1200;
    /**
     * Resolved once when the class loads; every read and write goes through read, readInt and
     * writeInt, which turn IllegalAccessException into IllegalStateException.
     */
    private static final Field CUSTOM_SPAWNERS = resolveField(class_3218.class, "customSpawners");
    private static final Field SPAWN_DELAY = resolveField(class_3990.class, "spawnDelay");
    private static final Field SPAWN_CHANCE = resolveField(class_3990.class, "spawnChance");

    /**
     * Delay as written or seen on the last tick; it is null before the first tick and after
     * clear().
     */
    private Integer lastObservedDelay;
    /**
     * Trader id held in the level data; if it differs across a finished cycle, the cycle counts as
     * a successful spawn.
     */
    private UUID lastTraderId;
    /**
     * A null value marks the instance as uninitialized; equals is used to detect that the config
     * changed.
     */
    private GameplayConfigModel.WanderingTraderVisitRules lastRules;
    /**
     * Number of steps added to the base chance; with base 10 and step 30, stage 2 gives 70.
     */
    private int chanceStage;

    public void handleWanderingTraderSpawnAttempt(long gameTick, boolean successfulSpawn) {
    }

    public void tick(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        class_3218 overworld = server.method_30002();
        // Returns without touching any remembered state when there is no overworld or its level
        // data is not the writable type.
        if (overworld == null || !(overworld.method_8401() instanceof class_5268 levelData)) {
            return;
        }

        class_3990 spawner = findSpawner(overworld);
        if (spawner == null) {
            return;
        }

        GameplayConfigModel.WanderingTraderVisitRules rules = VillagerOrdinanceConfigState.gameplay()
                .villagers()
                .wanderingTraderVisits();
        int currentDelay = readInt(spawner, SPAWN_DELAY);
        UUID currentTraderId = levelData.method_35506();
        // First tick after construction or clear(): the stage is recovered from the live chance
        // using the configured rules, and the live delay is treated as a share of the vanilla
        // default only when it equals that default; otherwise it is kept in configured units.
        if (lastRules == null) {
            chanceStage = inferInitialChanceStage(readInt(spawner, SPAWN_CHANCE), rules);
            // Example: with 20000 configured, a live 12000 stays 12000, while a live 30000 is
            // clamped to a ratio of 1 and becomes 20000.
            int initializedDelay = rescaleDelay(
                    currentDelay,
                    currentDelay == VANILLA_DEFAULT_VISIT_DELAY_TICKS
                            ? VANILLA_DEFAULT_VISIT_DELAY_TICKS
                            : rules.visitDelayTicks(),
                    rules.visitDelayTicks()
            );
            writeDelay(spawner, levelData, initializedDelay);
            writeChance(spawner, levelData, chanceForStage(chanceStage, rules));
            lastObservedDelay = initializedDelay;
            lastTraderId = currentTraderId;
            lastRules = rules;
            return;
        }

        // The vanilla spawner resets its delay to the default after a spawn attempt once the countdown ran out.
        boolean cycleResolved = currentDelay == VANILLA_DEFAULT_VISIT_DELAY_TICKS
                && lastObservedDelay != null
                && lastObservedDelay <= VANILLA_CUSTOM_SPAWNER_TICK_DELAY;
        if (cycleResolved) {
            // Objects.equals treats two null ids as equal, so a cycle in which no trader id
            // appears counts as a failure.
            boolean successfulSpawn = !Objects.equals(currentTraderId, lastTraderId);
            if (successfulSpawn) {
                chanceStage = 0;
            } else if (chanceForStage(chanceStage, rules) < rules.maximumSpawnChancePercent()) {
                chanceStage++;
            }

            // Each new cycle starts from the full configured delay and replaces the vanilla
            // default.
            writeDelay(spawner, levelData, rules.visitDelayTicks());
            writeChance(spawner, levelData, chanceForStage(chanceStage, rules));
            lastObservedDelay = rules.visitDelayTicks();
            lastTraderId = currentTraderId;
            lastRules = rules;
            return;
        }

        if (!rules.equals(lastRules)) {
            // The rules changed mid-cycle, so the time left keeps its share: 6000 left of an old
            // 24000, with a new value of 48000, gives 0.25 × 48000 = 12000.
            int adjustedDelay = rescaleDelay(currentDelay, lastRules.visitDelayTicks(), rules.visitDelayTicks());
            writeDelay(spawner, levelData, adjustedDelay);
            writeChance(spawner, levelData, chanceForStage(chanceStage, rules));
            lastObservedDelay = adjustedDelay;
            lastTraderId = currentTraderId;
            lastRules = rules;
            return;
        }

        // On a normal tick only the chance is put back, in case something else changed it; the
        // live delay is left to count down.
        int expectedChance = chanceForStage(chanceStage, rules);
        if (readInt(spawner, SPAWN_CHANCE) != expectedChance) {
            writeChance(spawner, levelData, expectedChance);
        }

        lastObservedDelay = currentDelay;
        lastTraderId = currentTraderId;
        lastRules = rules;
    }

    public void clear() {
        lastObservedDelay = null;
        lastTraderId = null;
        lastRules = null;
        chanceStage = 0;
    }

    /**
     * Returns the first matching spawner in the list, or null if the field does not hold a List or
     * no entry matches.
     */
    private class_3990 findSpawner(class_3218 level) {
        Object value = read(level, CUSTOM_SPAWNERS);
        if (!(value instanceof List<?> spawners)) {
            return null;
        }
        for (Object spawner : spawners) {
            if (spawner instanceof class_3990 wanderingTraderSpawner) {
                return wanderingTraderSpawner;
            }
        }
        return null;
    }

    /**
     * Maps a live chance back to a stage. Vanilla's starting 25 gives 0; any other chance was
     * saved under the configured rules, so with base 10 and step 30, 70 gives (70-10)/30 = 2.
     */
    private int inferInitialChanceStage(int currentChance, GameplayConfigModel.WanderingTraderVisitRules rules) {
        if (currentChance == VANILLA_BASE_SPAWN_CHANCE_PERCENT
                || currentChance <= rules.baseSpawnChancePercent() || rules.spawnChanceStepPercent() <= 0) {
            return 0;
        }
        return Math.max(0, (int) Math.round((currentChance - rules.baseSpawnChancePercent()) / (double) rules.spawnChanceStepPercent()));
    }

    /**
     * The step is added in long arithmetic and the result is clamped between base and maximum;
     * with base 10, step 30 and max 75, stage 3 gives 100, which is capped to 75.
     */
    private int chanceForStage(int stage, GameplayConfigModel.WanderingTraderVisitRules rules) {
        long candidate = (long) rules.baseSpawnChancePercent() + (long) Math.max(0, stage) * rules.spawnChanceStepPercent();
        return Math.max(rules.baseSpawnChancePercent(), Math.min(rules.maximumSpawnChancePercent(), (int) candidate));
    }

    /**
     * Scales the time left by its share of the old delay, clamped to 0..1, and returns at least 1;
     * a delay of zero or less means the countdown is over, so it returns the full new delay.
     */
    private int rescaleDelay(int currentDelay, int oldConfiguredDelay, int newConfiguredDelay) {
        if (currentDelay <= 0) {
            return newConfiguredDelay;
        }
        // Floors the old delay at 1 so the division can't be by zero.
        int safeOldDelay = Math.max(1, oldConfiguredDelay);
        double remainingRatio = Math.max(0D, Math.min(1D, currentDelay / (double) safeOldDelay));
        int adjustedDelay = (int) Math.round(newConfiguredDelay * remainingRatio);
        return Math.max(1, adjustedDelay);
    }

    /**
     * Writes to both places so the spawner and the saved level data keep the same delay.
     */
    private void writeDelay(class_3990 spawner, class_5268 levelData, int delay) {
        writeInt(spawner, SPAWN_DELAY, delay);
        levelData.method_18041(delay);
    }

    private void writeChance(class_3990 spawner, class_5268 levelData, int chance) {
        writeInt(spawner, SPAWN_CHANCE, chance);
        levelData.method_18042(chance);
    }

    private static Field resolveField(Class<?> owner, String name) {
        return RuntimeReflectionResolver.resolveDeclaredField(owner, name);
    }

    private Object read(Object instance, Field field) {
        try {
            return field.get(instance);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to read field " + field.getName(), exception);
        }
    }

    private int readInt(Object instance, Field field) {
        Object value = read(instance, field);
        if (value instanceof Integer integer) {
            return integer;
        }
        throw new IllegalStateException("Expected integer field " + field.getName() + " but found " + value);
    }

    private void writeInt(Object instance, Field field, int value) {
        try {
            field.setInt(instance, value);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to write field " + field.getName(), exception);
        }
    }
}
