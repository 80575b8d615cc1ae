/*
 * Controls iron golem spawning by villagers using live server config. A vanilla attempt enters
 * through handleSpawnAttempt, and tick can add extra attempts on configured intervals; both paths
 * reach trySpawnAttempt. That method checks the villager's own eligibility and suppresses spawning
 * when a golem is already near, tagging nearby villagers with a timed memory. It then reserves a
 * per-villager, per-mode time slot and requires enough eligible neighbours before
 * VillagerSpawnCompat places the golem. ATTEMPT_TRACKERS is static shared state keyed by villager
 * UUID, and only forgetAttemptTracking or clearAttemptTracking remove its entries.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.compat.VillagerSpawnCompat;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_3218;
import net.minecraft.class_4140;
import net.minecraft.class_4168;

public final class IronGolemSpawnHandler {
    /**
     * Vanilla reports how many villagers its attempt needs, and any count up to this value is
     * classed as a panic attempt.
     */
    static final int VANILLA_PANIC_REQUIRED_VILLAGERS = 3;
    static final int VANILLA_GOSSIP_REQUIRED_VILLAGERS = 5;

    /**
     * Search box offsets handed to VillagerSpawnCompat around the spawning villager's block
     * position: 10 blocks sideways, 8 up and 6 down.
     */
    private static final int GOLEM_SPAWN_SEARCH_HORIZONTAL_RANGE = 10;
    private static final int GOLEM_SPAWN_SEARCH_VERTICAL_UP_RANGE = 8;
    private static final int GOLEM_SPAWN_SEARCH_VERTICAL_DOWN_RANGE = 6;
    /**
     * Floor for the existing-golem scan, so a configured detection range of 6 still scans 10
     * blocks, while 16 scans 16.
     */
    private static final double MIN_EXISTING_GOLEM_CHECK_RANGE = 10.0;
    /**
     * Entries are created only when a positive interval is in force. A concurrent map allows
     * callers from different threads to share it.
     */
    private static final Map<UUID, AttemptTracker> ATTEMPT_TRACKERS = new ConcurrentHashMap<>();

    enum SpawnMode {
        GOSSIP,
        PANIC
    }

    private IronGolemSpawnHandler() {
    }

    public static boolean ironGolemSpawnsDisabled() {
        return VillagerOrdinanceConfigState.server().ironGolemSpawnsDisabled();
    }

    public static boolean ironGolemSpawnsEnabled() {
        return VillagerOrdinanceConfigState.server().ironGolemSpawnsEnabled();
    }

    public static int spawnCooldownTicks() {
        return VillagerOrdinanceConfigState.server().ironGolemSpawnCooldownTicks();
    }

    public static double spawnDetectionRangeBlocks() {
        return VillagerOrdinanceConfigState.server().ironGolemSpawnDetectionRangeBlocks();
    }

    public static boolean requireRecentSleep() {
        return VillagerOrdinanceConfigState.server().ironGolemRequireRecentSleep();
    }

    public static int gossipSpawnAttemptIntervalTicks() {
        return VillagerOrdinanceConfigState.server().ironGolemGossipSpawnAttemptIntervalTicks();
    }

    public static int panicSpawnAttemptIntervalTicks() {
        return VillagerOrdinanceConfigState.server().ironGolemPanicSpawnAttemptIntervalTicks();
    }

    public static int gossipRequiredVillagers() {
        return VillagerOrdinanceConfigState.server().ironGolemGossipRequiredVillagers();
    }

    public static int panicRequiredVillagers() {
        return VillagerOrdinanceConfigState.server().ironGolemPanicRequiredVillagers();
    }

    /**
     * When both intervals are 0 or less, tick returns immediately and only vanilla-driven attempts
     * happen.
     */
    public static boolean hasCustomAttemptScheduling() {
        return gossipSpawnAttemptIntervalTicks() > 0 || panicSpawnAttemptIntervalTicks() > 0;
    }

    /**
     * The vanilla count only chooses the mode. The number actually enforced comes from config for
     * that mode, so vanilla's 3 or 5 is replaced. Returns true only when a golem was spawned.
     */
    public static boolean handleSpawnAttempt(
            class_1646 villager,
            class_3218 level,
            long gameTime,
            int requiredVillagers
    ) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(level, "level");

        SpawnMode mode = classifyVanillaAttempt(requiredVillagers);
        return trySpawnAttempt(villager, level, gameTime, mode, requiredVillagersForMode(mode));
    }

    public static void tick(class_1646 villager, long gameTime) {
        Objects.requireNonNull(villager, "villager");
        if (!hasCustomAttemptScheduling() || !(villager.method_37908() instanceof class_3218 level) || ironGolemSpawnsDisabled()) {
            return;
        }

        // A brain that reports the activity tested here selects PANIC; every other state falls
        // back to GOSSIP.
        SpawnMode mode = villager.method_18868().method_18906(class_4168.field_18599)
                ? SpawnMode.PANIC
                : SpawnMode.GOSSIP;
        // One mode may be scheduled while the other is not, so a villager in the unscheduled mode
        // gets no extra attempt.
        if (spawnAttemptIntervalTicks(mode) <= 0) {
            return;
        }

        trySpawnAttempt(villager, level, gameTime, mode, requiredVillagersForMode(mode));
    }

    public static void forgetAttemptTracking(UUID villagerUuid) {
        if (villagerUuid != null) {
            ATTEMPT_TRACKERS.remove(villagerUuid);
        }
    }

    public static void clearAttemptTracking() {
        ATTEMPT_TRACKERS.clear();
    }

    public static void markGolemDetected(class_1309 entity) {
        Objects.requireNonNull(entity, "entity");

        // A cooldown of 0 or less erases the memory instead of storing it with an expiry.
        int cooldownTicks = spawnCooldownTicks();
        if (cooldownTicks <= 0) {
            entity.method_18868().method_18875(class_4140.field_25754);
            return;
        }

        entity.method_18868().method_24525(class_4140.field_25754, true, cooldownTicks);
    }

    /**
     * For example, a count of 3 or less gives PANIC, while 5 gives GOSSIP.
     */
    static SpawnMode classifyVanillaAttempt(int requiredVillagers) {
        return requiredVillagers <= VANILLA_PANIC_REQUIRED_VILLAGERS ? SpawnMode.PANIC : SpawnMode.GOSSIP;
    }

    /**
     * An interval of 0 or less always succeeds and never creates a tracker. Otherwise -1 means the
     * mode has never been attempted. With a last attempt at tick 100 and an interval of 40, tick
     * 139 is refused and tick 140 is accepted and recorded. The slot is recorded before the
     * caller's later checks, so it is used up even if no golem results.
     */
    static boolean reserveAttempt(UUID villagerUuid, SpawnMode mode, long gameTime, int intervalTicks) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(mode, "mode");

        if (intervalTicks <= 0) {
            return true;
        }

        AttemptTracker tracker = ATTEMPT_TRACKERS.computeIfAbsent(villagerUuid, ignored -> new AttemptTracker());
        long lastAttemptTick = tracker.lastAttemptTick(mode);
        if (lastAttemptTick >= 0L && gameTime < lastAttemptTick + intervalTicks) {
            return false;
        }

        tracker.record(mode, gameTime);
        return true;
    }

    private static boolean trySpawnAttempt(
            class_1646 villager,
            class_3218 level,
            long gameTime,
            SpawnMode mode,
            int requiredVillagers
    ) {
        if (!villager.method_20687(gameTime)) {
            return false;
        }

        List<class_1646> nearbyVillagers = nearbyVillagers(villager, level);
        // This runs before reserveAttempt, so a nearby golem blocks the spawn without consuming
        // the interval slot. It also refreshes the detected memory on every villager in range.
        if (hasNearbyIronGolem(villager, level)) {
            nearbyVillagers.forEach(IronGolemSpawnHandler::markGolemDetected);
            return false;
        }

        if (!reserveAttempt(villager.method_5667(), mode, gameTime, spawnAttemptIntervalTicks(mode))) {
            return false;
        }

        // A configured count of 0 or less is raised to 1. limit stops the stream as soon as enough
        // eligible villagers are found; for example, with 5 required and only 4 eligible, the
        // attempt fails.
        int requiredNearbyVillagers = Math.max(1, requiredVillagers);
        List<class_1646> nearbyEligibleVillagers = nearbyVillagers.stream()
                .filter(candidate -> candidate.method_20687(gameTime))
                .limit(requiredNearbyVillagers)
                .toList();
        if (nearbyEligibleVillagers.size() < requiredNearbyVillagers) {
            return false;
        }

        boolean spawned = VillagerSpawnCompat.trySpawnIronGolem(
                level,
                villager.method_24515(),
                GOLEM_SPAWN_SEARCH_HORIZONTAL_RANGE,
                GOLEM_SPAWN_SEARCH_VERTICAL_UP_RANGE,
                GOLEM_SPAWN_SEARCH_VERTICAL_DOWN_RANGE
        );
        // Tagging every nearby villager after a spawn starts the cooldown for the whole group, not
        // just the spawner.
        if (spawned) {
            nearbyVillagers.forEach(IronGolemSpawnHandler::markGolemDetected);
        }
        return spawned;
    }

    private static List<class_1646> nearbyVillagers(class_1646 villager, class_3218 level) {
        double detectionRange = spawnDetectionRangeBlocks();
        // The box grows the villager's bounding box by the detection range on every axis. The
        // returned list is reused for both eligibility counting and tagging.
        return level.method_18467(
                class_1646.class,
                villager.method_5829().method_1009(detectionRange, detectionRange, detectionRange)
        );
    }

    private static boolean hasNearbyIronGolem(class_1646 villager, class_3218 level) {
        double checkRange = Math.max(MIN_EXISTING_GOLEM_CHECK_RANGE, spawnDetectionRangeBlocks());
        return level.method_18467(
                class_1309.class,
                villager.method_5829().method_1009(checkRange, checkRange, checkRange)
        ).stream().anyMatch(entity -> entity.method_5864() == class_1299.field_6147);
    }

    private static int spawnAttemptIntervalTicks(SpawnMode mode) {
        return mode == SpawnMode.PANIC
                ? panicSpawnAttemptIntervalTicks()
                : gossipSpawnAttemptIntervalTicks();
    }

    private static int requiredVillagersForMode(SpawnMode mode) {
        return mode == SpawnMode.PANIC
                ? panicRequiredVillagers()
                : gossipRequiredVillagers();
    }

    /**
     * Holds one timestamp per mode, with -1 meaning no attempt yet, so gossip and panic intervals
     * run independently for the same villager.
     */
    private static final class AttemptTracker {
        private long lastGossipAttemptTick = -1L;
        private long lastPanicAttemptTick = -1L;

        long lastAttemptTick(SpawnMode mode) {
            return mode == SpawnMode.PANIC ? lastPanicAttemptTick : lastGossipAttemptTick;
        }

        void record(SpawnMode mode, long gameTime) {
            if (mode == SpawnMode.PANIC) {
                lastPanicAttemptTick = gameTime;
                return;
            }

            lastGossipAttemptTick = gameTime;
        }
    }
}
