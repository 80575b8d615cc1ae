/*
 * Static client-side entry point for the village trade browser: open shows a new
 * VillageTradeBrowserScreen built with the packet sender, nextRequestId hands out request ids, and
 * applyState passes a VillageTradeBrowserState to that screen when it is the current one.
 */
package art.arcane.pepsied.villagerordinance.client.village;

import art.arcane.pepsied.villagerordinance.client.screen.VillageTradeBrowserScreen;
import art.arcane.pepsied.villagerordinance.network.client.ClientPacketSender;
import art.arcane.pepsied.villagerordinance.network.model.VillageTradeBrowserState;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class VillageTradeBrowserClientController {
    /**
     * Shared counter; the value is read before it is incremented, so the first call returns 1,
     * then 2, and so on.
     */
    private static long nextRequestId = 1L;

    private VillageTradeBrowserClientController() {
    }

    public static void open(class_310 minecraft, ClientPacketSender packetSender) {
        Objects.requireNonNull(minecraft, "minecraft");
        Objects.requireNonNull(packetSender, "packetSender");
        // Null arguments throw first; after that, a null field_1724 or field_1687 makes open
        // return without showing anything.
        if (minecraft.field_1724 == null || minecraft.field_1687 == null) {
            return;
        }
        minecraft.method_1507(new VillageTradeBrowserScreen(packetSender));
    }

    public static long nextRequestId() {
        return nextRequestId++;
    }

    public static void applyState(VillageTradeBrowserState state) {
        Objects.requireNonNull(state, "state");
        class_310 minecraft = class_310.method_1551();
        // When field_1755 holds any other screen, or none, the state is dropped silently.
        if (minecraft.field_1755 instanceof VillageTradeBrowserScreen screen) {
            screen.applyState(state);
        }
    }
}
