/*
 * Turns a stored villager snapshot back into a live villager when the item is used on a block. On
 * the server it reads the snapshot from the stack and builds a villager from the saved tag, with a
 * new UUID, in the block beside the clicked face. It then spawns the villager, passes the
 * persistent state re-keyed to that UUID to the packet handler, plays a sound and removes the
 * item. Off the server it returns a different result and spawns nothing, so only the server side
 * creates entities.
 */
package art.arcane.pepsied.villagerordinance.item;

import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.network.VillagerOrdinancePacketHandlers;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class PickedVillagerItem extends class_1792 {
    public PickedVillagerItem(class_1792.class_1793 properties) {
        // Caps the stack size at one, so each item carries exactly one villager snapshot.
        super(properties.method_7889(1));
    }

    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        // Use on this one block type is refused before any stack data is read.
        if (level.method_8320(context.method_8037()).method_27852(class_2246.field_10260)) {
            return class_1269.field_5814;
        }

        class_1799 stack = context.method_8041();
        Optional<VillagerPickupItemData> data = VillagerPickupItemData.read(stack);
        if (data.isEmpty()) {
            return class_1269.field_5814;
        }

        if (level instanceof class_3218 serverLevel) {
            class_2338 spawnPos = context.method_8037().method_10093(context.method_8038());
            class_1646 villager = createVillager(serverLevel, data.get(), spawnPos);
            // If creation fails or the level's check on the new villager fails, the method returns
            // before the villager is added, so the item is kept.
            if (villager == null || !serverLevel.method_17892(villager)) {
                return class_1269.field_5814;
            }

            serverLevel.method_8649(villager);
            // The stored state is rebound to the new entity's UUID before it is passed on, because
            // the snapshot is still keyed to the villager that was picked up.
            VillagerOrdinancePacketHandlers.handlePickedVillagerPlaced(
                    villager,
                    data.get().reboundTo(villager.method_5667()).persistentState());
            serverLevel.method_8396(
                    null,
                    villager.method_24515(),
                    class_3417.field_15175,
                    class_3419.field_15254,
                    1.0F,
                    1.0F);

            // With a player, the whole hand is set to the empty stack. Without one, the stack
            // shrinks by one, and with a stack size of one that also empties it.
            if (context.method_8036() != null) {
                context.method_8036().method_6122(context.method_20287(), class_1799.field_8037);
            } else {
                stack.method_7934(1);
            }
            return class_1269.field_21466;
        }

        return class_1269.field_5812;
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        return VillagerPickupItemData.read(stack)
                .map(VillagerPickupItemData::displayName)
                .orElseGet(() -> super.method_7864(stack));
    }

    /**
     * Returns null when the entity type cannot create an instance. The saved UUID is replaced with
     * a random one, so the placed villager gets its own identity. The position is centred on the
     * block and the loaded rotation is kept: block (10, 64, -3) gives (10.5, 64, -2.5).
     */
    private class_1646 createVillager(class_3218 level, VillagerPickupItemData data, class_2338 spawnPos) {
        class_1646 villager = class_1299.field_6077.method_5883(level);
        if (villager == null) {
            return null;
        }

        Minecraft12111Compat.loadEntity(villager, data.villagerTag());
        villager.method_5826(UUID.randomUUID());
        villager.method_5808(
                spawnPos.method_10263() + 0.5D,
                spawnPos.method_10264(),
                spawnPos.method_10260() + 0.5D,
                villager.method_36454(),
                villager.method_36455());
        return villager;
    }
}
