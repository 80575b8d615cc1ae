/*
 * Sets the regeneration interval to one tick, drops a villager to 10 health and expects 13 after
 * three ticks, one point per tick. After regeneration is turned off, the same setup must stay at
 * 10.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class HealthRegenerationJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void hurtVillagersHealAtTheConfiguredRateAndNotWhenTurnedOff() {
        ExampleHost host = StandInHostSupport.startHost();
        // Set before the health drop, so the one-tick interval applies from the first of the three
        // ticks.
        StandInHostSupport.setServerConfig("villager_health.health_regeneration_rate_ticks", "1");
        class_1646 villager = host.villagers.get(0);
        villager.method_6033(10.0F);
        host.tick(3);
        assertEquals(13.0F, villager.method_6032());

        StandInHostSupport.setServerConfig("villager_health.villagers_slowly_regenerate_health", "false");
        villager.method_6033(10.0F);
        host.tick(3);
        assertEquals(10.0F, villager.method_6032());
    }
}
