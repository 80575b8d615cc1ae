/*
 * Picks up the librarian through the real pickup payload, then renders the resulting item with the
 * renderer registered in BuiltinItemRendererRegistry for the picked-villager item. That renderer
 * must draw exactly one entity through the entity render dispatcher: a villager whose compared
 * data and list size match the stored librarian. Shadows must be off for that one draw, and
 * afterwards the dispatcher's shadow setting is on again and its rotation is back to the identity
 * quaternion.
 */
package art.arcane.pepsied.villagerordinance.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.item.VillagerOrdinanceItems;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestPickupVillagerPayload;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_811;
import net.minecraft.class_898;
import org.joml.Quaternionf;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class PickedVillagerItemRendererJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void pickedVillagerItemDrawsTheStoredVillagerThroughTheEntityRenderDispatcher() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        // The player walks up to the villager: management actions need normal interaction range.
        host.player.method_5814(2.5, 64, 1.5);
        // Sent as the client would send it; the server's handling is what puts the picked-villager
        // item in the hand read next.
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SRequestPickupVillagerPayload(VillagerInspectionPolicy.targetFor(librarian)));
        class_1799 item = host.player.method_5998(class_1268.field_5808);
        assertEquals(VillagerOrdinanceItems.pickedVillager(), item.method_7909());

        class_898 dispatcher = host.client.method_1561();
        // Cleared so the size check counts only the draws made by this render call.
        dispatcher.drawn.clear();
        BuiltinItemRendererRegistry.INSTANCE.get(VillagerOrdinanceItems.pickedVillager())
                .render(item, class_811.field_4317, new class_4587(), null, 15728880, 0);
        assertEquals(1, dispatcher.drawn.size());
        class_898.Drawn drawn = dispatcher.drawn.get(0);
        class_1646 drawnVillager = (class_1646) drawn.entity();
        assertEquals(librarian.method_7231().method_16924(), drawnVillager.method_7231().method_16924());
        assertEquals(2, drawnVillager.method_7231().method_16925());
        assertEquals(librarian.method_8264().size(), drawnVillager.method_8264().size());
        // The single draw had shadows off, yet the dispatcher renders shadows again afterwards, so
        // the renderer has to restore what it changed.
        assertFalse(drawn.shadows());
        assertTrue(dispatcher.rendersShadows());
        assertEquals(new Quaternionf(), dispatcher.method_24197(), "the camera is given back");
    }
}
