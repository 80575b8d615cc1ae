/*
 * Runs an auto-cycle toward a condition that can never fully hold, then stops it and checks that
 * the stop puts back the offers of the best nearest match seen while cycling. The loop records the
 * first offer list holding an enchanted book and keeps ticking until the cycle rolls to a list
 * without one. Stopping must then bring the book list back, and the synced cycle view must report
 * a player stop with a stored candidate. Rerolls after trading are enabled so the cycle is not
 * blocked by earlier trades.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorModel;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorPersistence;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEntryState;
import art.arcane.pepsied.villagerordinance.condition.ConditionField;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.network.model.CycleSettings;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState.CycleStopReason;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SStartAutoCyclePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SStopAutoCyclePayload;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import java.util.List;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import net.minecraft.class_1802;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class StopAutoCycleJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void aPlayerStopRestoresTheBestNearestMatchSeenWhileCycling() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        StandInHostSupport.setServerConfig("trade_behavior.allow_rerolls_after_trading", "true");
        VillagerTarget target = VillagerInspectionPolicy.targetFor(librarian);

        // One condition that never fully holds (sharpness stops at V): a visible offer scores 1/3,
        // a visible enchanted book 2/3, so the first visible book stays the best candidate.
        ConditionEditorModel model = ConditionEditorPersistence.currentModel();
        model.rootGroup().clearChildren();
        model.addCondition(List.of());
        ConditionEntryState condition = model.conditionByPath(List.of(0));
        // Builds three filters on the single condition: visibility, a value of
        // minecraft:enchanted_book, and sharpness at minimum level 6.
        condition.addFilter();
        condition.filter(0).setField(ConditionField.VISIBILITY);
        condition.addFilter();
        condition.filter(1).setValue("minecraft:enchanted_book");
        condition.addFilter();
        condition.filter(2).setField(ConditionField.SELL_ITEM_ENCHANTMENT);
        condition.filter(2).setEnchantmentIdValue("minecraft:sharpness");
        condition.filter(2).setEnchantmentMinimumLevel("6");

        // If the starting offers already hold a book, they are the first candidate; null means no
        // book list has been seen yet.
        String firstBook = hasBook(librarian) ? librarian.method_8264().toString() : null;
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SStartAutoCyclePayload(
                target, model.toPayload(), new CycleSettings(20, Integer.MAX_VALUE, Long.MAX_VALUE), false));
        // Ticks for at most 2000 ticks, stopping once a book list has been recorded and the
        // current offers no longer hold a book.
        for (int tick = 0; tick < 2000 && (firstBook == null || hasBook(librarian)); tick++) {
            host.tick(1);
            if (firstBook == null && hasBook(librarian)) {
                firstBook = librarian.method_8264().toString();
            }
        }
        assertNotNull(firstBook);
        // The message supplier prints the current offers only when the assertion fails.
        assertTrue(!hasBook(librarian), librarian.method_8264()::toString);

        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SStopAutoCyclePayload(target));
        // Later book lists score the same 2/3 with the same number of matched fields and so do not
        // replace the first one; the stop therefore restores firstBook exactly.
        assertEquals(firstBook, librarian.method_8264().toString());
        CycleViewState cycle = VillagerOrdinanceClientSyncState.stateFor(target.villagerUuid()).orElseThrow().cycleViewState();
        assertEquals(CycleStopReason.PLAYER_STOPPED, cycle.lastStop().reason(), cycle::toString);
        assertTrue(cycle.nearestMatch().candidateStored(), cycle::toString);
    }

    private static boolean hasBook(class_1646 villager) {
        // True when any offer's method_8250 stack is an enchanted book.
        return villager.method_8264().stream().anyMatch(offer -> offer.method_8250().method_31574(class_1802.get("enchanted_book")));
    }
}
