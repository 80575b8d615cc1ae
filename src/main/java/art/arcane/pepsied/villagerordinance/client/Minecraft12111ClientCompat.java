/*
 * Wraps version-specific client calls in static helpers so callers elsewhere stay free of them.
 * Several helpers read the global client instance and its loaded world. The serialization ops and
 * the registry lookup both depend on whether a world is present, and they fall back to bare ops or
 * null when it is not. ClientItemStackSnapshots uses the ops for NBT decoding, and the offer
 * helpers assemble display-only merchant offers from plain stacks.
 */
package art.arcane.pepsied.villagerordinance.client;

import com.mojang.serialization.DynamicOps;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_7225;
import net.minecraft.class_746;
import net.minecraft.class_9306;
import net.minecraft.class_9329;

@Environment(EnvType.CLIENT)
public final class Minecraft12111ClientCompat {
    private Minecraft12111ClientCompat() {
    }

    public static boolean hasShiftDown(class_310 minecraft) {
        if (minecraft == null) {
            return false;
        }
        class_1041 window = minecraft.method_22683();
        // Returns true when either of the two key codes is reported down on the window handle; a
        // null client counts as not pressed.
        return class_3675.method_15987(window.method_4490(), 340)
                || class_3675.method_15987(window.method_4490(), 344);
    }

    public static void renderScreenBackground(class_437 screen, class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Intentionally draws nothing on this game version.
    }

    public static int opaqueColor(int color) {
        // Only a color whose top byte is zero is changed. For example, 0x00123456 becomes
        // 0xFF123456, while 0x80123456 is returned unchanged.
        return (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
    }

    public static DynamicOps<class_2520> itemStackSerializationOps() {
        class_310 minecraft = class_310.method_1551();
        // Without a client or a loaded world there is no registry access, so the bare ops are
        // returned and registry-backed data in a tag cannot be resolved.
        if (minecraft == null || minecraft.field_1687 == null) {
            return class_2509.field_11560;
        }

        return minecraft.field_1687.method_30349().method_57093(class_2509.field_11560);
    }

    public static class_7225.class_7874 registryLookup() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft == null || minecraft.field_1687 == null) {
            // Callers must handle null here, because no loaded world means no lookup.
            return null;
        }

        return minecraft.field_1687.method_30349();
    }

    public static void displayClientMessage(class_746 player, class_2561 message, boolean overlay) {
        if (player == null) {
            return;
        }

        player.method_7353(message, overlay);
    }

    public static class_1914 createPreviewMerchantOffer(
            class_1799 baseCostA,
            class_1799 costB,
            class_1799 result,
            int merchantXp
    ) {
        class_9306 firstCost = createItemCost(baseCostA);
        // An empty second stack becomes Optional.empty(), so the offer carries only one cost.
        Optional<class_9306> secondCost = costB.method_7960()
                ? Optional.empty()
                : Optional.of(createItemCost(costB));
        // The remaining constructor values are the same for every preview. Only the XP value
        // varies, and it is clamped at zero, so -5 becomes 0.
        return new class_1914(firstCost, secondCost, result, 0, Integer.MAX_VALUE, Math.max(0, merchantXp), 0.0F);
    }

    private static class_9306 createItemCost(class_1799 stack) {
        return new class_9306(
                stack.method_41409(),
                Math.max(1, stack.method_7947()),
                class_9329.method_57865(stack.method_57353())
        );
    }
}
