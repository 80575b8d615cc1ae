/*
 * Describes an item stack by id, count, empty flag and serialized NBT text, rejecting null strings
 * and negative counts.
 */
package art.arcane.pepsied.villagerordinance.offer;

import java.util.Objects;

public record ItemStackSnapshot(String itemId, int count, boolean empty, String serializedStackNbt) {
    /**
     * Defaults the NBT text to an empty string, so it is never null.
     */
    public ItemStackSnapshot(String itemId, int count, boolean empty) {
        this(itemId, count, empty, "");
    }

    public ItemStackSnapshot {
        Objects.requireNonNull(itemId, "itemId");
        Objects.requireNonNull(serializedStackNbt, "serializedStackNbt");
        if (count < 0) {
            throw new IllegalArgumentException("count must be >= 0");
        }
    }
}
