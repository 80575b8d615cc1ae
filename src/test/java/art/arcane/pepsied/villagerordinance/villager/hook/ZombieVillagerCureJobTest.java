/*
 * Cures a class_1641 zombie villager with class_1802.field_8463 in hand. The cure time is fixed at
 * one second and stackable discounts are on. A use before allow_curing_without_weakness is set
 * starts nothing. A use after it starts the cure and empties the hand, and the zombie villager
 * must still exist at 15 ticks and be gone at 25. Exactly one class_1646 must then be found at its
 * place, with the DESERT type kept. Gossip seeded as one earlier cure (20 and 25) must come back
 * doubled.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1641;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2509;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import net.minecraft.class_3854;
import net.minecraft.class_4136;
import net.minecraft.class_4139;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ZombieVillagerCureJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void aGoldenAppleCuresWithoutWeaknessInTheConfiguredTimeStackingTheDiscountAndKeepingTheType() {
        ExampleHost host = StandInHostSupport.startHost();
        // Minimum and maximum both at 1 second fix the cure at 20 ticks, which the tick checks
        // below bracket.
        StandInHostSupport.setServerConfig("zombie_cure.minimum_cure_time_seconds", "1");
        StandInHostSupport.setServerConfig("zombie_cure.maximum_cure_time_seconds", "1");
        StandInHostSupport.setServerConfig("zombie_cure.stackable_cure_discounts_enabled", "true");
        UUID playerId = host.player.method_5667();
        class_1641 zombieVillager = class_1299.field_6054.method_5883(host.world);
        zombieVillager.method_5814(8.5, 64, 8.5);
        // A desert librarian at level 2, so the cured villager can be checked for the same type.
        zombieVillager.method_7195(new class_3850(class_3854.DESERT, class_3852.LIBRARIAN, 2));
        // Gossip from one earlier cure by this player: one discount stack.
        class_4136 gossip = new class_4136();
        gossip.add(playerId, class_4139.field_18427, 20);
        gossip.add(playerId, class_4139.field_18426, 25);
        // The gossip is encoded with method_19067 and class_2509.field_11560 and handed to the
        // zombie villager before it joins the world.
        zombieVillager.method_21649(gossip.method_19067(class_2509.field_11560));
        host.world.method_8649(zombieVillager);
        host.player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8463));
        host.client.field_1724.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8463));

        host.useEntity(zombieVillager);
        // This use comes before curing without weakness is allowed, so method_7198 must stay
        // false.
        assertFalse(zombieVillager.method_7198());

        StandInHostSupport.setServerConfig("zombie_cure.allow_curing_without_weakness", "true");
        host.useEntity(zombieVillager);
        assertTrue(zombieVillager.method_7198());
        assertTrue(host.player.method_6047().method_7960());
        // 15 ticks is under the 20-tick cure, so the zombie villager must still be there; 10 more
        // ticks make 25, past the cure time.
        host.tick(15);
        assertFalse(zombieVillager.method_31481());
        host.tick(10);
        assertTrue(zombieVillager.method_31481());
        // The cured villager is searched within zombieVillager.method_5829().method_1014(1), and
        // exactly one must be there.
        List<class_1646> cured = host.world.method_8390(class_1646.class, zombieVillager.method_5829().method_1014(1), villager -> true);
        assertEquals(1, cured.size());
        assertEquals(class_3854.DESERT, cured.get(0).method_7231().method_16919());
        Object2IntMap<class_4139> curedGossip = cured.get(0).method_21651().method_35120().get(playerId);
        // Each value doubles, 20 to 40 and 25 to 50, which is one more cure's worth added to the
        // seeded stack.
        assertEquals(40, curedGossip.getInt(class_4139.field_18427));
        assertEquals(50, curedGossip.getInt(class_4139.field_18426));
    }
}
