/*
 * Inner node of a condition tree that joins its children with AND or OR and may be negated. The
 * singleOfferScope flag makes the preview planner treat the group as a leaf, so an AND takes its
 * tightest child tier bound. The codec writes this flag only in the v3 layout.
 */
package art.arcane.pepsied.villagerordinance.condition;

import java.util.List;
import java.util.Objects;

public record ConditionGroup(
        ConditionOperator operator,
        boolean negated,
        boolean singleOfferScope,
        List<ConditionNode> children) implements ConditionNode {

    /**
     * Rejects a null operator, then copies children into an unmodifiable list; List.copyOf also
     * throws on a null list or a null child.
     */
    public ConditionGroup {
        operator = Objects.requireNonNull(operator, "operator");
        children = List.copyOf(children);
    }

    /**
     * This three-argument form leaves singleOfferScope false.
     */
    public ConditionGroup(ConditionOperator operator, boolean negated, List<ConditionNode> children) {
        this(operator, negated, false, children);
    }

    public static ConditionGroup and(List<ConditionNode> children) {
        return new ConditionGroup(ConditionOperator.AND, false, false, children);
    }

    public static ConditionGroup or(List<ConditionNode> children) {
        return new ConditionGroup(ConditionOperator.OR, false, false, children);
    }

    @Override
    public ConditionGroup withNegated(boolean negated) {
        return new ConditionGroup(operator, negated, singleOfferScope, children);
    }

    public ConditionGroup withSingleOfferScope(boolean singleOfferScope) {
        return new ConditionGroup(operator, negated, singleOfferScope, children);
    }
}
