/*
 * Registers the picked_villager item in class_7923.field_41178 under the villager_ordinance
 * namespace. It then hands the registered instance to VillagerOrdinanceItems, so shared code such
 * as the client renderer registration can look it up.
 */
package art.arcane.pepsied.villagerordinance.fabric;

import art.arcane.pepsied.villagerordinance.item.PickedVillagerItem;
import art.arcane.pepsied.villagerordinance.item.VillagerOrdinanceItems;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class VillagerOrdinanceFabricItems {
    private VillagerOrdinanceFabricItems() {
    }

    public static void register() {
        class_1792 pickedVillagerItem = class_2378.method_10230(
            class_7923.field_41178,
            id("picked_villager"),
            new PickedVillagerItem(new class_1792.class_1793())
        );

        // The value stored is the one method_10230 returns, so shared code holds the registered
        // instance.
        VillagerOrdinanceItems.registerPickedVillagerItem(pickedVillagerItem);
    }

    private static class_2960 id(String path) {
        // Every id made here uses the namespace villager_ordinance, for example "picked_villager"
        // becomes villager_ordinance:picked_villager.
        return class_2960.method_60655("villager_ordinance", path);
    }
}
