/*
 * Checks through the host that the nitwit at index 2 keeps profession class_3852.field_17062 until
 * nitwit_policy.convert_existing_to_unemployed is on. After that, one tick turns it into
 * class_3852.field_17051 at level 1, and a newly spawned field_17062 villager is turned as well.
 */
package art.arcane.pepsied.villagerordinance.villager.nitwit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import net.minecraft.class_3852;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class NitwitPolicyJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void turningOnConversionMakesLoadedAndNewlyLoadedNitwitsUnemployed() {
        ExampleHost host = StandInHostSupport.startHost();
        // The starting profession is checked after one normal tick, so the later change is due to
        // the setting alone.
        host.tick(1);
        class_1646 nitwit = host.villagers.get(2);
        assertEquals(class_3852.field_17062, nitwit.method_7231().method_16924());

        StandInHostSupport.setServerConfig("nitwit_policy.convert_existing_to_unemployed", "true");
        host.tick(1);
        assertEquals(class_3852.field_17051, nitwit.method_7231().method_16924());
        assertEquals(1, nitwit.method_7231().method_16925());

        class_1646 loaded = host.spawnVillager(class_3852.field_17062, 1, 6.5, null);
        assertEquals(class_3852.field_17051, loaded.method_7231().method_16924());
    }
}
