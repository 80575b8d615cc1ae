/*
 * Drives the nearest-match rollback request end to end through client networking. A condition tree
 * is stored for one villager, a manual reroll replaces its offers, and rollback requests then
 * restore the offers, clear the stored candidate, and finally report that nothing is stored. All
 * three rollback sends use the same target and tree, so their order matters: the first needs the
 * candidate kept by the reroll, the second removes it, and the third shows it is gone. Each step
 * is checked through the last chat message sent to the player.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorModel;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorPersistence;
import art.arcane.pepsied.villagerordinance.condition.ConditionField;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestManualRerollPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestNearestMatchRollbackPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateConditionTreePayload;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import java.util.List;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class NearestMatchRollbackJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void theRollbackRestoresTheOffersKeptBeforeARerollAndClearForgetsThem() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        // Turns on rerolls after trading so that the manual reroll request below is allowed to
        // change the offers.
        StandInHostSupport.setServerConfig("trade_behavior.allow_rerolls_after_trading", "true");
        VillagerTarget target = VillagerInspectionPolicy.targetFor(librarian);
        ConditionEditorModel model = ConditionEditorPersistence.currentModel();
        // Empties the shared editor model first so the tree sent holds only the single condition
        // built here, with one visibility filter at path [0].
        model.rootGroup().clearChildren();
        model.addCondition(List.of());
        model.conditionByPath(List.of(0)).addFilter();
        model.conditionByPath(List.of(0)).filter(0).setField(ConditionField.VISIBILITY);
        ConditionTreePayload tree = model.toPayload();
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SUpdateConditionTreePayload(target, tree));

        // A manual reroll keeps the offers it replaces as the candidate for the stored tree.
        String before = librarian.method_8264().toString();
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestManualRerollPayload(target));
        // Comparing toString forms shows that the reroll really changed the offers; without a
        // change, the rollback equality check further down would pass without proving anything.
        assertNotEquals(before, librarian.method_8264().toString());

        // The final boolean false asks for a rollback; true, used two sends later, asks to clear
        // the stored candidate instead.
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestNearestMatchRollbackPayload(target, tree, false));
        assertEquals("Rolled back to the best stored nearest match.", lastMessage(host));
        // The offers now equal the snapshot taken before the reroll, so the stored candidate was
        // the list that the reroll replaced.
        assertEquals(before, librarian.method_8264().toString());

        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestNearestMatchRollbackPayload(target, tree, true));
        assertEquals("Cleared the stored nearest-match rollback.", lastMessage(host));
        // Asking again after the clear must find nothing for this villager and tree.
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestNearestMatchRollbackPayload(target, tree, false));
        assertEquals("No nearest-match rollback is stored for this villager and profile yet.", lastMessage(host));
    }

    private static String lastMessage(ExampleHost host) {
        // Reads the newest entry, the last element of host.player.messages; it throws if no
        // message has been sent yet.
        return host.player.messages.get(host.player.messages.size() - 1).text().getString();
    }
}
