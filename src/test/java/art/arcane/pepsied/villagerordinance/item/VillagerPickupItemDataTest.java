/*
 * Checks VillagerPickupItemData on a plain stack. read returns empty for a stack without the
 * VillagerOrdinancePickup tag and for one whose tag lacks a villager compound. A written record
 * reads back with the same villager tag and an empty persistent state. The display name comes from
 * the profession in VillagerData, and minecraft:none gives the plain villager key.
 */
package art.arcane.pepsied.villagerordinance.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;

import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import org.junit.jupiter.api.Test;

class VillagerPickupItemDataTest {
    @Test
    void readNeedsTheVillagerCompoundAndTheNameFollowsTheProfession() {
        class_1799 stack = new class_1799(class_1802.get("paper"), 1);
        assertTrue(VillagerPickupItemData.read(stack).isEmpty());
        class_2487 rootWithoutVillager = new class_2487();
        // A root holding only PersistentState shows that this entry alone is not enough for read.
        rootWithoutVillager.method_10582("PersistentState", "{}");
        Minecraft12111Compat.writeCustomTag(stack, "VillagerOrdinancePickup", rootWithoutVillager);
        assertTrue(VillagerPickupItemData.read(stack).isEmpty());

        class_2487 villagerData = new class_2487();
        villagerData.method_10582("profession", "minecraft:librarian");
        class_2487 villager = new class_2487();
        villager.method_10566("VillagerData", villagerData);
        // write stores a record with a villager compound in place of the root set above, so read
        // now succeeds.
        new VillagerPickupItemData(villager, Optional.empty()).write(stack);
        VillagerPickupItemData read = VillagerPickupItemData.read(stack).orElseThrow();
        assertEquals(villager, read.villagerTag());
        assertTrue(read.persistentState().isEmpty());
        assertEquals("entity.minecraft.villager.librarian", read.displayName().getString());

        // With profession minecraft:none, the name is the plain villager key with no profession
        // part.
        villagerData.method_10582("profession", "minecraft:none");
        assertEquals("entity.minecraft.villager", new VillagerPickupItemData(villager, Optional.empty()).displayName().getString());
    }
}
