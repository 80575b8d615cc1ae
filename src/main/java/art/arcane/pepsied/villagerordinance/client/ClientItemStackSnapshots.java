/*
 * Rebuilds a client-side stack from an ItemStackSnapshot. It tries the full serialized NBT first
 * and falls back to a plain stack built from the snapshot's item id and count.
 */
package art.arcane.pepsied.villagerordinance.client;

import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class ClientItemStackSnapshots {
    private ClientItemStackSnapshots() {
    }

    public static class_1799 toClientItemStack(ItemStackSnapshot snapshot) {
        if (snapshot.empty()) {
            return class_1799.field_8037;
        }

        // A blank NBT string, a syntax error, a failed decode or a decode that yields an empty
        // stack all fall through to the id-based path below, so the method returns an empty stack
        // only for an empty snapshot.
        if (!snapshot.serializedStackNbt().isBlank()) {
            try {
                class_2487 stackTag = class_2522.method_10718(snapshot.serializedStackNbt());
                // Decoding uses the compat ops, which carry the loaded world's registry lookup
                // when a world exists, so registry references inside the tag can be resolved.
                class_1799 parsedStack = class_1799.field_24671.parse(Minecraft12111ClientCompat.itemStackSerializationOps(), stackTag)
                        .result()
                        .orElse(class_1799.field_8037);
                if (!parsedStack.method_7960()) {
                    return parsedStack;
                }
            } catch (CommandSyntaxException ignored) {
            }
        }

        class_2960 itemId = class_2960.method_12829(snapshot.itemId());
        // An id that fails to parse (null) or is missing from the registry gets the fixed
        // placeholder item field_8077 instead of an empty stack.
        if (itemId == null || !class_7923.field_41178.method_10250(itemId)) {
            // The count is clamped to at least 1, so a snapshot count of 0 or -3 still gives a
            // one-item stack.
            return new class_1799(class_1802.field_8077, Math.max(1, snapshot.count()));
        }

        return new class_1799(class_7923.field_41178.method_10223(itemId), Math.max(1, snapshot.count()));
    }
}
