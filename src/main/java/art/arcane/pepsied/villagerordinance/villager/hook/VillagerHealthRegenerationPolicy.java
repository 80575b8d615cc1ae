/*
 * Config-derived rule for villager natural healing. The caller supplies a random roll, and
 * shouldHeal answers true only for a roll of 0 while the policy is enabled and health is above 0
 * but below maximum.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;

import java.util.Objects;

public record VillagerHealthRegenerationPolicy(
        boolean enabled,
        int averageHealTicks,
        float healAmount
) {
    private static final int HORSE_DEFAULT_AVERAGE_HEAL_TICKS = 900;
    private static final float VANILLA_HEAL_AMOUNT = 1.0F;

    /**
     * An averageHealTicks of 0 or less becomes 1, and a negative healAmount becomes 0, which makes
     * shouldHeal always false.
     */
    public VillagerHealthRegenerationPolicy {
        averageHealTicks = Math.max(1, averageHealTicks);
        healAmount = Math.max(0.0F, healAmount);
    }

    public static VillagerHealthRegenerationPolicy fromGameplay(GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        GameplayConfigModel.HealthRegenerationRules rules = gameplayConfig.villagers().healthRegeneration();
        // Only enabled and averageHealTicks come from config; the heal amount is fixed at 1.0.
        return new VillagerHealthRegenerationPolicy(
                rules.enabled(),
                rules.averageHealTicks(),
                VANILLA_HEAL_AMOUNT
        );
    }

    public static int horseDefaultAverageHealTicks() {
        return HORSE_DEFAULT_AVERAGE_HEAL_TICKS;
    }

    public boolean shouldHeal(int randomRoll, float currentHealth, float maxHealth) {
        // Health at exactly 0 or exactly maxHealth never heals, for example 20 of 20.
        return enabled
                && randomRoll == 0
                && healAmount > 0.0F
                && currentHealth > 0.0F
                && currentHealth < maxHealth;
    }
}
