/*
 * Calls ZombieSiegeHandler.resolveSiegeNightRoll with the world's random source and 10, counting
 * each 0 as a siege night. At zombie_sieges.siege_night_chance_percent 100 it must give 0. At 40
 * it must give about 800 sieges in 2000 rolls. With zombie_sieges.enabled false it must give 1,
 * even at 100.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import net.fabricmc.loader.impl.ExampleHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ZombieSiegeJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    /** The village siege's midnight roll, as VillageSiegeMixin hands it to the handler: 0 starts a siege. */
    @Test
    void siegeNightRollFollowsTheConfiguredChance() {
        ExampleHost host = StandInHostSupport.startHost();
        StandInHostSupport.setServerConfig("zombie_sieges.siege_night_chance_percent", "100");
        assertEquals(0, ZombieSiegeHandler.resolveSiegeNightRoll(host.world.random, 10));

        StandInHostSupport.setServerConfig("zombie_sieges.siege_night_chance_percent", "40");
        int sieges = 0;
        for (int night = 0; night < 2000; night++) {
            // 1 - roll adds one to the count for each 0 result and nothing for a 1.
            sieges += 1 - ZombieSiegeHandler.resolveSiegeNightRoll(host.world.random, 10);
        }
        // At 40 percent the expected count is 0.4 × 2000 = 800 with a standard deviation near
        // sqrt(2000 × 0.4 × 0.6) ≈ 22, so the 680 to 920 window is about five deviations either
        // side.
        assertTrue(sieges > 680 && sieges < 920, "sieges in 2000 nights: " + sieges);

        // Disabling the feature must win over the 100 percent chance set just after it.
        StandInHostSupport.setServerConfig("zombie_sieges.enabled", "false");
        StandInHostSupport.setServerConfig("zombie_sieges.siege_night_chance_percent", "100");
        assertEquals(1, ZombieSiegeHandler.resolveSiegeNightRoll(host.world.random, 10));
    }
}
