/*
 * Checks that periodic rerolls wait for the configured interval even in a world whose game time is
 * far ahead of the server's tick count. With a 300-tick interval and world time set to 5,000,000,
 * a freshly spawned working villager must keep its offers for 250 ticks and have new ones after
 * 100 more.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import java.util.List;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_3852;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class PeriodicRerollJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    /** A world loaded from a save: its game time is far ahead of the server's tick count. */
    @Test
    void aWorkingVillagerGetsNewOffersAfterTheIntervalInAWorldWhoseTimeIsAhead() {
        ExampleHost host = StandInHostSupport.startHost();
        StandInHostSupport.setServerConfig("periodic_rerolls.enabled", "true");
        StandInHostSupport.setServerConfig("periodic_rerolls.interval_ticks", "300");
        host.world.time = 5_000_000L;
        host.world.timeOfDay = 2_000L;
        // Spawns a fresh level 1 librarian for this test, so its interval starts counting here and
        // not from the host's earlier villagers.
        class_1646 villager = host.spawnVillager(class_3852.LIBRARIAN, 1, 6.5, new class_2338(8, 64, 0));
        List<String> first = offers(villager);

        // 250 ticks is still short of the 300-tick interval, so the offers must not have changed.
        host.tick(250);
        assertEquals(first, offers(villager));
        // 100 more ticks bring the total to 350, which passes the interval once, so a reroll must
        // have happened.
        host.tick(100);
        assertNotEquals(first, offers(villager));
    }

    private static List<String> offers(class_1646 villager) {
        // Turns each offer into its toString form, in order, so whole offer lists can be compared
        // by equality.
        return villager.method_8264().stream().map(Object::toString).toList();
    }
}
