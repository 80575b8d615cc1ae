/*
 * Saves one previewed offer tag with its tier, which starts at 1, and its slot within that tier,
 * which starts at 0.
 */
package art.arcane.pepsied.villagerordinance.persistence;

import java.util.Objects;

import net.minecraft.class_2487;

public record PersistentPreviewEntry(
        class_2487 offerTag,
        int tier,
        int slotInTier
) {

    public PersistentPreviewEntry {
        // The record keeps the result of method_10553 on the given tag, not the tag that was
        // passed in.
        offerTag = Objects.requireNonNull(offerTag, "offerTag").method_10553();

        if (tier < 1) {
            throw new IllegalArgumentException("tier must be >= 1");
        }

        if (slotInTier < 0) {
            throw new IllegalArgumentException("slotInTier must be >= 0");
        }
    }
}
