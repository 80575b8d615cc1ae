/*
 * Sealed base of condition trees: either a group or a matcher.
 */
package art.arcane.pepsied.villagerordinance.condition;

public sealed interface ConditionNode permits ConditionGroup, ConditionMatcher {

    boolean negated();

    ConditionNode withNegated(boolean negated);
}
