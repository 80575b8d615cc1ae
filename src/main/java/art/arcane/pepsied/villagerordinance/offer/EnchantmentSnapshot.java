/*
 * Records one enchantment as an id string and a level, rejecting a null id and any level below 1.
 */
package art.arcane.pepsied.villagerordinance.offer;

import java.util.Objects;

public record EnchantmentSnapshot(String enchantmentId, int level) {
    public EnchantmentSnapshot {
        Objects.requireNonNull(enchantmentId, "enchantmentId");
        if (level < 1) {
            throw new IllegalArgumentException("level must be >= 1");
        }
    }
}
