/*
 * Covers two wandering-trader features. In the first test, a 2400-tick delay, a base chance of 10,
 * a step of 30, a maximum of 70 and a one-in-3 setting are applied; one tick must then write the
 * delay and chance into the first custom spawner and the delay into the world properties. After a
 * full 2400-tick cycle the delay must be back at 2400 and the chance stepped. In the second test,
 * a trader is spawned and ticked, method_8254 is called on every offer, and after one more tick
 * the trader must be removed. A class_1646 at its x, with profession class_3852.field_17051, level
 * 1 and no offers, must have taken its place.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1914;
import net.minecraft.class_3852;
import net.minecraft.class_3989;
import net.minecraft.class_3990;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class WanderingTraderVisitJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void visitDelayAndChanceLadderAreWrittenIntoTheSpawnerAndTheOneInXGateIsConfigured() {
        ExampleHost host = StandInHostSupport.startHost();
        StandInHostSupport.setServerConfig("wandering_trader_visits.visit_delay_ticks", "2400");
        StandInHostSupport.setServerConfig("wandering_trader_visits.base_spawn_chance_percent", "10");
        StandInHostSupport.setServerConfig("wandering_trader_visits.spawn_chance_step_percent", "30");
        StandInHostSupport.setServerConfig("wandering_trader_visits.maximum_spawn_chance_percent", "70");
        StandInHostSupport.setServerConfig("wandering_trader_visits.spawn_one_in_x_chance", "3");
        // The test takes the first entry of customSpawners as the spawner under test.
        class_3990 spawner = host.world.customSpawners().get(0);

        // A single tick is enough for the configured values to show up in the spawner.
        host.tick(1);
        // The full vanilla countdown is rescaled to the configured delay, the chance starts at the base.
        assertEquals(2400, spawner.spawnDelay());
        assertEquals(10, spawner.spawnChance());
        assertEquals(2400, host.world.properties().getWanderingTraderSpawnDelay());

        // After the cycle the spawner resets to vanilla's 24000; the mod puts the configured delay back and steps the chance.
        host.tick(2400);
        assertEquals(2400, spawner.spawnDelay());
        // Worked value: if method_35506 on the world properties is null, the chance steps from 10
        // to 10 + 30 = 40, still under the 70 cap; otherwise it is expected to stay at the base
        // 10.
        assertEquals(host.world.properties().method_35506() == null ? 40 : 10, spawner.spawnChance());
        // The roll the mixin redirects inside the spawn attempt draws one in the configured X.
        assertEquals(3, WanderingTraderSpawnChanceHandler.resolveSpawnOneInXChance(10));
    }

    @Test
    void anExhaustedWanderingTraderSettlesAsAnUnemployedVillager() {
        ExampleHost host = StandInHostSupport.startHost();
        StandInHostSupport.setServerConfig("villager_actions.exhausted_wandering_traders_settle", "true");
        // The trader is created, placed at x 10.5 and added by hand, so the settled villager can
        // later be found by that same x.
        class_3989 trader = class_1299.WANDERING_TRADER.method_5883(host.world);
        trader.method_5814(10.5, 64, 10.5);
        host.world.method_8649(trader);
        host.tick(1);
        assertTrue(trader.method_5805() && !trader.method_31481(), "a trader with stock stays");

        // Calling method_8254 on every offer exhausts the trader for the check on the next tick.
        trader.method_8264().forEach(class_1914::method_8254);
        host.tick(1);
        assertTrue(trader.method_31481());
        // The settled villager is found by an exact match on x 10.5, which relies on it being
        // placed at the trader's coordinates.
        class_1646 settled = host.world.entities().stream()
                .filter(entity -> entity instanceof class_1646 villager && villager.method_23317() == 10.5)
                .map(class_1646.class::cast).findFirst().orElse(null);
        assertNotNull(settled);
        assertEquals(class_3852.field_17051, settled.method_7231().method_16924());
        assertEquals(1, settled.method_7231().method_16925());
        assertTrue(settled.method_8264().isEmpty());
    }
}
