/*
 * Tests the condition editor's text form end to end: ConditionTextParser builds a
 * ConditionEditorModel, the model builds the payload and summary, and ConditionTextFormatter
 * writes the text back. It also checks that parse errors carry the line they occur on, and that
 * the clipboard codec round-trips a named profile while rejecting malformed clipboard text with an
 * IllegalArgumentException.
 */
package art.arcane.pepsied.villagerordinance.client.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.condition.ConditionComparison;
import art.arcane.pepsied.villagerordinance.condition.ConditionField;
import art.arcane.pepsied.villagerordinance.condition.ConditionGroup;
import art.arcane.pepsied.villagerordinance.condition.ConditionMatcher;
import art.arcane.pepsied.villagerordinance.condition.ConditionOperator;
import art.arcane.pepsied.villagerordinance.condition.ConditionTreeCodec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConditionEditorRulesTest {
    /**
     * Uses the off, must and not prefixes, a quoted value with escaped quotes, a row-scoped group
     * and several comparisons, so formatting the parsed model must reproduce this exact text.
     */
    private static final String FULL_STATE = String.join("\n",
            "group AND",
            "  condition",
            "    must not sell_item = minecraft:enchanted_book",
            "    off sell_item_enchantment contains minecraft:sharpness@5",
            "    sell_item_effect is_empty minecraft:speed",
            "    sell_item_nbt_path != display.Name \"My \\\"Book\\\"\"",
            "    visibility = LOCKED",
            "    tier <= 3",
            "  off group OR row",
            "    off condition",
            "      base_price > 10");

    @Test
    void payloadLeavesOutSwitchedOffAndUnfinishedParts() throws Exception {
        // Only the first condition keeps matchers. The switched-off tier line, first_buy_item
        // without a value and sell_item_nbt_path with a path but no value are dropped. The off
        // condition and off group go, and the condition whose only line is "base_price ="
        // vanishes; the trailing empty "group AND" survives as an empty AND group.
        ConditionEditorModel model = ConditionTextParser.parse(String.join("\n",
                "group OR row",
                "  condition",
                "    sell_item = minecraft:enchanted_book",
                "    off tier = 3",
                "    must not trade_row >= 2",
                "    sell_item_enchantment contains minecraft:mending@1",
                "    first_buy_item =",
                "    sell_item_nbt_path = display.Name",
                "    second_buy_item is_empty",
                "  off condition",
                "    sell_item = minecraft:book",
                "  condition",
                "    base_price =",
                "  off group AND",
                "    condition",
                "      tier = 1",
                "  group AND"));
        // "must not" shows up as both boolean flags set on the TRADE_ROW matcher, while plain
        // matchers have both false.
        ConditionGroup expected = new ConditionGroup(ConditionOperator.OR, false, true, List.of(
                new ConditionGroup(ConditionOperator.AND, false, true, List.of(
                        new ConditionMatcher(ConditionField.SELL_ITEM, ConditionComparison.EQUALS, false, false, List.of("minecraft:enchanted_book")),
                        new ConditionMatcher(ConditionField.TRADE_ROW, ConditionComparison.GREATER_THAN_OR_EQUAL, true, true, List.of("2")),
                        new ConditionMatcher(ConditionField.SELL_ITEM_ENCHANTMENT, ConditionComparison.CONTAINS, false, false, List.of("minecraft:mending@1")),
                        new ConditionMatcher(ConditionField.SECOND_BUY_ITEM, ConditionComparison.IS_EMPTY, false, false, List.of()))),
                ConditionGroup.and(List.of())));
        assertEquals(ConditionTreeCodec.toPayload(expected), model.toPayload());
        // The empty AND group adds no matcher, so it is not counted as a condition.
        assertEquals("1 condition · OR", model.summary());

        // With the root switched off, the payload is the same empty AND tree the editor sends when
        // no condition is set.
        model.rootGroup().toggleEnabled();
        assertEquals(ConditionTreeCodec.toPayload(ConditionGroup.and(List.of())), model.toPayload());
        assertEquals("No conditions", model.summary());
    }

    @Test
    void textRoundTripKeepsTheWholeEditorState() throws Exception {
        ConditionEditorModel model = ConditionTextParser.parse(FULL_STATE);
        assertEquals(FULL_STATE, ConditionTextFormatter.formatExploded(model));
        // A value with spaces, a backslash and quotes forces the formatter to quote and escape it,
        // and toggling the second group's scope changes its "row" marker; the reparsed model must
        // equal the edited one.
        model.conditionByPath(List.of(0)).filter(0).setValue("a b\\c \"d\"");
        model.group(List.of(1)).toggleSingleOfferScope();
        assertEquals(model, ConditionTextParser.parse(ConditionTextFormatter.formatExploded(model)));
    }

    @Test
    void badTextIsRejectedWithItsLineNumber() {
        // Each text maps to the 1-based line its error must name. The cases are empty text, no
        // root group, an unknown operator, a second root, a three-space indent, a non-numeric
        // tier, contains on sell_item, enchantment level 0, an unclosed quote, and a matcher
        // placed directly under a group.
        Map<String, Integer> badTexts = Map.of(
                "", 1,
                "condition", 1,
                "group XOR", 1,
                "group AND\ngroup OR", 2,
                "group AND\n   condition", 2,
                "group AND\n  condition\n    tier = abc", 3,
                "group AND\n  condition\n    sell_item contains minecraft:book", 3,
                "group AND\n  condition\n    sell_item_enchantment contains minecraft:mending@0", 3,
                "group AND\n  condition\n    sell_item = \"open", 3,
                "group AND\n  sell_item = minecraft:book", 2);
        badTexts.forEach((text, line) -> {
            ConditionTextParser.ParseException exception = assertThrows(ConditionTextParser.ParseException.class, () -> ConditionTextParser.parse(text));
            assertTrue(exception.getMessage().startsWith("Line " + line + ": "), exception.getMessage());
        });
    }

    @Test
    void clipboardRoundTripAndBadClipboardText() throws Exception {
        ConditionEditorModel model = ConditionTextParser.parse(FULL_STATE);
        String exported = ConditionProfileClipboardCodec.exportProfileData(new ConditionProfileState("Mending Books", model));
        // The whitespace around the exported text must be ignored on import.
        ConditionProfileClipboardCodec.ImportedProfile imported = ConditionProfileClipboardCodec.importProfileData("  " + exported + "\n");
        assertEquals("Mending Books", imported.embeddedName());
        assertEquals(model, imported.model());

        String prefix = "villager_ordinance:condition_profile:";
        // Bad inputs are: no prefix, an unknown version, text that is not Base64, a body with one
        // line and no tree, and a tree the text parser rejects. Each must fail with a message that
        // is not blank.
        for (String bad : List.of("hello", prefix + "v9:" + base64("A\ngroup AND"), prefix + "v1:%%%", prefix + "v1:" + base64("no conditions"),
                prefix + "v1:" + base64("A\ngroup XOR"))) {
            IllegalArgumentException exception = assertThrows(IllegalArgumentException.class, () -> ConditionProfileClipboardCodec.importProfileData(bad));
            assertTrue(!exception.getMessage().isBlank());
        }
    }

    /**
     * Builds hand-made clipboard bodies by encoding the text as UTF-8 and then as standard Base64.
     */
    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
