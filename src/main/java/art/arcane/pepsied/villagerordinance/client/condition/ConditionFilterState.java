package art.arcane.pepsied.villagerordinance.client.condition;

import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.condition.ConditionComparison;
import art.arcane.pepsied.villagerordinance.condition.ConditionField;
import art.arcane.pepsied.villagerordinance.condition.ConditionMatcher;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshotNbt;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1887;
import net.minecraft.class_2960;

/**
 * One editable field test of a condition, edited in place by the filter screen. Every field keeps
 * its input in two strings: value (visibility, number, item, effect or enchantment id, NBT path)
 * and detail (enchantment minimum level, NBT expected value). Both are cleared when the field
 * changes, so an item id never turns into an NBT path.
 */
@Environment(EnvType.CLIENT)
public final class ConditionFilterState {
    /**
     * Shown wherever a required input is still blank.
     */
    private static final String NOT_SET = "(not set)";
    /**
     * The colon is part of the prefix, so only the vanilla namespace is stripped, not ids merely
     * starting with "minecraft".
     */
    private static final String VANILLA_NAMESPACE = "minecraft:";
    /**
     * Order matters: setField picks the first entry as the new default, and cycleComparison steps
     * through this order.
     */
    private static final List<ConditionComparison> NUMERIC_COMPARISONS = List.of(
            ConditionComparison.EQUALS,
            ConditionComparison.NOT_EQUALS,
            ConditionComparison.GREATER_THAN,
            ConditionComparison.GREATER_THAN_OR_EQUAL,
            ConditionComparison.LESS_THAN,
            ConditionComparison.LESS_THAN_OR_EQUAL);
    private static final List<ConditionComparison> ITEM_COMPARISONS = List.of(
            ConditionComparison.EQUALS,
            ConditionComparison.NOT_EQUALS,
            ConditionComparison.IS_EMPTY,
            ConditionComparison.IS_NOT_EMPTY);
    /**
     * Enchantments and effects are tested for presence only, so no equality comparisons are
     * offered.
     */
    private static final List<ConditionComparison> LIST_COMPARISONS = List.of(
            ConditionComparison.CONTAINS,
            ConditionComparison.IS_EMPTY,
            ConditionComparison.IS_NOT_EMPTY);
    // IS_EMPTY would drop the path argument the NBT field needs, so only value comparisons fit.
    private static final List<ConditionComparison> EQUALITY_COMPARISONS = List.of(
            ConditionComparison.EQUALS,
            ConditionComparison.NOT_EQUALS);

    private boolean enabled;
    private boolean mustBeMet;
    private boolean negated;
    private ConditionField field;
    private ConditionComparison comparison;
    private String value;
    private String detail;

    /**
     * A new field starts as an unset sell item test, the usual first step (enchanted book, then
     * its enchantment).
     */
    ConditionFilterState() {
        this(true, false, false, ConditionField.SELL_ITEM, ConditionComparison.EQUALS, "", "");
    }

    ConditionFilterState(
            boolean enabled,
            boolean mustBeMet,
            boolean negated,
            ConditionField field,
            ConditionComparison comparison,
            String value,
            String detail) {
        this.enabled = enabled;
        this.mustBeMet = mustBeMet;
        this.negated = negated;
        this.field = Objects.requireNonNull(field, "field");
        this.comparison = Objects.requireNonNull(comparison, "comparison");
        this.value = Objects.requireNonNull(value, "value");
        this.detail = Objects.requireNonNull(detail, "detail");
    }

    public static String labelForField(ConditionField field) {
        return switch (Objects.requireNonNull(field, "field")) {
            case VISIBILITY -> "Visibility";
            case TIER -> "Tier";
            case TRADE_ROW -> "Trade Row";
            case SELL_ITEM -> "Sell Item";
            case SELL_ITEM_EFFECT -> "Sell Item Effect";
            case SELL_ITEM_NBT_PATH -> "Sell Item NBT";
            case FIRST_BUY_ITEM -> "First Buy Item";
            case SECOND_BUY_ITEM -> "Second Buy Item";
            case SELL_ITEM_ENCHANTMENT -> "Sell Item Enchantment";
            case BASE_PRICE -> "Base Price";
        };
    }

    /**
     * The enchantment's maximum level, so picking Sharpness asks for Sharpness V, the trade players
     * usually cycle for; empty (any level) when the id is not registered.
     */
    public static String defaultEnchantmentMinimumLevel(String enchantmentId) {
        class_2960 id = class_2960.method_12829(Objects.requireNonNull(enchantmentId, "enchantmentId"));
        class_1887 enchantment = Minecraft12111Compat.enchantmentById(id);
        // An empty detail means any level, so an unknown id asks for no minimum.
        return enchantment == null ? "" : Integer.toString(enchantment.method_8183());
    }

    /**
     * Picker label with the level a pick defaults to, e.g. "Sharpness V"; unknown ids fall back to
     * their id text.
     */
    public static String displayEnchantmentNameWithMaxLevel(String enchantmentId) {
        class_2960 id = class_2960.method_12829(Objects.requireNonNull(enchantmentId, "enchantmentId"));
        class_1887 enchantment = Minecraft12111Compat.enchantmentById(id);
        if (enchantment == null) {
            return displayResourceLocation(enchantmentId);
        }
        return Minecraft12111Compat.enchantmentFullName(id, enchantment.method_8183()).getString();
    }

    /**
     * Vanilla ids drop their namespace, e.g. "minecraft:emerald" reads "emerald"; other namespaces
     * stay so modded entries remain distinguishable. Pure text, so it is cheap enough for sorting
     * and summaries drawn every frame.
     */
    public static String displayResourceLocation(String id) {
        Objects.requireNonNull(id, "id");
        return id.startsWith(VANILLA_NAMESPACE) ? id.substring(VANILLA_NAMESPACE.length()) : id;
    }

    public boolean enabled() {
        return enabled;
    }

    public void toggleEnabled() {
        enabled = !enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean mustBeMet() {
        return mustBeMet;
    }

    public void toggleMustBeMet() {
        mustBeMet = !mustBeMet;
    }

    public boolean negated() {
        return negated;
    }

    public void toggleNegated() {
        negated = !negated;
    }

    public ConditionField field() {
        return field;
    }

    /**
     * Resets the comparison to the first that fits and clears both inputs, since the old ones mean
     * something else, or nothing, for the new field.
     */
    public void setField(ConditionField field) {
        Objects.requireNonNull(field, "field");
        // Picking the same field again keeps both inputs and the comparison.
        if (this.field == field) {
            return;
        }
        this.field = field;
        // E.g. switching to SELL_ITEM_ENCHANTMENT starts at CONTAINS, and switching to TIER starts
        // at EQUALS.
        this.comparison = comparisonsFor(field).get(0);
        this.value = "";
        this.detail = "";
    }

    public String fieldLabel() {
        return labelForField(field);
    }

    public ConditionComparison comparison() {
        return comparison;
    }

    public String comparisonLabel() {
        return labelForComparison(comparison);
    }

    static String labelForComparison(ConditionComparison comparison) {
        return switch (comparison) {
            case EQUALS -> "=";
            case NOT_EQUALS -> "!=";
            case GREATER_THAN -> ">";
            case GREATER_THAN_OR_EQUAL -> ">=";
            case LESS_THAN -> "<";
            case LESS_THAN_OR_EQUAL -> "<=";
            case CONTAINS -> "contains";
            case IS_EMPTY -> "is empty";
            case IS_NOT_EMPTY -> "is not empty";
        };
    }

    /**
     * Steps through the comparisons that fit the field only, so the button never offers one the
     * field cannot use.
     */
    public void cycleComparison() {
        List<ConditionComparison> comparisons = comparisonsFor(field);
        // indexOf gives -1 for a comparison that does not fit the field, so the cycle restarts at
        // the first entry. Past the last entry it wraps too, e.g. index 5 of the six numeric
        // comparisons goes to 0.
        comparison = comparisons.get((comparisons.indexOf(comparison) + 1) % comparisons.size());
    }

    /**
     * Inputs are kept, so switching to IS_EMPTY and back restores the previous value.
     */
    public void setComparison(ConditionComparison comparison) {
        // Not checked against comparisonsFor, so any comparison can be set here, and toMatcher
        // sends it as set.
        this.comparison = Objects.requireNonNull(comparison, "comparison");
    }

    public boolean requiresValue() {
        // IS_EMPTY and IS_NOT_EMPTY take no input, for every field.
        return comparison != ConditionComparison.IS_EMPTY && comparison != ConditionComparison.IS_NOT_EMPTY;
    }

    public boolean numericField() {
        return field == ConditionField.TIER || field == ConditionField.TRADE_ROW || field == ConditionField.BASE_PRICE;
    }

    public String value() {
        return value;
    }

    public void setValue(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    /**
     * An unset visibility means VISIBLE, the value its toggle starts from.
     */
    public String valueOrDefault() {
        // So a visibility filter is never held back for a blank input.
        return field == ConditionField.VISIBILITY && value.isBlank() ? "VISIBLE" : value;
    }

    public String displayValue() {
        if (!requiresValue()) {
            return "(none)";
        }
        return switch (field) {
            // Any stored value other than "LOCKED" reads as Visible.
            case VISIBILITY -> "LOCKED".equals(valueOrDefault()) ? "Locked" : "Visible";
            // E.g. value "minecraft:sharpness" with detail "5" shows "sharpness 5+".
            case SELL_ITEM_ENCHANTMENT -> enchantmentDisplayId() + (detail.isBlank() ? "" : " " + detail + "+");
            case SELL_ITEM_EFFECT -> effectDisplayId();
            case SELL_ITEM_NBT_PATH -> (value.isBlank() ? NOT_SET : value) + ": " + (detail.isBlank() ? NOT_SET : detail);
            case SELL_ITEM, FIRST_BUY_ITEM, SECOND_BUY_ITEM -> value.isBlank() ? NOT_SET : displayResourceLocation(value);
            case TIER, TRADE_ROW, BASE_PRICE -> value.isBlank() ? NOT_SET : value;
        };
    }

    /**
     * These NBT, enchantment and effect accessors all share the value and detail strings. Only the
     * field decides what those strings mean.
     */
    public String nbtPathValue() {
        return value;
    }

    public void setNbtPathValue(String path) {
        this.value = Objects.requireNonNull(path, "path");
    }

    public String nbtExpectedValue() {
        return detail;
    }

    public void setNbtExpectedValue(String expectedValue) {
        this.detail = Objects.requireNonNull(expectedValue, "expectedValue");
    }

    /**
     * Empty means any level.
     */
    public String enchantmentMinimumLevelValue() {
        return detail;
    }

    public void setEnchantmentMinimumLevel(String minimumLevel) {
        this.detail = Objects.requireNonNull(minimumLevel, "minimumLevel");
    }

    public void setEnchantmentIdValue(String enchantmentId) {
        this.value = Objects.requireNonNull(enchantmentId, "enchantmentId");
    }

    public String enchantmentDisplayId() {
        return value.isBlank() ? NOT_SET : displayResourceLocation(value);
    }

    public void setEffectIdValue(String effectId) {
        this.value = Objects.requireNonNull(effectId, "effectId");
    }

    public String effectDisplayId() {
        return value.isBlank() ? NOT_SET : displayResourceLocation(value);
    }

    public String summary() {
        String summary = fieldLabel() + " " + comparisonLabel() + (requiresValue() ? " " + displayValue() : "");
        // E.g. "NOT Tier >= 3 (must)".
        return (negated ? "NOT " : "") + summary + (mustBeMet ? " (must)" : "");
    }

    String detail() {
        return detail;
    }

    /**
     * An exhaustive switch without a default, so a new ConditionField fails compilation until it
     * is listed here and in labelForField.
     */
    static List<ConditionComparison> comparisonsFor(ConditionField field) {
        return switch (field) {
            case VISIBILITY, SELL_ITEM_NBT_PATH -> EQUALITY_COMPARISONS;
            case TIER, TRADE_ROW, BASE_PRICE -> NUMERIC_COMPARISONS;
            case SELL_ITEM, FIRST_BUY_ITEM, SECOND_BUY_ITEM -> ITEM_COMPARISONS;
            case SELL_ITEM_ENCHANTMENT, SELL_ITEM_EFFECT -> LIST_COMPARISONS;
        };
    }

    /**
     * Empty while the filter is off or not yet usable: a blank input, or an NBT path still being
     * typed, would make the server reject the whole tree, and this runs every second mid-edit.
     */
    Optional<ConditionMatcher> toMatcher() {
        if (!enabled) {
            return Optional.empty();
        }
        // Enchantment arguments take the form "id@level" when a minimum is set, e.g.
        // "minecraft:sharpness@5", and the bare id otherwise.
        List<String> arguments;
        if (!requiresValue()) {
            // Value-less comparisons send no arguments, even when a value is still stored.
            arguments = List.of();
        } else if (valueOrDefault().isBlank()) {
            return Optional.empty();
        } else if (field == ConditionField.SELL_ITEM_ENCHANTMENT) {
            // "id@level" is the argument form ConditionMatcher.sellItemHasEnchantment writes.
            arguments = List.of(detail.isBlank() ? value : value + "@" + detail);
        } else if (field == ConditionField.SELL_ITEM_NBT_PATH) {
            // The NBT test needs both a path that validates and an expected value.
            if (detail.isBlank() || !validNbtPath(value)) {
                return Optional.empty();
            }
            arguments = List.of(value, detail);
        } else {
            // valueOrDefault, so a blank visibility is sent as "VISIBLE".
            arguments = List.of(valueOrDefault());
        }
        return Optional.of(new ConditionMatcher(field, comparison, negated, mustBeMet, arguments));
    }

    ConditionFilterState copy() {
        // The strings are immutable, so sharing them still keeps the two copies apart.
        return new ConditionFilterState(enabled, mustBeMet, negated, field, comparison, value, detail);
    }

    private static boolean validNbtPath(String path) {
        try {
            // Only IllegalArgumentException counts as an invalid path; any other exception reaches
            // the caller.
            ItemStackSnapshotNbt.validatePath(path);
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    /**
     * Value equality over every editor input, so a parsed text can be compared with the model it
     * was written from.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ConditionFilterState filter
                && enabled == filter.enabled
                && mustBeMet == filter.mustBeMet
                && negated == filter.negated
                && field == filter.field
                && comparison == filter.comparison
                && value.equals(filter.value)
                && detail.equals(filter.detail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enabled, mustBeMet, negated, field, comparison, value, detail);
    }
}
