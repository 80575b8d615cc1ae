/*
 * Checks through the shared host that a use on the villager at index 1, while both players hold a
 * class_1802.field_8719 stack, attaches the villager to the player only after
 * villager_actions.leadable_villagers is set to true, and that the player's hand is then empty.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class VillagerLeadJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void aLeadAttachesToAVillagerOnlyWhenLeadableVillagersIsOn() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 villager = host.villagers.get(1);
        // The same stack goes into both host.player and the client's field_1724 player, so the two
        // agree on the hand before useEntity runs.
        host.player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8719));
        host.client.field_1724.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8719));
        host.useEntity(villager);
        // This first use comes before the setting is changed, so method_60953 must still be false.
        assertFalse(villager.method_60953());

        StandInHostSupport.setServerConfig("villager_actions.leadable_villagers", "true");
        host.useEntity(villager);
        assertSame(host.player, villager.getLeashHolder());
        assertTrue(host.player.method_6047().method_7960());
    }
}
