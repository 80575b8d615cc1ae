/*
 * Client-side entry points for the villager inspector. One asks VillagerInspectionPolicy whether a
 * player's use of a villager should be consumed on the client. The other opens the inspector
 * screen for a target. Both reject null arguments before doing anything.
 */
package art.arcane.pepsied.villagerordinance.client;

import art.arcane.pepsied.villagerordinance.client.screen.VillagerOrdinanceInspectorScreen;
import art.arcane.pepsied.villagerordinance.network.client.ClientPacketSender;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class VillagerInspectorClientHooks {
    private VillagerInspectorClientHooks() {
    }

    public static class_1269 maybeConsumeSpecialUse(class_1657 player, class_1268 hand, class_1646 villager) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(hand, "hand");
        Objects.requireNonNull(villager, "villager");
        // The policy result picks between two fixed results; field_21466 is returned only when the
        // policy says the client should consume this use.
        return VillagerInspectionPolicy.shouldClientConsumeSpecialUse(player, hand, villager)
                ? class_1269.field_21466
                : class_1269.field_5811;
    }

    public static void openInspector(
            class_310 minecraft,
            VillagerTarget villagerTarget,
            ClientPacketSender packetSender
    ) {
        Objects.requireNonNull(minecraft, "minecraft");
        Objects.requireNonNull(villagerTarget, "villagerTarget");
        Objects.requireNonNull(packetSender, "packetSender");
        // If the inspector already showing is for this same target, nothing happens, so repeated
        // open requests do not replace that screen and discard its state.
        if (minecraft.field_1755 instanceof VillagerOrdinanceInspectorScreen inspectorScreen
                && inspectorScreen.inspects(villagerTarget)) {
            return;
        }
        // Any other screen is replaced by a fresh inspector bound to the given sender, including
        // an inspector for a different villager.
        minecraft.method_1507(new VillagerOrdinanceInspectorScreen(
                villagerTarget,
                packetSender
        ));
    }
}
