/*
 * Single switch read from gameplayConfig.villagers().detrainEnabled(). When it is false,
 * VillagerResetService returns DENIED_DISABLED and resets nothing.
 */
package art.arcane.pepsied.villagerordinance.villager.reset;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;

import java.util.Objects;

public record DetrainPolicy(boolean enabled) {
    public static DetrainPolicy fromGameplay(final GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        return new DetrainPolicy(gameplayConfig.villagers().detrainEnabled());
    }
}
