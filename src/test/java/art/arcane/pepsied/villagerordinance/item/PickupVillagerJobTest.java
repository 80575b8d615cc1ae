/*
 * Runs a villager pickup and placement end to end on the host. The client sends a condition tree,
 * then a pickup request for the first villager. The original's method_31481 must become true, and
 * the player's method_6047 stack becomes the picked-villager item. Using that item on a block
 * places another villager, which must have a different method_5667, the same method_7231 and equal
 * offers. After one tick the saved data must hold the sent tree under the placed villager's
 * method_5667.
 */
package art.arcane.pepsied.villagerordinance.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.condition.ConditionGroup;
import art.arcane.pepsied.villagerordinance.condition.ConditionMatcher;
import art.arcane.pepsied.villagerordinance.condition.ConditionTreeCodec;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestPickupVillagerPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateConditionTreePayload;
import art.arcane.pepsied.villagerordinance.persistence.VillagerPersistentSavedData;
import art.arcane.pepsied.villagerordinance.persistence.VillagerPersistentState;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import java.util.List;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class PickupVillagerJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void pickedUpVillagerIsPlacedBackWithItsOffersAndStoredState() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        VillagerTarget target = VillagerInspectionPolicy.targetFor(librarian);
        ConditionTreePayload tree = ConditionTreeCodec.toPayload(ConditionGroup.and(List.of(ConditionMatcher.sellItemEquals("minecraft:bookshelf"))));
        // The tree is sent before the pickup, so there is stored state for the pickup to carry
        // over.
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SUpdateConditionTreePayload(target, tree));
        // Offers are captured as value lists before the pickup, so the placed villager's offers
        // are compared by value and not by object identity.
        List<List<Object>> offers = describe(librarian);

        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestPickupVillagerPayload(target));
        assertTrue(librarian.method_31481());
        class_1799 picked = host.player.method_6047();
        assertEquals(VillagerOrdinanceItems.pickedVillager(), picked.method_7909());
        // The item name is the profession's translation key.
        assertEquals("entity.minecraft.villager.librarian", picked.method_7964().getString());

        // The use context targets the block at (6, 63, 6) on its UP face, with the picked stack in
        // class_1268.field_5808.
        class_1838 use = new class_1838(host.world, host.player, class_1268.field_5808, picked, new class_2338(6, 63, 6), class_2350.UP);
        assertEquals(class_1269.field_21466, picked.method_7909().method_7884(use));
        // After the use, method_7960 must be true for the player's method_6047 stack.
        assertTrue(host.player.method_6047().method_7960());
        // The placed villager is any class_1646 in the world other than the original whose
        // method_7231().method_16925() is 2.
        class_1646 placed = host.world.entities().stream()
                .filter(entity -> entity instanceof class_1646 villager && villager != librarian && villager.method_7231().method_16925() == 2)
                .map(class_1646.class::cast).findFirst().orElseThrow();
        assertNotEquals(librarian.method_5667(), placed.method_5667());
        assertEquals(librarian.method_7231(), placed.method_7231());
        assertEquals(offers, describe(placed));

        // The saved data is read only after one tick; the stored tree is expected under the placed
        // villager's method_5667 from then on.
        host.tick(1);
        VillagerPersistentState state = VillagerPersistentSavedData.get(host.server).states().stream()
                .filter(candidate -> candidate.villagerUuid().equals(placed.method_5667())).findFirst().orElseThrow();
        assertEquals(tree, state.storedConditionTree().orElseThrow());
    }

    /**
     * Maps each offer to four of its values, in offer order, so two lists are equal only when each
     * offer matches at the same position.
     */
    private static List<List<Object>> describe(class_1646 villager) {
        return villager.method_8264().stream()
                .map(offer -> List.<Object>of(offer.method_19272(), offer.method_8247(), offer.method_8250(), offer.method_8248()))
                .toList();
    }
}
