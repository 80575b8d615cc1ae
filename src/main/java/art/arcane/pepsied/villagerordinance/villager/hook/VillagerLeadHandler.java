/*
 * Lets a player attach a held item matching class_1802.field_8719 to a villager when the
 * leadableVillagers setting is on, instead of the default handling of that interaction.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;

import java.util.Objects;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_5712;

public final class VillagerLeadHandler {
    private VillagerLeadHandler() {
    }

    public static boolean shouldInterceptLeadUse(class_1657 player, class_1268 hand, class_1646 villager) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(hand, "hand");
        Objects.requireNonNull(villager, "villager");

        // The setting is read fresh on each call; all five conditions must hold, including
        // method_60953 being false.
        return VillagerLeadPolicy.fromGameplay(VillagerOrdinanceConfigState.gameplay()).enabled()
            && villager.method_5805()
            && !villager.method_31481()
            && !villager.method_60953()
            && player.method_5998(hand).method_31574(class_1802.field_8719);
    }

    public static class_1269 tryLeadVillager(class_1657 player, class_1268 hand, class_1646 villager) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(hand, "hand");
        Objects.requireNonNull(villager, "villager");

        // Checked again here so a direct call cannot skip the conditions; a failed check returns
        // class_1269.field_5811.
        if (!shouldInterceptLeadUse(player, hand, villager)) {
            return class_1269.field_5811;
        }

        // The stack is fetched before method_60964, and that same stack loses one item afterwards
        // unless method_31549().field_7477 is set.
        class_1799 heldItem = player.method_5998(hand);
        villager.method_60964(player, true);
        villager.method_32875(class_5712.field_28725, player);

        if (!player.method_31549().field_7477) {
            heldItem.method_7934(1);
        }

        // The returned result depends on method_8608 of the villager's level.
        return class_1269.method_29236(villager.method_37908().method_8608());
    }
}
