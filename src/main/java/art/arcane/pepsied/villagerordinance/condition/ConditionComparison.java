/*
 * Comparisons a matcher applies; IS_EMPTY and IS_NOT_EMPTY take no arguments.
 */
package art.arcane.pepsied.villagerordinance.condition;

public enum ConditionComparison {
    EQUALS,
    NOT_EQUALS,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    CONTAINS,
    IS_EMPTY,
    IS_NOT_EMPTY
}
