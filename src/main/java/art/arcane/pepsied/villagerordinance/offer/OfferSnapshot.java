/*
 * Holds one trade offer's meta, its sell item and two buy items, the sell item's enchantments,
 * price, stock flag and merchant XP. The constructor rejects null meta and null items, copies the
 * enchantment list with List.copyOf, which also rejects a null list, and requires non-negative
 * price and XP.
 */
package art.arcane.pepsied.villagerordinance.offer;

import java.util.List;
import java.util.Objects;

public record OfferSnapshot(
        OfferMeta meta,
        ItemStackSnapshot sellItem,
        ItemStackSnapshot firstBuyItem,
        ItemStackSnapshot secondBuyItem,
        List<EnchantmentSnapshot> sellItemEnchantments,
        int basePrice,
        boolean outOfStock,
        int merchantXp
) {
    public OfferSnapshot {
        meta = Objects.requireNonNull(meta, "meta");
        sellItem = Objects.requireNonNull(sellItem, "sellItem");
        firstBuyItem = Objects.requireNonNull(firstBuyItem, "firstBuyItem");
        secondBuyItem = Objects.requireNonNull(secondBuyItem, "secondBuyItem");
        sellItemEnchantments = List.copyOf(sellItemEnchantments);
        if (basePrice < 0) {
            throw new IllegalArgumentException("basePrice must be >= 0");
        }
        if (merchantXp < 0) {
            throw new IllegalArgumentException("merchantXp must be >= 0");
        }
    }

    public OfferSnapshot(
            OfferMeta meta,
            ItemStackSnapshot sellItem,
            ItemStackSnapshot firstBuyItem,
            ItemStackSnapshot secondBuyItem,
            List<EnchantmentSnapshot> sellItemEnchantments,
            int basePrice
    ) {
        // The shorter form marks the offer as in stock with 0 merchant XP.
        this(meta, sellItem, firstBuyItem, secondBuyItem, sellItemEnchantments, basePrice, false, 0);
    }

    public boolean isVisible() {
        return meta.isVisible();
    }

    public boolean isLocked() {
        return meta.isLocked();
    }

    /**
     * Rebuilds the snapshot with only the meta's visibility replaced, using
     * OfferMeta.withVisibility, and keeps every other field.
     */
    public OfferSnapshot withVisibility(OfferVisibility visibility) {
        return new OfferSnapshot(
                meta.withVisibility(visibility),
                sellItem,
                firstBuyItem,
                secondBuyItem,
                sellItemEnchantments,
                basePrice,
                outOfStock,
                merchantXp
        );
    }
}
