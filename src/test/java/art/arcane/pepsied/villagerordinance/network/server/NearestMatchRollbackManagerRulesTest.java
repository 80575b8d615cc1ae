/*
 * Exercises NearestMatchRollbackManager.consider directly, without networking. Each call scores a
 * live villager snapshot against a condition tree and returns whether that snapshot became the
 * kept candidate for the villager and tree. All calls share one manager, so each result depends on
 * the candidate kept by earlier calls. candidateFor then reads the survivor's summed score and
 * matched field count. The helpers build snapshots from one real villager with chosen offers, so
 * scores can be traced by hand.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.condition.ConditionGroup;
import art.arcane.pepsied.villagerordinance.condition.ConditionMatcher;
import art.arcane.pepsied.villagerordinance.condition.ConditionNode;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferMeta;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheService;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class NearestMatchRollbackManagerRulesTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void aCandidateIsReplacedByAHigherScoreOrAnEqualScoreWithMoreMatchedFields() {
        // Builds the live snapshot once from the first host villager; every later snapshot reuses
        // its villager and target, so all candidates compete under the same villager UUID and
        // tree.
        LiveVillagerSnapshot live = new VillagerLiveStateAdapter(new LockedTradeCacheService(), new VillagerLiveTradeRegenerator())
                .snapshot(StandInHostSupport.startHost().villagers.get(0));
        // Two conditions: a sharpness V book (2 fields) and a locked tier 3 paper costing 60+ (4 fields).
        ConditionNode tree = ConditionGroup.and(List.of(
                ConditionGroup.and(List.of(ConditionMatcher.sellItemEquals("minecraft:enchanted_book"),
                        ConditionMatcher.sellItemHasEnchantment("minecraft:sharpness", 5))),
                ConditionGroup.and(List.of(ConditionMatcher.sellItemEquals("minecraft:paper"), ConditionMatcher.tierEquals(3),
                        ConditionMatcher.lockedOnly(), ConditionMatcher.basePriceAtLeast(60)))));
        NearestMatchRollbackManager manager = new NearestMatchRollbackManager();

        OfferSnapshot sharpnessOne = offer("enchanted_book", 1, 1);
        assertTrue(manager.consider(with(live, sharpnessOne), tree, Optional.empty()));
        // Tier 1 paper meets only the paper item filter of the second condition: 1 of 4 fields,
        // 0.25, which is below the stored 0.5.
        assertFalse(manager.consider(with(live, offer("paper", 1, 0)), tree, Optional.empty()), "0.25 loses to 0.5");
        // Tier 3 paper meets both the item and the tier filters: 2 of 4 fields, also 0.5, but with
        // 2 matched fields against 1, so the tie goes to it.
        assertTrue(manager.consider(with(live, offer("paper", 3, 0)), tree, Optional.empty()), "0.5 with 2 fields beats 0.5 with 1");
        assertFalse(manager.consider(with(live, sharpnessOne), tree, Optional.empty()), "0.5 with 1 field loses to 0.5 with 2");
        // With both offers present, the sharpness V book scores 2/2 = 1.0 and the tier 3 paper
        // scores 2/4 = 0.5. The locked and price filters do not hold for a visible offer priced as
        // built here, so the total is 1.5 over 4 fields.
        assertTrue(manager.consider(with(live, offer("enchanted_book", 1, 5), offer("paper", 3, 0)), tree, Optional.empty()));
        // Reads back the survivor of the sequence above, keyed by villager UUID and tree.
        NearestMatchRollbackManager.NearestMatchCandidate best = manager.candidateFor(live.target().villagerUuid(), tree).orElseThrow();
        assertEquals(1.5, best.matchedScore());
        assertEquals(4, best.matchedFieldCount());

        // A tree with no matcher scores 0 of 0 and keeps nothing.
        ConditionNode empty = ConditionGroup.and(List.of());
        // Scoring against the empty tree finds no matcher at all, so consider returns false and no
        // candidate is created for that tree.
        assertFalse(manager.consider(live, empty, Optional.empty()));
        assertEquals(Optional.empty(), manager.candidateFor(live.target().villagerUuid(), empty));
    }

    /**
     * Copies every component of live but keeps visibleOffers and puts the given offers in the next
     * offer list, so only that list changes between calls.
     */
    private static LiveVillagerSnapshot with(LiveVillagerSnapshot live, OfferSnapshot... offers) {
        return new LiveVillagerSnapshot(live.villager(), live.target(), live.professionId(), live.highestUnlockedTier(),
                live.visibleOffers(), List.of(offers), live.poiDebugSnapshot(), live.detrainState());
    }

    /**
     * OfferMeta gets tier - 1 beside the tier itself. A sharpness of 0 means no enchantment list
     * entry at all, rather than a level 0 entry, and the paper offers always take that branch.
     */
    private static OfferSnapshot offer(String sellItem, int tier, int sharpness) {
        return new OfferSnapshot(new OfferMeta(OfferVisibility.VISIBLE, tier - 1, tier, 0), new ItemStackSnapshot("minecraft:" + sellItem, 1, false),
                new ItemStackSnapshot("minecraft:emerald", 5, false), new ItemStackSnapshot("minecraft:air", 0, true),
                sharpness == 0 ? List.of() : List.of(new EnchantmentSnapshot("minecraft:sharpness", sharpness)), 5);
    }
}
