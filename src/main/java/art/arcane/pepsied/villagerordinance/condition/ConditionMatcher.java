/*
 * Leaf node of a condition tree that tests one field with one comparison against string arguments,
 * and may be negated or flagged mustBeMet. The compact constructor checks that the argument count
 * fits the comparison. The static factories build common matchers with fixed encodings: numbers as
 * decimal text, and an enchantment minimum level as a suffix. withNegated returns a new record and
 * leaves this one unchanged.
 */
package art.arcane.pepsied.villagerordinance.condition;

import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;

import java.util.List;
import java.util.Objects;

public record ConditionMatcher(
        ConditionField field,
        ConditionComparison comparison,
        boolean negated,
        boolean mustBeMet,
        List<String> arguments) implements ConditionNode {

    /**
     * Both field and comparison must be non-null; arguments are copied into an unmodifiable list,
     * so later edits to the caller's list have no effect.
     */
    public ConditionMatcher {
        field = Objects.requireNonNull(field, "field");
        comparison = Objects.requireNonNull(comparison, "comparison");
        arguments = List.copyOf(arguments);

        // IS_EMPTY and IS_NOT_EMPTY must carry zero arguments, and every other comparison needs at
        // least one; for example, CONTAINS with List.of() throws IllegalArgumentException, and so
        // does decoding such a matcher in the codec.
        switch (comparison) {
            case IS_EMPTY, IS_NOT_EMPTY -> {
                if (!arguments.isEmpty()) {
                    throw new IllegalArgumentException(comparison + " does not accept arguments");
                }
            }
            default -> {
                if (arguments.isEmpty()) {
                    throw new IllegalArgumentException(comparison + " requires at least one argument");
                }
            }
        }
    }

    /**
     * This four-argument form sets mustBeMet to false.
     */
    public ConditionMatcher(
            ConditionField field,
            ConditionComparison comparison,
            boolean negated,
            List<String> arguments) {
        this(field, comparison, negated, false, arguments);
    }

    /**
     * The argument is the enum constant name, and the preview planner parses it back with trim and
     * uppercase. EQUALS VISIBLE caps the preview at the highest unlocked tier.
     */
    public static ConditionMatcher visibleOnly() {
        return new ConditionMatcher(
                ConditionField.VISIBILITY,
                ConditionComparison.EQUALS,
                false,
                false,
                List.of(OfferVisibility.VISIBLE.name()));
    }

    /**
     * The planner derives no tier bound from EQUALS LOCKED, so a tree built on this alone previews
     * up to the full maximum tier.
     */
    public static ConditionMatcher lockedOnly() {
        return new ConditionMatcher(
                ConditionField.VISIBILITY,
                ConditionComparison.EQUALS,
                false,
                false,
                List.of(OfferVisibility.LOCKED.name()));
    }

    /**
     * The tier is stored as decimal text; for example, tierEquals(3) gives the argument "3", which
     * the planner reads as an upper bound of 3.
     */
    public static ConditionMatcher tierEquals(int tier) {
        return numericEquals(ConditionField.TIER, tier);
    }

    /**
     * The planner ignores TRADE_ROW, so this matcher never limits preview depth.
     */
    public static ConditionMatcher tradeRowEquals(int tradeRow) {
        return numericEquals(ConditionField.TRADE_ROW, tradeRow);
    }

    public static ConditionMatcher sellItemEquals(String itemId) {
        return itemEquals(ConditionField.SELL_ITEM, itemId);
    }

    public static ConditionMatcher firstBuyItemEquals(String itemId) {
        return itemEquals(ConditionField.FIRST_BUY_ITEM, itemId);
    }

    public static ConditionMatcher secondBuyItemEquals(String itemId) {
        return itemEquals(ConditionField.SECOND_BUY_ITEM, itemId);
    }

    public static ConditionMatcher sellItemHasEnchantment(String enchantmentId) {
        return sellItemHasEnchantment(enchantmentId, null);
    }

    /**
     * A null minimumLevel means any level, and a level below 1 throws. For example, ("sharpness",
     * 3) yields the single argument "sharpness@3", while ("sharpness", null) yields "sharpness".
     */
    public static ConditionMatcher sellItemHasEnchantment(String enchantmentId, Integer minimumLevel) {
        String argument = Objects.requireNonNull(enchantmentId, "enchantmentId");
        if (minimumLevel != null) {
            if (minimumLevel < 1) {
                throw new IllegalArgumentException("minimumLevel must be >= 1");
            }
            // Minimum level is encoded as "<enchantment>@<level>"
            argument = argument + "@" + minimumLevel;
        }

        return new ConditionMatcher(
                ConditionField.SELL_ITEM_ENCHANTMENT,
                ConditionComparison.CONTAINS,
                false,
                false,
                List.of(argument));
    }

    /**
     * The effect id is the sole CONTAINS argument; a null id throws NullPointerException.
     */
    public static ConditionMatcher sellItemHasEffect(String effectId) {
        return new ConditionMatcher(
                ConditionField.SELL_ITEM_EFFECT,
                ConditionComparison.CONTAINS,
                false,
                false,
                List.of(Objects.requireNonNull(effectId, "effectId")));
    }

    /**
     * Path and value travel as two arguments in that order, so this EQUALS matcher has two
     * arguments rather than one.
     */
    public static ConditionMatcher sellItemNbtEquals(String path, String value) {
        return new ConditionMatcher(
                ConditionField.SELL_ITEM_NBT_PATH,
                ConditionComparison.EQUALS,
                false,
                false,
                List.of(Objects.requireNonNull(path, "path"), Objects.requireNonNull(value, "value")));
    }

    /**
     * The price is stored as decimal text under GREATER_THAN_OR_EQUAL; negative prices are not
     * rejected.
     */
    public static ConditionMatcher basePriceAtLeast(int basePrice) {
        return new ConditionMatcher(
                ConditionField.BASE_PRICE,
                ConditionComparison.GREATER_THAN_OR_EQUAL,
                false,
                false,
                List.of(Integer.toString(basePrice)));
    }

    /**
     * Any field is accepted; IS_EMPTY with no arguments passes the constructor check.
     */
    public static ConditionMatcher emptySelection(ConditionField field) {
        return new ConditionMatcher(field, ConditionComparison.IS_EMPTY, false, false, List.of());
    }

    /**
     * Keeps field, comparison, mustBeMet and arguments, and changes only negated.
     */
    @Override
    public ConditionMatcher withNegated(boolean negated) {
        return new ConditionMatcher(field, comparison, negated, mustBeMet, arguments);
    }

    /**
     * Shared builder for EQUALS on an integer field; for example, value 5 becomes the argument
     * "5".
     */
    private static ConditionMatcher numericEquals(ConditionField field, int value) {
        return new ConditionMatcher(
                field,
                ConditionComparison.EQUALS,
                false,
                false,
                List.of(Integer.toString(value)));
    }

    /**
     * Shared builder for EQUALS on an item field; a null item id throws NullPointerException.
     */
    private static ConditionMatcher itemEquals(ConditionField field, String itemId) {
        return new ConditionMatcher(
                field,
                ConditionComparison.EQUALS,
                false,
                false,
                List.of(Objects.requireNonNull(itemId, "itemId")));
    }
}
