/*
 * Spawns zombies through a helper that runs spawn setup, marks the mob as a fresh spawn candidate
 * and adds it to the world. The test then checks how zombie_spawns.zombie_villager_spawn_chance
 * decides the outcome. At 1.0, a class_1299.field_6051 mob with reason class_3730.field_16459 is
 * removed, and one class_1299.field_6054 mob without the candidate tag is left in its box. A
 * class_3730.field_16469 spawn stays. At 0.0, a field_6054 mob is removed and a field_6051 one
 * replaces it.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import java.util.List;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_3730;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ZombieVillagerSpawnJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void freshSpawnCandidatesAreRolledIntoZombieVillagersOrZombiesByTheConfiguredChance() {
        ExampleHost host = StandInHostSupport.startHost();
        StandInHostSupport.setServerConfig("zombie_spawns.zombie_villager_spawn_chance", "1.0");
        class_1642 natural = spawn(host, class_1299.field_6051, class_3730.field_16459);
        assertTrue(natural.method_31481());
        List<class_1642> zombies = host.world.method_8390(class_1642.class, natural.method_5829(), entity -> true);
        assertEquals(1, zombies.size());
        assertSame(class_1299.field_6054, zombies.get(0).method_5864());
        // The tag marks only the first mob; its replacement must come out without it.
        assertFalse(zombies.get(0).method_5752().contains("villager_ordinance_zombie_spawn_candidate"));

        // Spawner spawns are not candidates while zombie_villager_spawner_spawns_enabled is off.
        assertFalse(spawn(host, class_1299.field_6051, class_3730.field_16469).method_31481());

        StandInHostSupport.setServerConfig("zombie_spawns.zombie_villager_spawn_chance", "0.0");
        class_1642 zombieVillager = spawn(host, class_1299.field_6054, class_3730.field_16459);
        assertTrue(zombieVillager.method_31481());
        // Two field_6051 mobs are expected in this box: the earlier field_16469 spawn at the same
        // spot, which stayed, and the replacement for this zombie villager.
        assertEquals(2, host.world.method_8390(class_1642.class, zombieVillager.method_5829(), entity -> entity.method_5864() == class_1299.field_6051).size());
    }

    /** Spawn setup, then the mark ZombieFinalizeSpawnMixin adds at its end, then the world adds the mob. */
    private static class_1642 spawn(ExampleHost host, class_1299<? extends class_1642> type, class_3730 reason) {
        class_1642 zombie = type.method_5883(host.world);
        // Every spawn uses the same spot, so box searches also count mobs left by earlier calls.
        zombie.method_5814(6.5, 64, 6.5);
        zombie.method_5943(host.world, host.world.method_8404(zombie.method_24515()), reason, null);
        ZombieVillagerSpawnHandler.markFreshSpawnCandidate(zombie, reason);
        // Adding to the world comes last, after the mark, and the test expects the roll to have
        // happened by the time this returns.
        host.world.method_8649(zombie);
        return zombie;
    }
}
