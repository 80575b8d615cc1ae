/*
 * Hits villagers with 100 damage to check when a death becomes an infection. A hit from a
 * class_1282 built from class_8111.MOB_ATTACK and a zombie must remove the librarian without
 * marking it dead. One class_1641 must be left in its box, carrying the same method_7231 value. A
 * player attack, class_1267.field_5807 difficulty, or
 * infect_instead_of_kill_when_difficulty_blocks_conversion set to false each lets the villager die
 * instead.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import java.util.List;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1267;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1641;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_3852;
import net.minecraft.class_8111;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ZombieVillagerInfectionJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void aVillagerKilledByAZombieIsInfectedUnlessOnHardOrTurnedOff() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1642 zombie = class_1299.field_6051.method_5883(host.world);
        zombie.method_5814(6.5, 64, 6.5);
        host.world.method_8649(zombie);
        // One damage source is reused for every zombie hit below.
        class_1282 zombieHit = new class_1282(class_8111.MOB_ATTACK, zombie);

        class_1646 librarian = host.villagers.get(0);
        librarian.damage(zombieHit, 100.0F);
        // Removed but not dead is how the test tells a conversion apart from a kill.
        assertTrue(librarian.method_31481());
        assertFalse(librarian.dead);
        List<class_1641> infected = host.world.method_8390(class_1641.class, librarian.method_5829(), entity -> true);
        assertEquals(1, infected.size());
        assertEquals(librarian.method_7231(), infected.get(0).method_7231());

        class_1646 playerVictim = host.villagers.get(1);
        playerVictim.damage(new class_1282(class_8111.PLAYER_ATTACK, host.player), 100.0F);
        assertTrue(playerVictim.dead);

        // On hard the game converts by itself, so the mod lets the death through.
        host.world.difficulty = class_1267.field_5807;
        class_1646 onHard = host.villagers.get(2);
        onHard.damage(zombieHit, 100.0F);
        assertTrue(onHard.dead);

        // Difficulty goes back to NORMAL, so only the config switch decides the last case.
        host.world.difficulty = class_1267.NORMAL;
        StandInHostSupport.setServerConfig("zombie_cure.infect_instead_of_kill_when_difficulty_blocks_conversion", "false");
        // A fresh villager is spawned because the host's three villagers were used above.
        class_1646 turnedOff = host.spawnVillager(class_3852.LIBRARIAN, 1, 4.5, null);
        turnedOff.damage(zombieHit, 100.0F);
        assertTrue(turnedOff.dead);
    }
}
