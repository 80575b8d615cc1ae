/*
 * Saves one nearest-match candidate for a condition tree: its profession, unlocked tier, score and
 * count totals, the visible offer tags and an optional preview deck. The compact constructor
 * rejects out-of-range values. It then replaces each offer tag with the result of its method_10553
 * call and rebuilds the preview deck entry by entry, so the record does not share the list or
 * entry objects it was given.
 */
package art.arcane.pepsied.villagerordinance.persistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_2487;

public record PersistentNearestMatchCandidate(
        String conditionTreeKey,
        String professionId,
        int highestUnlockedTier,
        double matchedScore,
        double totalScore,
        int matchedFieldCount,
        int totalFieldCount,
        int matchedConditionCount,
        int totalConditionCount,
        List<class_2487> visibleOfferTags,
        Optional<PersistentPreviewDeck> persistentPreviewDeck
) {

    public PersistentNearestMatchCandidate {
        Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
        Objects.requireNonNull(professionId, "professionId");
        Objects.requireNonNull(persistentPreviewDeck, "persistentPreviewDeck");

        // The minimum tier here is 1, while LockedTradeCache accepts 0.
        if (highestUnlockedTier < 1) {
            throw new IllegalArgumentException("highestUnlockedTier must be >= 1");
        }

        // Allows the matched score to exceed the total by up to 1e-9 to absorb rounding. For
        // example, with a total of 1.0, 1.0000000005 passes and 1.00001 is rejected.
        if (matchedScore < 0.0D || totalScore <= 0.0D || matchedScore > totalScore + 1e-9D) {
            throw new IllegalArgumentException("Persistent nearest-match score values are invalid");
        }

        if (matchedFieldCount < 0 || totalFieldCount < 1 || matchedFieldCount > totalFieldCount) {
            throw new IllegalArgumentException("Persistent nearest-match field values are invalid");
        }

        if (matchedConditionCount < 0 || totalConditionCount < 1 || matchedConditionCount > totalConditionCount) {
            throw new IllegalArgumentException("Persistent nearest-match condition values are invalid");
        }

        // A null list throws at size(), and a null element throws inside the loop.
        List<class_2487> copiedVisibleOfferTags = new ArrayList<>(visibleOfferTags.size());
        for (class_2487 visibleOfferTag : visibleOfferTags) {
            copiedVisibleOfferTags.add(Objects.requireNonNull(visibleOfferTag, "visibleOfferTag").method_10553());
        }
        visibleOfferTags = List.copyOf(copiedVisibleOfferTags);
        // Rebuilding each entry runs PersistentPreviewEntry's constructor again, so every offer
        // tag passes through method_10553 once more.
        persistentPreviewDeck = persistentPreviewDeck.map(PersistentNearestMatchCandidate::copyPreviewDeck);
    }

    /**
     * Looks only at the score, so the field and condition counts play no part in the result.
     */
    public boolean hasAnyMatchedFields() {
        return matchedScore > 0.0D;
    }

    private static PersistentPreviewDeck copyPreviewDeck(PersistentPreviewDeck persistentPreviewDeck) {
        return new PersistentPreviewDeck(
                persistentPreviewDeck.professionId(),
                persistentPreviewDeck.entries().stream()
                        .map(entry -> new PersistentPreviewEntry(
                                entry.offerTag(),
                                entry.tier(),
                                entry.slotInTier()
                        ))
                        .toList()
        );
    }
}
