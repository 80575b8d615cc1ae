/*
 * Group operators; the preview planner uses the minimum bound for leaf AND, and the maximum
 * otherwise.
 */
package art.arcane.pepsied.villagerordinance.condition;

public enum ConditionOperator {
    AND,
    OR
}
