/*
 * Holds the zombie villager cure settings in ticks, plus the arithmetic that applies them.
 * fromGameplay turns configured seconds into ticks at 20 per second, and the compact constructor
 * then normalizes the values. The timing helpers pick a start time inside the minimum–maximum
 * window and clamp running timers; both bounds at zero means an instant cure. The discount helpers
 * convert between a stack count and two raw values, at 20 and 25 per stack, infer stacks from
 * existing values and work out the count after one more cure.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;

import java.util.Objects;

public record ZombieVillagerCurePolicy(
        int minimumCureTicks,
        int maximumCureTicks,
        boolean stackableDiscountsEnabled,
        int maximumDiscountStacks,
        boolean allowCuringWithoutWeakness,
        boolean preserveZombieVillagerBiomeTypeOnCure
) {
    private static final int MAJOR_POSITIVE_PER_CURE = 20;
    private static final int MINOR_POSITIVE_PER_CURE = 25;

    public ZombieVillagerCurePolicy {
        minimumCureTicks = Math.max(0, minimumCureTicks);
        maximumCureTicks = Math.max(0, maximumCureTicks);
        maximumDiscountStacks = Math.max(1, maximumDiscountStacks);
        // Raises an inverted maximum up to the minimum, so 200 and 100 become 200 and 200.
        if ((minimumCureTicks != 0 || maximumCureTicks != 0) && maximumCureTicks < minimumCureTicks) {
            maximumCureTicks = minimumCureTicks;
        }
    }

    public static ZombieVillagerCurePolicy fromGameplay(GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        GameplayConfigModel.ZombieCureRules zombieCure = gameplayConfig.villagers().zombieCure();
        return new ZombieVillagerCurePolicy(
                secondsToTicks(zombieCure.minimumCureTimeSeconds()),
                secondsToTicks(zombieCure.maximumCureTimeSeconds()),
                zombieCure.stackableDiscountsEnabled(),
                zombieCure.maximumDiscountStacks(),
                zombieCure.allowCuringWithoutWeakness(),
                zombieCure.preserveZombieVillagerBiomeTypeOnCure()
        );
    }

    public boolean instantCure() {
        return this.minimumCureTicks == 0 && this.maximumCureTicks == 0;
    }

    public int configuredStartTicks(int randomOffset) {
        if (this.instantCure()) {
            return 0;
        }

        int safeOffset = Math.max(0, randomOffset);
        int range = Math.max(0, this.maximumCureTicks - this.minimumCureTicks);
        if (range == 0) {
            return this.minimumCureTicks;
        }

        // The offset is capped to the window; with min 100, max 300 and offset 500, the result is
        // 300.
        return this.minimumCureTicks + Math.min(range, safeOffset);
    }

    public int clampOngoingTicks(int currentTicks) {
        if (this.instantCure()) {
            return 0;
        }

        // A running timer is kept between 1 and the maximum, so 0 becomes 1 and 900 with max 600
        // becomes 600.
        return Math.min(Math.max(1, currentTicks), this.maximumCureTicks);
    }

    /**
     * Takes the larger of the two rounded-up estimates; major 45 gives 3, minor 30 gives 2, so the
     * result is 3.
     */
    public int inferExistingDiscountStacks(int majorPositiveRawValue, int minorPositiveRawValue) {
        return Math.max(
                ceilDiv(Math.max(0, majorPositiveRawValue), MAJOR_POSITIVE_PER_CURE),
                ceilDiv(Math.max(0, minorPositiveRawValue), MINOR_POSITIVE_PER_CURE)
        );
    }

    public int targetDiscountStacksAfterCure(int previousDiscountStacks) {
        if (!this.stackableDiscountsEnabled) {
            return 0;
        }

        // Adds one stack up to the cap; with a cap of 3, a previous 3 stays 3.
        return Math.min(this.maximumDiscountStacks, Math.max(0, previousDiscountStacks) + 1);
    }

    public int majorPositiveRawValueForStacks(int discountStacks) {
        return Math.max(0, discountStacks) * MAJOR_POSITIVE_PER_CURE;
    }

    public int minorPositiveRawValueForStacks(int discountStacks) {
        return Math.max(0, discountStacks) * MINOR_POSITIVE_PER_CURE;
    }

    private static int secondsToTicks(long seconds) {
        if (seconds <= 0L) {
            return 0;
        }

        // Saturates rather than overflowing, so 60 seconds gives 1200 ticks and huge values become
        // Integer.MAX_VALUE.
        long ticks = seconds >= (Long.MAX_VALUE / 20L)
                ? Long.MAX_VALUE
                : seconds * 20L;
        return ticks >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) ticks;
    }

    private static int ceilDiv(int numerator, int denominator) {
        if (numerator <= 0) {
            return 0;
        }

        // Rounds the quotient up, and a denominator below 1 is treated as 1.
        return (numerator + Math.max(1, denominator) - 1) / Math.max(1, denominator);
    }
}
