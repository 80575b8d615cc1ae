/*
 * Holds the one registered picked-villager item in a static field so that other code can reach it.
 * Registration must happen first, because reading before it throws, and registering again replaces
 * the earlier item.
 */
package art.arcane.pepsied.villagerordinance.item;

import java.util.Objects;

import net.minecraft.class_1792;

public final class VillagerOrdinanceItems {
    private static class_1792 pickedVillagerItem;

    private VillagerOrdinanceItems() {
    }

    public static void registerPickedVillagerItem(class_1792 item) {
        pickedVillagerItem = Objects.requireNonNull(item, "item");
    }

    public static class_1792 pickedVillager() {
        if (pickedVillagerItem == null) {
            throw new IllegalStateException("Picked villager item has not been registered yet");
        }
        return pickedVillagerItem;
    }
}
