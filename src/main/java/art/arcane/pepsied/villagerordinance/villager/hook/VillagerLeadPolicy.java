/*
 * Wraps the leadableVillagers setting as a single flag; fromGameplay throws on a null config.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;

import java.util.Objects;

public record VillagerLeadPolicy(boolean enabled) {
    public static VillagerLeadPolicy fromGameplay(GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        return new VillagerLeadPolicy(gameplayConfig.villagers().leadableVillagers());
    }
}
