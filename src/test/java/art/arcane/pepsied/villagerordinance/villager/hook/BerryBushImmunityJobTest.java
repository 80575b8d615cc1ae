/*
 * Damages a host villager with a source built from class_8111.field_42353, before and after
 * berry-bush immunity is turned on, and then with a GENERIC source. The health checks expect 20
 * minus 2 after the first hit, no change once immunity is on, and another 2 lost to the generic
 * hit.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1282;
import net.minecraft.class_1646;
import net.minecraft.class_8111;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class BerryBushImmunityJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void berryBushDamageIsBlockedOnlyWhenConfiguredAndOtherDamageStillLands() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 villager = host.villagers.get(0);
        // One source object is reused for both bush hits, so the only difference between them is
        // the config switch.
        class_1282 bush = new class_1282(class_8111.field_42353, null);
        villager.damage(bush, 2.0F);
        assertEquals(18.0F, villager.method_6032());

        StandInHostSupport.setServerConfig("villager_actions.villagers_immune_to_berry_bushes", "true");
        villager.damage(bush, 2.0F);
        assertEquals(18.0F, villager.method_6032());
        // A GENERIC hit must still land, which shows the immunity is limited to the bush source.
        villager.damage(new class_1282(class_8111.GENERIC, null), 2.0F);
        assertEquals(16.0F, villager.method_6032());
    }
}
