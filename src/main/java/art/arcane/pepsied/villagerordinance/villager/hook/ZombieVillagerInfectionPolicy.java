/*
 * Decides whether infection should be forced when the difficulty would otherwise block the
 * conversion, reading one flag from the sanitized gameplay config; shouldForceInfection is true
 * only when that flag is on and the difficulty is not class_1267.field_5807.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;

import java.util.Objects;

import net.minecraft.class_1267;

public record ZombieVillagerInfectionPolicy(boolean enabled) {
	public static ZombieVillagerInfectionPolicy fromGameplay(GameplayConfigModel gameplayConfig) {
		GameplayConfigModel sanitized = Objects.requireNonNull(gameplayConfig, "gameplayConfig").sanitized();
		return new ZombieVillagerInfectionPolicy(
				sanitized.villagers().forceVillagerInfectionWhenDifficultyBlocksConversion());
	}

	public boolean shouldForceInfection(class_1267 difficulty) {
		return this.enabled && Objects.requireNonNull(difficulty, "difficulty") != class_1267.field_5807;
	}
}
