/*
 * Holds the client-only key binding that toggles an overlay as a single static instance, filed
 * under the mod's own controls category, and hands it out through an accessor so every caller
 * shares one object.
 */
package art.arcane.pepsied.villagerordinance.client.input;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public final class VillagerOrdinanceKeyBindings {
    /**
     * Translation key that groups this binding in the controls screen.
     */
    private static final String CATEGORY = "key.categories.villager_ordinance";
    // Registered without a default key; players bind it themselves.
    private static final class_304 TOGGLE_OVERLAY = new class_304(
            "key.villager_ordinance.toggle_overlay",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            CATEGORY
    );

    private VillagerOrdinanceKeyBindings() {
    }

    /**
     * Returns the same instance every time, so its press state stays consistent.
     */
    public static class_304 toggleOverlay() {
        return TOGGLE_OVERLAY;
    }
}
