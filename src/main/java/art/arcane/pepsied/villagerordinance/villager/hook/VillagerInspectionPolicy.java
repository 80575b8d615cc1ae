/*
 * Decides what a main-interaction use on a villager should do: the client check says whether to
 * consume the use, and the server check picks NONE, OPEN_INSPECTOR or PICKUP. Both share one rule:
 * a held stack passing method_7960, on a villager that cannot trade normally, opens the inspector.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_3852;

public final class VillagerInspectionPolicy {
    private VillagerInspectionPolicy() {
    }

    public static boolean shouldClientConsumeSpecialUse(class_1657 player, class_1268 hand, class_1646 villager) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(hand, "hand");
        Objects.requireNonNull(villager, "villager");

        // Only hand class_1268.field_5808, on a villager passing the method_5805 and method_31481
        // checks, can go on; the shift-click mode is not consulted on this path.
        if (hand != class_1268.field_5808 || !villager.method_5805() || villager.method_31481()) {
            return false;
        }

        return player.method_5998(hand).method_7960() && !canTradeNormally(villager);
    }

    public static SpecialVillagerAction resolveServerSpecialAction(
        class_1657 player,
        class_1268 hand,
        class_1646 villager,
        GameplayConfigModel gameplayConfig
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(hand, "hand");
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");

        if (hand != class_1268.field_5808 || !villager.method_5805() || villager.method_31481()) {
            return SpecialVillagerAction.NONE;
        }

        // When method_21823 is true, the configured mode decides alone. PICK_UP_VILLAGER falls
        // back to OPEN_INSPECTOR when pickup is disabled or the held stack fails method_7960.
        if (player.method_21823()) {
            return switch (gameplayConfig.villagers().shiftClickVillagerActionMode()) {
                case IGNORE -> SpecialVillagerAction.NONE;
                case OPEN_INFO_PANEL -> SpecialVillagerAction.OPEN_INSPECTOR;
                case PICK_UP_VILLAGER -> {
                    if (gameplayConfig.villagers().villagerPickupEnabled() && player.method_5998(hand).method_7960()) {
                        yield SpecialVillagerAction.PICKUP;
                    }
                    yield SpecialVillagerAction.OPEN_INSPECTOR;
                }
            };
        }

        // Example: with method_21823 false, a baby villager and a stack passing method_7960 give
        // OPEN_INSPECTOR, while an adult of any profession other than the two excluded ones gives
        // NONE.
        if (player.method_5998(hand).method_7960() && !canTradeNormally(villager)) {
            return SpecialVillagerAction.OPEN_INSPECTOR;
        }

        return SpecialVillagerAction.NONE;
    }

    public static VillagerTarget targetFor(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        // Same fields as VillagerHookRuntime's target, but method_24515 is called once per
        // coordinate.
        return new VillagerTarget(
            villager.method_5667(),
            villager.method_5628(),
            new VillagerTarget.WorldPosition(
                villager.method_37908().method_27983().method_29177().toString(),
                villager.method_24515().method_10263(),
                villager.method_24515().method_10264(),
                villager.method_24515().method_10260()
            )
        );
    }

    private static boolean canTradeNormally(class_1646 villager) {
        // False for babies and for professions class_3852.field_17051 and field_17062; every other
        // adult counts as able to trade.
        class_3852 profession = villager.method_7231().method_16924();
        return !villager.method_6109()
            && profession != class_3852.field_17051
            && profession != class_3852.field_17062;
    }

    public enum SpecialVillagerAction {
        NONE,
        OPEN_INSPECTOR,
        PICKUP
    }
}
