package art.arcane.pepsied.villagerordinance.client.condition;

import art.arcane.pepsied.villagerordinance.condition.ConditionComparison;
import art.arcane.pepsied.villagerordinance.condition.ConditionField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Writes the whole editor state as text, one node per line, indented two spaces per level:
 *
 * <pre>
 * group AND
 *   condition
 *     sell_item = minecraft:enchanted_book
 *     must sell_item_enchantment contains minecraft:mending@1
 *   off group OR row
 * </pre>
 *
 * Flags lead the line (off, then must and not for fields), values follow the comparison and are
 * quoted only when needed. ConditionTextParser reads exactly this, so parse(formatExploded(m))
 * equals m; saved and copied profiles use the same text, so changing it breaks them.
 */
@Environment(EnvType.CLIENT)
public final class ConditionTextFormatter {
    private ConditionTextFormatter() {
    }

    public static String formatExploded(ConditionEditorModel model) {
        List<String> lines = new ArrayList<>();
        appendGroup(lines, Objects.requireNonNull(model, "model").rootGroup(), 0);
        return String.join("\n", lines);
    }

    static String fieldToken(ConditionField field) {
        // Saved text uses the enum name in lower case, e.g. SELL_ITEM becomes sell_item, so
        // renaming a constant makes older profiles unreadable.
        return field.name().toLowerCase(Locale.ROOT);
    }

    static String comparisonToken(ConditionComparison comparison) {
        // Spaces become underscores so a multi-word label stays one token for the parser.
        return ConditionFilterState.labelForComparison(comparison).replace(' ', '_');
    }

    private static void appendGroup(List<String> lines, ConditionGroupState group, int depth) {
        // Without " row" the parser reads the group as set scope. The operator is written by its
        // enum name and read in any case.
        lines.add(indent(depth) + (group.enabled() ? "" : "off ") + "group " + group.operator().name()
                + (group.singleOfferScope() ? " row" : ""));
        for (int index = 0; index < group.childCount(); index++) {
            // Children keep their order. Anything that is not a group is written as a condition.
            if (group.child(index) instanceof ConditionGroupState childGroup) {
                appendGroup(lines, childGroup, depth + 1);
            } else {
                appendCondition(lines, (ConditionEntryState) group.child(index), depth + 1);
            }
        }
    }

    private static void appendCondition(List<String> lines, ConditionEntryState condition, int depth) {
        lines.add(indent(depth) + (condition.enabled() ? "" : "off ") + "condition");
        for (int index = 0; index < condition.filterCount(); index++) {
            lines.add(indent(depth + 1) + filterLine(condition.filter(index)));
        }
    }

    /**
     * Inputs are written even for IS_EMPTY, which keeps them, so the round trip stays exact. An
     * enchantment writes "id@level" like its matcher argument; the NBT path writes path then value.
     */
    private static String filterLine(ConditionFilterState filter) {
        StringBuilder line = new StringBuilder();
        line.append(filter.enabled() ? "" : "off ")
                .append(filter.mustBeMet() ? "must " : "")
                .append(filter.negated() ? "not " : "")
                .append(fieldToken(filter.field()))
                .append(' ')
                .append(comparisonToken(filter.comparison()));
        String value = filter.value();
        String detail = filter.detail();
        if (filter.field() == ConditionField.SELL_ITEM_ENCHANTMENT) {
            // With no level, only the id is written, and no '@'.
            value = detail.isEmpty() ? value : value + "@" + detail;
            detail = "";
        }
        // The value is written whenever a detail follows, even when empty (as ""), so the detail
        // stays in second place.
        if (!value.isEmpty() || !detail.isEmpty()) {
            line.append(' ').append(quoted(value));
        }
        if (!detail.isEmpty()) {
            line.append(' ').append(quoted(detail));
        }
        return line.toString();
    }

    private static String quoted(String value) {
        // Empty text and text with whitespace, quotes or backslashes is quoted, e.g. a "b" becomes
        // "a \"b\"". Other text stays bare.
        boolean plain = !value.isEmpty() && value.chars().noneMatch(c -> Character.isWhitespace(c) || c == '"' || c == '\\');
        if (plain) {
            return value;
        }
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String indent(int depth) {
        // Two spaces per level is exactly what the parser demands.
        return "  ".repeat(depth);
    }
}
