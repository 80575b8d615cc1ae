/*
 * Sends two manual reroll requests back to back for the first villager and reads each outcome from
 * the player's last message. The first must replace the offers with new ones and keep their count.
 * The second, sent with no tick in between, must be refused for cooldown and leave the offers as
 * they were.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorModel;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorPersistence;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestManualRerollPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateConditionTreePayload;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import java.util.List;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import net.minecraft.class_1914;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ManualRerollJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void aManualRerollGivesNewOffersAndASecondInsideTheDelayIsRefused() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        // The level-2 librarian counts as traded, as in vanilla, so rerolls after trading are allowed.
        StandInHostSupport.setServerConfig("trade_behavior.allow_rerolls_after_trading", "true");
        VillagerTarget target = VillagerInspectionPolicy.targetFor(librarian);
        // The screens send an empty tree every second while no condition is set; it must not break
        // the nearest-match bookkeeping a reroll does (rollbacks are on by default).
        ConditionEditorModel noConditions = ConditionEditorPersistence.currentModel();
        noConditions.rootGroup().clearChildren();
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SUpdateConditionTreePayload(target, noConditions.toPayload()));

        // The offers before the reroll are kept for comparison; noneMatch later requires that no
        // new offer equals any old one.
        List<class_1914> before = List.copyOf(librarian.method_8264());
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestManualRerollPayload(target));
        assertEquals("Manual reroll applied successfully.", lastMessage(host));
        List<class_1914> rerolled = List.copyOf(librarian.method_8264());
        assertEquals(before.size(), rerolled.size());
        assertTrue(rerolled.stream().noneMatch(before::contains), rerolled::toString);

        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestManualRerollPayload(target));
        // No tick ran since the first reroll, so the second request falls inside the cooldown.
        assertTrue(lastMessage(host).startsWith("Manual reroll is still on cooldown"), lastMessage(host));
        assertEquals(rerolled, List.copyOf(librarian.method_8264()));
    }

    /**
     * Returns the text of the newest message, which is the last entry in the player's list.
     */
    private static String lastMessage(ExampleHost host) {
        return host.player.messages.get(host.player.messages.size() - 1).text().getString();
    }
}
