/*
 * Checks ConditionEvaluator's matching, compiling and scoring on three fixed offers: a visible
 * mending book at row 0, a locked paper at row 1 and a visible sharpness 3 book at row 2, listed
 * out of row order. Matched offers come back in row order. A group of matchers alone must be met
 * by one offer, while each subgroup of a group may be met by a different offer unless single-offer
 * scope is set. Scores add partial credit per condition, and a missed must-be-met matcher drops
 * its condition to zero.
 */
package art.arcane.pepsied.villagerordinance.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.condition.ConditionEvaluator.OfferCollectionMatch;
import art.arcane.pepsied.villagerordinance.condition.ConditionEvaluator.OfferCollectionScore;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferMeta;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ConditionEvaluatorRulesTest {
    private static final OfferSnapshot MENDING_BOOK = offer(0, OfferVisibility.VISIBLE, "enchanted_book", "mending", 1);
    private static final OfferSnapshot LOCKED_PAPER = offer(1, OfferVisibility.LOCKED, "paper", null, 0);
    private static final OfferSnapshot SHARPNESS_BOOK = offer(2, OfferVisibility.VISIBLE, "enchanted_book", "sharpness", 3);
    /**
     * Listed as rows 2, 1, 0, so row-ordered results show the evaluator sorts rather than keeping
     * list order.
     */
    private static final List<OfferSnapshot> OFFERS = List.of(SHARPNESS_BOOK, LOCKED_PAPER, MENDING_BOOK);
    private static final ConditionMatcher BOOK = ConditionMatcher.sellItemEquals("minecraft:enchanted_book");
    private static final ConditionMatcher LOCKED = ConditionMatcher.lockedOnly();

    private final ConditionEvaluator evaluator = new ConditionEvaluator();

    @Test
    void matchingHonoursScopeOrNegationEnchantmentLevelsAndEmptyItems() {
        // Only matchers: one offer must hold them all, and no offer is a locked book.
        assertEquals(Optional.empty(), evaluator.matchOfferCollection(OFFERS, ConditionGroup.and(List.of(BOOK, LOCKED))));
        // Each subgroup may use a different offer: BOOK holds for rows 0 and 2, LOCKED for row 1,
        // so all three come back with the flag true.
        ConditionGroup setScope = ConditionGroup.and(List.of(ConditionGroup.and(List.of(BOOK)), ConditionGroup.and(List.of(LOCKED))));
        assertEquals(Optional.of(new OfferCollectionMatch(List.of(MENDING_BOOK, LOCKED_PAPER, SHARPNESS_BOOK), true)),
                evaluator.matchOfferCollection(OFFERS, setScope));
        // Single-offer scope brings back the one-offer rule, and no offer is both a book and
        // locked; negating the root also gives no match.
        assertEquals(Optional.empty(), evaluator.matchOfferCollection(OFFERS, setScope.withSingleOfferScope(true)));
        assertEquals(Optional.empty(), evaluator.matchOfferCollection(OFFERS, setScope.withNegated(true)));

        ConditionGroup orRoot = ConditionGroup.or(List.of(
                ConditionGroup.and(List.of(ConditionMatcher.sellItemEquals("minecraft:bread"))),
                ConditionGroup.and(List.of(ConditionMatcher.sellItemHasEnchantment("minecraft:mending")))));
        // Only the mending branch holds, so the match has the mending book alone with the flag
        // false.
        assertEquals(Optional.of(new OfferCollectionMatch(List.of(MENDING_BOOK), false)), evaluator.matchOfferCollection(OFFERS, orRoot));
        // Negation applies per offer: the paper is the one offer that is not a book.
        assertEquals(List.of(LOCKED_PAPER), matched(BOOK.withNegated(true)));

        // Level 3 accepts the level-3 book and level 4 rejects it, so the enchantment level is
        // checked, not ignored.
        assertEquals(List.of(SHARPNESS_BOOK), matched(ConditionMatcher.sellItemHasEnchantment("minecraft:sharpness", 3)));
        assertEquals(List.of(), matched(ConditionMatcher.sellItemHasEnchantment("minecraft:sharpness", 4)));

        // Every second buy is the empty air stack, so the empty-selection matcher accepts all
        // three and IS_NOT_EMPTY none; equality with air also fails, so an empty stack does not
        // count as air.
        assertEquals(List.of(MENDING_BOOK, LOCKED_PAPER, SHARPNESS_BOOK), matched(ConditionMatcher.emptySelection(ConditionField.SECOND_BUY_ITEM)));
        assertEquals(List.of(), matched(new ConditionMatcher(ConditionField.SECOND_BUY_ITEM, ConditionComparison.IS_NOT_EMPTY, false, List.of())));
        assertEquals(List.of(), matched(ConditionMatcher.secondBuyItemEquals("minecraft:air")));
        // An empty group matches nothing rather than everything.
        assertEquals(Optional.empty(), evaluator.matchOfferCollection(OFFERS, ConditionGroup.and(List.of())));

        // Each tree has one bad value: a non-numeric tier, an unknown visibility name, enchantment
        // level 0, or the NBT path "display" with EQUALS; compiling its payload must throw
        // IllegalArgumentException.
        for (ConditionMatcher invalid : List.of(
                new ConditionMatcher(ConditionField.TIER, ConditionComparison.EQUALS, false, List.of("two")),
                new ConditionMatcher(ConditionField.VISIBILITY, ConditionComparison.EQUALS, false, List.of("HIDDEN")),
                new ConditionMatcher(ConditionField.SELL_ITEM_ENCHANTMENT, ConditionComparison.CONTAINS, false, List.of("minecraft:mending@0")),
                new ConditionMatcher(ConditionField.SELL_ITEM_NBT_PATH, ConditionComparison.EQUALS, false, List.of("display")))) {
            ConditionGroup tree = ConditionGroup.and(List.of(invalid));
            assertThrows(IllegalArgumentException.class, () -> evaluator.compile(ConditionTreeCodec.toPayload(tree)), invalid::toString);
        }
        // A valid tree survives the payload round trip and compiles back equal.
        assertEquals(setScope, evaluator.compile(ConditionTreeCodec.toPayload(setScope)));
    }

    @Test
    void scoringGivesPartialCreditPerConditionAndZeroForAMissedMustBeMetField() {
        ConditionGroup lockedPaper = ConditionGroup.and(List.of(LOCKED, ConditionMatcher.sellItemEquals("minecraft:paper")));
        ConditionGroup sharpnessFive = ConditionGroup.and(List.of(BOOK, ConditionMatcher.sellItemHasEnchantment("minecraft:sharpness", 5)));
        ConditionGroup tree = ConditionGroup.and(List.of(sharpnessFive, lockedPaper));
        // Half of the book condition on one offer, all of the locked paper condition.
        assertEquals(new OfferCollectionScore(1.5, 2, 3, 4, 1, 2), evaluator.scoreOfferCollection(OFFERS, tree));
        // With no offers nothing is earned, but the totals 2, 4 and 2 still come from the tree
        // alone.
        assertEquals(new OfferCollectionScore(0, 2, 0, 4, 0, 2), evaluator.scoreOfferCollection(List.of(), tree));

        // The extra true argument makes this matcher must-be-met; missing sharpness 5 zeroes the
        // book condition, so only the paper's 1 point and 2 matchers count.
        ConditionGroup mustHaveSharpnessFive = ConditionGroup.and(List.of(BOOK,
                new ConditionMatcher(ConditionField.SELL_ITEM_ENCHANTMENT, ConditionComparison.CONTAINS, false, true, List.of("minecraft:sharpness@5"))));
        assertEquals(new OfferCollectionScore(1, 2, 2, 4, 1, 2),
                evaluator.scoreOfferCollection(OFFERS, ConditionGroup.and(List.of(mustHaveSharpnessFive, lockedPaper))));
        ConditionGroup sharpnessThree = ConditionGroup.and(List.of(BOOK, ConditionMatcher.sellItemHasEnchantment("minecraft:sharpness", 3)));
        // Sharpness 3 is met by row 2, so both conditions score in full: 2 of 2, 4 of 4, 2 of 2.
        assertEquals(new OfferCollectionScore(2, 2, 4, 4, 2, 2),
                evaluator.scoreOfferCollection(OFFERS, ConditionGroup.and(List.of(sharpnessThree, lockedPaper))));
        // An OR root whose locked-paper branch is fully met gets full marks, as if every condition
        // held.
        assertEquals(new OfferCollectionScore(2, 2, 4, 4, 2, 2),
                evaluator.scoreOfferCollection(OFFERS, ConditionGroup.or(List.of(sharpnessFive, lockedPaper))));
        // A matchers-only root is one condition held by one offer.
        assertEquals(new OfferCollectionScore(0.5, 1, 1, 2, 0, 1),
                evaluator.scoreOfferCollection(OFFERS, ConditionGroup.and(List.of(BOOK, LOCKED))));
        assertEquals(new OfferCollectionScore(0, 0, 0, 0, 0, 0), evaluator.scoreOfferCollection(OFFERS, ConditionGroup.and(List.of())));
    }

    /**
     * Matched offers for one matcher, or an empty list when the evaluator returns no match.
     */
    private List<OfferSnapshot> matched(ConditionMatcher matcher) {
        return evaluator.matchOfferCollection(OFFERS, matcher).map(OfferCollectionMatch::matchedOffers).orElse(List.of());
    }

    /**
     * Builds an offer at the given row selling one unit of the item, with at most one enchantment.
     * Every offer costs 5 emeralds and has an empty second buy (air, count 0, flag true), which
     * the second-buy checks above rely on.
     */
    private static OfferSnapshot offer(int row, OfferVisibility visibility, String sellItem, String enchantment, int level) {
        return new OfferSnapshot(new OfferMeta(visibility, row, row + 1, 0), new ItemStackSnapshot("minecraft:" + sellItem, 1, false),
                new ItemStackSnapshot("minecraft:emerald", 5, false), new ItemStackSnapshot("minecraft:air", 0, true),
                enchantment == null ? List.of() : List.of(new EnchantmentSnapshot("minecraft:" + enchantment, level)), 5);
    }
}
