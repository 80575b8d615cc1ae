/*
 * Turns merchant offers rebuilt from stored tags into unmodifiable lists of OfferSnapshot, each
 * carrying visibility and row metadata. previewedOffersFromPersistentPreviewDeck walks a
 * persistent preview deck in order, and the tier unlock level decides which rows are visible and
 * which are locked. visibleOfferSnapshotsFromTags instead pairs each tag by index with a template
 * snapshot and reuses that template's metadata. Both paths end in offerSnapshot, which records
 * three item stacks, the sorted enchantments of the first stack, and counts clamped to be
 * non-negative.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferMeta;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;
import art.arcane.pepsied.villagerordinance.persistence.PersistentPreviewDeck;
import art.arcane.pepsied.villagerordinance.persistence.PersistentPreviewEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

final class NearestMatchTradeProjection {
    private NearestMatchTradeProjection() {
    }

    static List<OfferSnapshot> previewedOffersFromPersistentPreviewDeck(
        PersistentPreviewDeck previewDeck,
        int highestUnlockedTier
    ) {
        Objects.requireNonNull(previewDeck, "previewDeck");
        // The row index counts every deck entry, locked ones included. With highestUnlockedTier 2
        // and entry tiers [1, 2, 3], the rows are 0, 1, 2 and come out VISIBLE, VISIBLE, LOCKED.
        List<OfferSnapshot> previewedOffers = new ArrayList<>(previewDeck.entries().size());
        int absoluteRowIndex = 0;
        for (PersistentPreviewEntry entry : previewDeck.entries()) {
            class_1914 offer = Minecraft12111Compat.deserializeMerchantOffer(entry.offerTag());
            OfferVisibility visibility = entry.tier() <= highestUnlockedTier
                ? OfferVisibility.VISIBLE
                : OfferVisibility.LOCKED;
            previewedOffers.add(offerSnapshot(
                offer,
                new OfferMeta(visibility, absoluteRowIndex, entry.tier(), entry.slotInTier())
            ));
            absoluteRowIndex++;
        }
        return List.copyOf(previewedOffers);
    }

    static List<OfferSnapshot> visibleOfferSnapshotsFromTags(
        List<class_2487> visibleOfferTags,
        List<OfferSnapshot> templateVisibleOffers
    ) {
        Objects.requireNonNull(visibleOfferTags, "visibleOfferTags");
        Objects.requireNonNull(templateVisibleOffers, "templateVisibleOffers");
        // An empty or mismatched tag list gives an empty result instead of a partial pairing, so 3
        // tags against 2 templates yields nothing.
        if (visibleOfferTags.isEmpty() || visibleOfferTags.size() != templateVisibleOffers.size()) {
            return List.of();
        }

        List<OfferSnapshot> visibleOffers = new ArrayList<>(visibleOfferTags.size());
        for (int offerIndex = 0; offerIndex < visibleOfferTags.size(); offerIndex++) {
            // The template supplies the row index, tier and slot, and only the visibility is
            // replaced. Tag i must therefore describe the same offer as template i.
            OfferMeta meta = templateVisibleOffers.get(offerIndex).meta().withVisibility(OfferVisibility.VISIBLE);
            visibleOffers.add(offerSnapshot(
                Minecraft12111Compat.deserializeMerchantOffer(visibleOfferTags.get(offerIndex)),
                meta
            ));
        }
        return List.copyOf(visibleOffers);
    }

    private static List<EnchantmentSnapshot> enchantmentSnapshots(class_1799 stack) {
        List<EnchantmentSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<class_2960, Integer> enchantmentEntry : Minecraft12111Compat.enchantmentIdsAndLevels(stack).entrySet()) {
            snapshots.add(new EnchantmentSnapshot(
                resourceLocationString(enchantmentEntry.getKey()),
                Math.max(1, enchantmentEntry.getValue())
            ));
        }
        // Sorting by id string gives a stable order whatever order the map returns its entries in.
        snapshots.sort(Comparator.comparing(EnchantmentSnapshot::enchantmentId));
        return List.copyOf(snapshots);
    }

    private static ItemStackSnapshot itemStackSnapshot(class_1799 stack) {
        // Stacks for which method_7960 holds become a fixed placeholder with count 0, flag true
        // and an empty serialized string. This skips the registry lookup and serialization.
        if (stack.method_7960()) {
            return new ItemStackSnapshot("minecraft:air", 0, true, "");
        }
        return new ItemStackSnapshot(
            resourceLocationString(class_7923.field_41178.method_10221(stack.method_7909())),
            Math.max(0, stack.method_7947()),
            false,
            Minecraft12111Compat.serializeItemStack(stack)
        );
    }

    private static OfferSnapshot offerSnapshot(class_1914 offer, OfferMeta meta) {
        return new OfferSnapshot(
            meta,
            itemStackSnapshot(offer.method_8250()),
            itemStackSnapshot(offer.method_19272()),
            itemStackSnapshot(offer.method_8247()),
            enchantmentSnapshots(offer.method_8250()),
            Math.max(0, offer.method_8246().method_7947()),
            offer.method_8255(),
            Math.max(0, offer.method_19279())
        );
    }

    /**
     * Null becomes the "minecraft:unknown" placeholder, so snapshots never hold a null id.
     */
    private static String resourceLocationString(class_2960 location) {
        return location == null ? "minecraft:unknown" : location.toString();
    }
}
