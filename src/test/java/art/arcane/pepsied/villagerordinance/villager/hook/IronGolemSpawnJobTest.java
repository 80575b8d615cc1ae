/*
 * Runs golem spawning in the test host. It calls IronGolemSpawnHandler.handleSpawnAttempt directly
 * with a count of 5, and a helper repeats the sleep-check override. Other helpers mark villagers
 * as having slept at the current world time, and count and remove golems so that a leftover golem
 * does not block the next attempt. The first test walks the gates: recent sleep, enough sleeping
 * villagers, an expired cooldown, and then spawns disabled. The second sets world time far ahead
 * of the host's ticks and expects the attempt interval to decide when the next golem appears.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1439;
import net.minecraft.class_1646;
import net.minecraft.class_3852;
import net.minecraft.class_4140;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class IronGolemSpawnJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    /** Vanilla's gossip attempt (5 villagers), which VillagerMixin hands to the mod's handler. */
    private static boolean vanillaAttempt(ExampleHost host, class_1646 villager) {
        return IronGolemSpawnHandler.handleSpawnAttempt(villager, host.world, host.world.method_8510(), 5);
    }

    /** VillagerMixin's override of the recent-sleep check (method_20741). */
    private static boolean sleepCheck(class_1646 villager, long time) {
        // Disabled spawns return false before any sleep state is read.
        if (IronGolemSpawnHandler.ironGolemSpawnsDisabled()) {
            return false;
        }
        // When recent sleep is not required, the villager's own check is not called at all.
        return !IronGolemSpawnHandler.requireRecentSleep() || villager.method_20741(time);
    }

    private static void sleep(ExampleHost host, class_1646 villager) {
        // Stores the current world time under class_4140.field_19385 in the villager's memory,
        // which the tests use to satisfy the recent-sleep gate.
        villager.method_18868().remember(class_4140.field_19385, host.world.method_8510());
    }

    /** Counts the golems in the world and removes them, so the next attempt is not blocked by one. */
    private static int takeGolems(ExampleHost host) {
        var golems = host.world.entities().stream().filter(entity -> entity instanceof class_1439 && !entity.method_31481()).toList();
        // The filter skips golems whose method_31481 is already true, so golems removed earlier
        // are not counted again.
        golems.forEach(golem -> golem.method_31472());
        return golems.size();
    }

    @Test
    void golemsNeedRecentSleepEnoughVillagersAndAnExpiredCooldownAndNoneSpawnWhenDisabled() {
        ExampleHost host = StandInHostSupport.startHost();
        // Three villagers are required and the cooldown is 40 ticks, so one sleeper is not enough
        // and the repeat attempt needs tick(41).
        StandInHostSupport.setServerConfig("iron_golems.gossip_required_villagers", "3");
        StandInHostSupport.setServerConfig("iron_golems.spawn_cooldown_ticks", "40");
        host.world.time = 500_000L;
        class_1646 villager = host.villagers.get(0);
        assertFalse(vanillaAttempt(host, villager));
        sleep(host, villager);
        // Only this villager has slept, which is short of the three required.
        assertFalse(vanillaAttempt(host, villager));
        host.villagers.forEach(other -> sleep(host, other));
        assertTrue(vanillaAttempt(host, villager));
        assertEquals(1, takeGolems(host));
        // Refused at once, because the 40-tick cooldown began with the golem just spawned.
        assertFalse(vanillaAttempt(host, villager));
        host.tick(41);
        assertTrue(vanillaAttempt(host, villager));
        assertEquals(1, takeGolems(host));

        // A fresh villager with no sleep memory fails the check until the requirement is turned
        // off.
        class_1646 sleepless = host.spawnVillager(class_3852.field_17051, 1, 6.5, null);
        assertFalse(sleepCheck(sleepless, host.world.method_8510()));
        StandInHostSupport.setServerConfig("iron_golems.require_recent_sleep", "false");
        assertTrue(sleepCheck(sleepless, host.world.method_8510()));
        StandInHostSupport.setServerConfig("iron_golems.spawns_enabled", "false");
        assertFalse(sleepCheck(villager, host.world.method_8510()));
        // Interval 1 and cooldown 0 remove both throttles, so the zero count after 45 ticks points
        // to the disabled flag rather than to a wait.
        StandInHostSupport.setServerConfig("iron_golems.gossip_spawn_attempt_interval_ticks", "1");
        StandInHostSupport.setServerConfig("iron_golems.spawn_cooldown_ticks", "0");
        host.tick(45);
        assertEquals(0, takeGolems(host));
    }

    @Test
    void attemptsInAWorldFarAheadOfTheServerTicksAreThrottledByTheIntervalNotRefusedForever() {
        ExampleHost host = StandInHostSupport.startHost();
        // Interval 200, one required villager and no cooldown: after the first golem, 150 ticks
        // bring none, and 60 more, 210 in all, bring one.
        StandInHostSupport.setServerConfig("iron_golems.gossip_spawn_attempt_interval_ticks", "200");
        StandInHostSupport.setServerConfig("iron_golems.gossip_required_villagers", "1");
        StandInHostSupport.setServerConfig("iron_golems.spawn_cooldown_ticks", "0");
        // World time is set directly to 1,000,000, far beyond the ticks the host will run, and the
        // interval must still let a later attempt through.
        host.world.time = 1_000_000L;
        class_1646 villager = host.villagers.get(0);
        sleep(host, villager);
        assertTrue(vanillaAttempt(host, villager));
        assertEquals(1, takeGolems(host));
        host.tick(150);
        assertEquals(0, takeGolems(host));
        host.tick(60);
        assertEquals(1, takeGolems(host));
    }
}
