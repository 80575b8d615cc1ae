/*
 * Works out how deep in tiers a preview must go for a condition tree to be satisfiable.
 * requiredMaxPreviewTier walks the tree through upperBound, which asks each matcher for the
 * largest tier it can match and then combines child bounds according to the group kind. An empty
 * bound means no limit, and in that case the full maxPreviewTier is returned. Only non-negated
 * VISIBILITY and TIER matchers produce bounds, and negated nodes never do.
 */
package art.arcane.pepsied.villagerordinance.condition;

import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;

import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;

public final class ConditionPreviewDepthPlanner {

    /**
     * The preconditions are 1 <= highestUnlockedTier <= maxPreviewTier, and a null root throws.
     */
    public int requiredMaxPreviewTier(ConditionNode root, int highestUnlockedTier, int maxPreviewTier) {
        Objects.requireNonNull(root, "root");
        if (highestUnlockedTier < 1) {
            throw new IllegalArgumentException("highestUnlockedTier must be >= 1");
        }
        if (maxPreviewTier < highestUnlockedTier) {
            throw new IllegalArgumentException("maxPreviewTier must be >= highestUnlockedTier");
        }

        OptionalInt upperBound = upperBound(root, highestUnlockedTier);
        if (upperBound.isEmpty()) {
            return maxPreviewTier;
        }

        // A negative bound, such as TIER LESS_THAN 0 giving -1, is raised to 0, and the result is
        // then clamped into [highestUnlockedTier, maxPreviewTier]. With highest 2 and max 5, a
        // bound of 4 gives 4, a bound of 1 gives 2, and a bound of 9 gives 5.
        int boundedTier = Math.min(maxPreviewTier, Math.max(0, upperBound.getAsInt()));
        return Math.max(highestUnlockedTier, boundedTier);
    }

    // An empty result means the node places no upper limit on the tier.
    private OptionalInt upperBound(ConditionNode node, int highestUnlockedTier) {
        // A matcher node gets its bound from its field and comparison.
        if (node instanceof ConditionMatcher matcher) {
            return matcherUpperBound(matcher, highestUnlockedTier);
        }
        if (node instanceof ConditionGroup group) {
            // A negated group is treated as unbounded regardless of its children.
            if (group.negated()) {
                return OptionalInt.empty();
            }
            // A leaf group (all children are matchers, or the group is flagged singleOfferScope)
            // uses AND to take the tightest child bound and OR to take the loosest.
            if (isLeafCondition(group)) {
                return group.operator() == ConditionOperator.AND
                        ? sameOfferAndUpperBound(group.children(), highestUnlockedTier)
                        : anyOfferUpperBound(group.children(), highestUnlockedTier);
            }
            // A group holding nested groups takes the loosest child bound even when its operator
            // is AND.
            return anyOfferUpperBound(group.children(), highestUnlockedTier);
        }

        throw new IllegalArgumentException("Unsupported condition node type: " + node.getClass().getName());
    }

    /**
     * Unbounded children are skipped because another child of the AND can still cap the tier. For
     * example, bounds {empty, 4, 2} give 2, while all-empty children, or no children at all, give
     * empty.
     */
    private OptionalInt sameOfferAndUpperBound(List<ConditionNode> children, int highestUnlockedTier) {
        OptionalInt best = OptionalInt.empty();
        for (ConditionNode child : children) {
            OptionalInt childBound = upperBound(Objects.requireNonNull(child, "child"), highestUnlockedTier);
            if (childBound.isEmpty()) {
                continue;
            }
            best = best.isPresent() ? OptionalInt.of(Math.min(best.getAsInt(), childBound.getAsInt())) : childBound;
        }
        return best;
    }

    /**
     * Any unbounded child makes the whole result unbounded; otherwise the largest bound wins, so
     * {3, 1} gives 3. An empty child list gives 0, which requiredMaxPreviewTier then lifts to
     * highestUnlockedTier.
     */
    private OptionalInt anyOfferUpperBound(List<ConditionNode> children, int highestUnlockedTier) {
        int max = 0;
        for (ConditionNode child : children) {
            OptionalInt childBound = upperBound(Objects.requireNonNull(child, "child"), highestUnlockedTier);
            if (childBound.isEmpty()) {
                return OptionalInt.empty();
            }
            max = Math.max(max, childBound.getAsInt());
        }
        return OptionalInt.of(max);
    }

    private OptionalInt matcherUpperBound(ConditionMatcher matcher, int highestUnlockedTier) {
        if (matcher.negated()) {
            return OptionalInt.empty();
        }

        // Every other field, such as SELL_ITEM or BASE_PRICE, leaves the tier open.
        return switch (matcher.field()) {
            case VISIBILITY -> visibilityUpperBound(matcher, highestUnlockedTier);
            case TIER -> tierUpperBound(matcher);
            default -> OptionalInt.empty();
        };
    }

    /**
     * Exactly one argument naming an OfferVisibility constant is required, matched after trimming
     * and uppercasing; any other count or an unknown name yields no bound.
     */
    private OptionalInt visibilityUpperBound(ConditionMatcher matcher, int highestUnlockedTier) {
        if (matcher.arguments().size() != 1) {
            return OptionalInt.empty();
        }

        OfferVisibility requestedVisibility;
        try {
            requestedVisibility = OfferVisibility.valueOf(matcher.arguments().get(0).trim().toUpperCase());
        } catch (IllegalArgumentException exception) {
            return OptionalInt.empty();
        }

        // Requiring a visible offer, whether by EQUALS VISIBLE or NOT_EQUALS LOCKED, caps the tier
        // at highestUnlockedTier; all other visibility tests are unbounded.
        if (matcher.comparison() == ConditionComparison.EQUALS && requestedVisibility == OfferVisibility.VISIBLE) {
            return OptionalInt.of(highestUnlockedTier);
        }
        if (matcher.comparison() == ConditionComparison.NOT_EQUALS && requestedVisibility == OfferVisibility.LOCKED) {
            return OptionalInt.of(highestUnlockedTier);
        }
        return OptionalInt.empty();
    }

    /**
     * Exactly one argument that parses as an integer is required; anything else, such as " 3" with
     * a space, gives no bound.
     */
    private OptionalInt tierUpperBound(ConditionMatcher matcher) {
        if (matcher.arguments().size() != 1) {
            return OptionalInt.empty();
        }

        int requestedTier;
        try {
            requestedTier = Integer.parseInt(matcher.arguments().get(0));
        } catch (NumberFormatException exception) {
            return OptionalInt.empty();
        }

        // EQUALS n and LESS_THAN_OR_EQUAL n cap the tier at n, and LESS_THAN n caps it at n - 1,
        // so LESS_THAN 3 gives 2. Greater-than comparisons and NOT_EQUALS leave the top open.
        return switch (matcher.comparison()) {
            case EQUALS, LESS_THAN_OR_EQUAL -> OptionalInt.of(requestedTier);
            case LESS_THAN -> OptionalInt.of(requestedTier - 1);
            default -> OptionalInt.empty();
        };
    }

    /**
     * A group with no children also counts as a leaf, because allMatch on an empty stream is true.
     */
    private boolean isLeafCondition(ConditionGroup group) {
        return group.singleOfferScope()
                || group.children().stream().allMatch(ConditionMatcher.class::isInstance);
    }
}
