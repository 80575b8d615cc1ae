/*
 * Re-rolls freshly spawned zombies between the plain and villager zombie entity types in two steps
 * that must run in order. markFreshSpawnCandidate tags an eligible entity based on its spawn type.
 * normalizeFreshSpawnCandidate later consumes that tag, rolls the configured chance, and converts
 * the entity when the roll disagrees with its current type. The tag is removed before the roll, so
 * each tagged entity is re-rolled at most once.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;

import java.util.Objects;

import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_3730;

public final class ZombieVillagerSpawnHandler {
	/**
	 * Scoreboard-style tag that carries the candidate mark from the spawn hook to the later
	 * normalize call.
	 */
	private static final String FRESH_SPAWN_CANDIDATE_TAG = "villager_ordinance_zombie_spawn_candidate";

	private ZombieVillagerSpawnHandler() {
	}

	public static void markFreshSpawnCandidate(class_1642 zombie, class_3730 spawnType) {
		Objects.requireNonNull(zombie, "zombie");
		Objects.requireNonNull(spawnType, "spawnType");

		if (!isSupportedZombieType(zombie) || !currentPolicy().supportsSpawnType(spawnType)) {
			return;
		}

		zombie.method_5780(FRESH_SPAWN_CANDIDATE_TAG);
	}

	public static class_1642 normalizeFreshSpawnCandidate(class_1642 zombie) {
		Objects.requireNonNull(zombie, "zombie");

		// An entity is returned untouched when its level reports method_8608, when it is not one
		// of the two supported types, or when it was never tagged.
		if (zombie.method_37908().method_8608()
				|| !isSupportedZombieType(zombie)
				|| !zombie.method_5752().contains(FRESH_SPAWN_CANDIDATE_TAG)) {
			return zombie;
		}

		zombie.method_5738(FRESH_SPAWN_CANDIDATE_TAG);
		boolean shouldBeZombieVillager = currentPolicy().shouldSpawnAsZombieVillager(zombie.method_59922());
		// If the roll already matches the current type, the entity is kept as it is.
		if (shouldBeZombieVillager && zombie.method_5864() == class_1299.field_6054) {
			return zombie;
		}

		if (!shouldBeZombieVillager && zombie.method_5864() == class_1299.field_6051) {
			return zombie;
		}

		class_1642 converted;
		if (shouldBeZombieVillager) {
			converted = zombie.method_29243(class_1299.field_6054, true);
		} else {
			converted = zombie.method_29243(class_1299.field_6051, true);
		}
		// A null result from the conversion means the original entity is returned unchanged.
		if (converted == null) {
			return zombie;
		}

		// Several values are copied from the original onto the converted entity; the last copied
		// value is capped at the converted entity's method_6063 result.
		converted.method_6127().method_26846(zombie.method_6127());
		converted.method_5952(zombie.method_5936());
		converted.method_5937(zombie.method_5961());
		converted.method_19540(zombie.method_6510());
		converted.method_7201(zombie.method_7211());
		converted.method_6033(Math.min(zombie.method_6032(), converted.method_6063()));
		return converted;
	}

	private static boolean isSupportedZombieType(class_1642 zombie) {
		return zombie.method_5864() == class_1299.field_6051 || zombie.method_5864() == class_1299.field_6054;
	}

	private static ZombieVillagerSpawnPolicy currentPolicy() {
		return ZombieVillagerSpawnPolicy.fromGameplay(VillagerOrdinanceConfigState.gameplay());
	}
}
