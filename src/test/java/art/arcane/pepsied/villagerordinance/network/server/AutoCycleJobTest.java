/*
 * Runs an auto-cycle end to end. The client-side condition editor model builds one condition with
 * two filters, and the start payload is sent to the server. The host is then ticked until the
 * synced cycle view on the client is no longer active. The test requires at least one reroll, a
 * match as the stop reason, and a synced offer selling an enchanted book with mending.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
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
import art.arcane.pepsied.villagerordinance.network.sync.SyncedVillagerState;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class AutoCycleJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void anAutoCycleRerollsOnTicksUntilAMendingBookShowsAndTheClientSeesTheMatch() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        // The first villager counts as traded, so rerolls after trading must be allowed for the
        // cycle to reroll.
        StandInHostSupport.setServerConfig("trade_behavior.allow_rerolls_after_trading", "true");
        VillagerTarget target = VillagerInspectionPolicy.targetFor(librarian);

        // The editor's steps: a condition with the fields "sell item = enchanted book" and
        // "sell item enchantment contains mending".
        ConditionEditorModel model = ConditionEditorPersistence.currentModel();
        // The editor model is cleared first, so children left from earlier use do not join the
        // condition.
        model.rootGroup().clearChildren();
        // An empty path adds the condition under the root group, where it is then found at path
        // [0].
        model.addCondition(List.of());
        ConditionEntryState condition = model.conditionByPath(List.of(0));
        condition.addFilter();
        // Only the first filter's value is set, so the filter keeps its default field.
        condition.filter(0).setValue("minecraft:enchanted_book");
        condition.addFilter();
        condition.filter(1).setField(ConditionField.SELL_ITEM_ENCHANTMENT);
        condition.filter(1).setEnchantmentIdValue("minecraft:mending");
        // resume is false, so a fresh session starts with no rerolls carried over.
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SStartAutoCyclePayload(
                target, model.toPayload(), new CycleSettings(20, Integer.MAX_VALUE, Long.MAX_VALUE), false));

        // The client state already shows the session as active before any tick.
        CycleViewState cycle = VillagerOrdinanceClientSyncState.stateFor(target.villagerUuid()).orElseThrow().cycleViewState();
        assertTrue(cycle.active(), cycle::toString);
        // The 3000-tick bound keeps the test from hanging if mending never shows; the loop also
        // ends as soon as the session goes inactive.
        for (int tick = 0; tick < 3000 && cycle.active(); tick++) {
            host.tick(1);
            cycle = VillagerOrdinanceClientSyncState.stateFor(target.villagerUuid()).orElseThrow().cycleViewState();
        }
        assertFalse(cycle.active(), cycle::toString);
        assertTrue(cycle.rerollsUsed() > 0, cycle::toString);
        assertTrue(Set.of(CycleStopReason.MATCHED_VISIBLE_OFFER, CycleStopReason.MATCHED_LOCKED_OFFER)
                .contains(cycle.lastStop().reason()), cycle::toString);
        // The final trade view must contain the matched offer, found by item id and enchantment
        // id.
        SyncedVillagerState state = VillagerOrdinanceClientSyncState.stateFor(target.villagerUuid()).orElseThrow();
        assertTrue(state.tradeViewState().offers().stream().anyMatch(offer -> offer.sellItem().itemId().equals("minecraft:enchanted_book")
                && offer.sellItemEnchantments().stream().anyMatch(enchantment -> enchantment.enchantmentId().equals("minecraft:mending"))),
                state.tradeViewState()::toString);
    }
}
