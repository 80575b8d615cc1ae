/*
 * Turns emerald tempting on and off through the server config and inspects the villager's goal
 * selector, read by reflection, for VillagerEmeraldTemptGoal entries. The player stands at a fixed
 * spot holding the item. With the setting off there is no such goal. With it on there is exactly
 * one goal after a tick, and the villager closes in on the player. Turning it off again removes
 * the goal after one tick.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1268;
import net.minecraft.class_1308;
import net.minecraft.class_1355;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class EmeraldTemptJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void villagersFollowAPlayerHoldingEmeraldsWhileConfigured() throws IllegalAccessException {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 villager = host.villagers.get(0);
        host.player.method_5814(6.5, 64, 8.5);
        host.player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8687));
        host.tick(1);
        assertEquals(0, temptGoals(villager));

        StandInHostSupport.setServerConfig("villager_actions.villagers_follow_players_holding_emeralds", "true");
        host.tick(1);
        assertEquals(1, temptGoals(villager));
        // Taken after the goal is in place, so the required drop of more than 10 over the next ten
        // ticks comes from following.
        double before = villager.method_5858(host.player);
        host.tick(10);
        assertTrue(villager.method_5858(host.player) < before - 10.0);

        StandInHostSupport.setServerConfig("villager_actions.villagers_follow_players_holding_emeralds", "false");
        host.tick(1);
        assertEquals(0, temptGoals(villager));
    }

    private static long temptGoals(class_1646 villager) throws IllegalAccessException {
        // goalSelector is looked up by name as a declared field of class_1308 and read from this
        // villager. The cast follows that field's type.
        class_1355 goals = (class_1355) RuntimeReflectionResolver.resolveDeclaredField(class_1308.class, "goalSelector").get(villager);
        // Counts the goals rather than only checking that one exists, so a goal added again on a
        // later tick would show as 2 and fail.
        return goals.entries().stream().filter(entry -> entry.goal instanceof VillagerEmeraldTemptGoal).count();
    }
}
