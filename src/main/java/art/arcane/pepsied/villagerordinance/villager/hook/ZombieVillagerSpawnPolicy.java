/*
 * Holds the zombie-villager spawn settings: which spawn types get re-rolled and the chance that a
 * re-roll produces a zombie villager. The compact constructor clamps the chance into 0 through 1,
 * including out-of-range config values. shouldSpawnAsZombieVillager compares a single method_43058
 * draw against that chance, so with a chance of 0.3 the roll succeeds when the draw is below 0.3.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;

import java.util.Objects;

import net.minecraft.class_3730;
import net.minecraft.class_5819;

public record ZombieVillagerSpawnPolicy(boolean allowZombieVillagerSpawnerSpawns, double zombieVillagerSpawnChance) {
	public static final double VANILLA_DEFAULT_CHANCE = 0.05D;

	public ZombieVillagerSpawnPolicy {
		zombieVillagerSpawnChance = Math.max(0.0D, Math.min(1.0D, zombieVillagerSpawnChance));
	}

	public static ZombieVillagerSpawnPolicy fromGameplay(GameplayConfigModel gameplayConfig) {
		Objects.requireNonNull(gameplayConfig, "gameplayConfig");
		GameplayConfigModel.ZombieSpawnRules zombieSpawns = gameplayConfig.villagers().zombieSpawns();
		return new ZombieVillagerSpawnPolicy(
				zombieSpawns.allowZombieVillagerSpawnerSpawns(),
				zombieSpawns.zombieVillagerSpawnChance());
	}

	/**
	 * Three spawn types are always accepted; class_3730.field_16469 is accepted only when
	 * allowZombieVillagerSpawnerSpawns is set.
	 */
	public boolean supportsSpawnType(class_3730 spawnType) {
		return spawnType == class_3730.field_16459
				|| spawnType == class_3730.field_16472
				|| spawnType == class_3730.field_16474
				|| (this.allowZombieVillagerSpawnerSpawns && spawnType == class_3730.field_16469);
	}

	public boolean shouldSpawnAsZombieVillager(class_5819 random) {
		Objects.requireNonNull(random, "random");
		return random.method_43058() < this.zombieVillagerSpawnChance;
	}
}
