/*
 * Parses the indented condition text back into a fresh ConditionEditorModel. parse reads the text
 * line by line and turns each line's leading spaces into a depth. It keeps a list of open nodes,
 * so each line attaches to the node one level above it. Each line is split by tokens and walked by
 * a LineReader, which lowercases keywords and builds errors that carry the line number. readLine
 * consumes the flag keywords, then builds a group through readGroup, a new condition, or a filter
 * through readFilter. Any problem throws the checked ParseException before a model exists.
 */
package art.arcane.pepsied.villagerordinance.client.condition;

import art.arcane.pepsied.villagerordinance.condition.ConditionComparison;
import art.arcane.pepsied.villagerordinance.condition.ConditionField;
import art.arcane.pepsied.villagerordinance.condition.ConditionOperator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Reads the text ConditionTextFormatter writes, with keywords in any case and blank lines
 * skipped. Values are checked only as far as the editor's own inputs are (digits for numbers,
 * VISIBLE or LOCKED, a positive enchantment level), so every state the editor can hold, including
 * an NBT path still being typed, reads back and saved profiles never become unreadable.
 */
@Environment(EnvType.CLIENT)
public final class ConditionTextParser {
    private ConditionTextParser() {
    }

    /**
     * Builds a new model and touches nothing else, so a failed parse leaves the caller's model as
     * it was.
     */
    public static ConditionEditorModel parse(String text) throws ParseException {
        // Splitting on "\n", with a trailing "\r" stripped per line below, accepts both Unix and
        // Windows line endings; limit -1 keeps trailing empty lines, which are then skipped as
        // blank.
        String[] lines = Objects.requireNonNull(text, "text").split("\n", -1);
        ConditionGroupState root = null;
        // open.get(d) is the group or condition that lines at depth d + 1 belong to.
        List<ConditionEditorNodeState> open = new ArrayList<>();
        for (int index = 0; index < lines.length; index++) {
            int lineNumber = index + 1;
            String line = lines[index].endsWith("\r") ? lines[index].substring(0, lines[index].length() - 1) : lines[index];
            if (line.isBlank()) {
                continue;
            }
            // The line is not blank, so it holds a non-space character and this loop always stops
            // inside the string.
            int indent = 0;
            while (line.charAt(indent) == ' ') {
                indent++;
            }
            // Rejects a tab or other whitespace where indentation ends, e.g. "  \tgroup OR".
            if (Character.isWhitespace(line.charAt(indent))) {
                throw new ParseException(lineNumber, "indent with spaces only, two per level");
            }
            // Three spaces fail here; four spaces give depth 2.
            if (indent % 2 != 0) {
                throw new ParseException(lineNumber, "indent by two spaces per level");
            }
            int depth = indent / 2;
            if (root == null) {
                if (depth != 0) {
                    throw new ParseException(lineNumber, "the first line is the root group and is not indented");
                }
            } else if (depth == 0) {
                throw new ParseException(lineNumber, "only one root group is allowed; indent this line under it");
            } else if (depth > open.size()) {
                throw new ParseException(lineNumber, "indented too deep; fields sit under a condition, conditions under a group");
            }

            // Clearing open from this depth closes the previous sibling and its descendants. E.g.
            // with open = [root, A], a new condition at depth 1 takes root as parent, drops A, and
            // is pushed in A's place.
            ConditionEditorNodeState parent = depth == 0 ? null : open.get(depth - 1);
            open.subList(depth, open.size()).clear();
            LineReader reader = new LineReader(tokens(line.substring(indent), lineNumber), lineNumber);
            ConditionEditorNodeState node = readLine(reader, parent);
            if (root == null) {
                // A first line that is a field has already failed in readLine for lack of a
                // condition parent; a first line that is a condition fails here.
                if (!(node instanceof ConditionGroupState rootGroup)) {
                    throw new ParseException(lineNumber, "the first line must be the root group, e.g. 'group AND'");
                }
                root = rootGroup;
            }
            // Field lines push nothing, so a line indented under a field exceeds open.size() and
            // is rejected as too deep.
            if (node != null) {
                open.add(node);
            }
        }
        // Reached when every line is blank.
        if (root == null) {
            throw new ParseException(1, "the text is empty; start with a root group line such as 'group AND'");
        }
        return new ConditionEditorModel(root);
    }

    /**
     * Adds the line's node to its parent and returns it, or null for a field line, under which
     * nothing may be nested.
     */
    private static ConditionEditorNodeState readLine(LineReader reader, ConditionEditorNodeState parent) throws ParseException {
        boolean enabled = true;
        boolean mustBeMet = false;
        boolean negated = false;
        // Flags may come in any order, any case and repeated, e.g. "NOT off must"; peekKeyword is
        // only called after hasNext.
        while (reader.hasNext() && List.of("off", "must", "not").contains(reader.peekKeyword())) {
            switch (reader.nextKeyword()) {
                case "off" -> enabled = false;
                case "must" -> mustBeMet = true;
                // Only "not" reaches the default case, because the loop admits only the three
                // flags.
                default -> negated = true;
            }
        }
        String kind = reader.nextKeyword("a group, condition or field");
        if (kind.equals("group") || kind.equals("condition")) {
            if (mustBeMet || negated) {
                throw reader.error("'must' and 'not' apply to fields only");
            }
            // parent is null only for the root line; a group or condition under a condition is
            // rejected.
            if (parent != null && !(parent instanceof ConditionGroupState)) {
                throw reader.error("a condition holds fields only; put groups and conditions under a group");
            }
            // readGroup consumes the operator and the optional scope, and expectEnd then rejects
            // any extra token such as "group AND row x".
            ConditionEditorNodeState node = kind.equals("group") ? readGroup(reader, enabled) : new ConditionEntryState(enabled);
            reader.expectEnd();
            if (parent != null) {
                ((ConditionGroupState) parent).children().add(node);
            }
            return node;
        }
        // Covers both a field under a group and a field as the first line, where parent is null.
        if (!(parent instanceof ConditionEntryState condition)) {
            throw reader.error("a field line belongs under a 'condition' line");
        }
        condition.addFilter(readFilter(reader, kind, enabled, mustBeMet, negated));
        return null;
    }

    private static ConditionGroupState readGroup(LineReader reader, boolean enabled) throws ParseException {
        String operator = reader.nextKeyword("AND or OR");
        // The token is already lowercased, so "And" passes, and valueOf gets the upper-case enum
        // name.
        if (!operator.equals("and") && !operator.equals("or")) {
            throw reader.error("unknown group operator '" + operator + "'; use AND or OR");
        }
        boolean singleOfferScope = false;
        // The scope word is optional; "set" and no scope both give false.
        if (reader.hasNext()) {
            String scope = reader.nextKeyword();
            if (!scope.equals("row") && !scope.equals("set")) {
                throw reader.error("unknown group scope '" + scope + "'; use row or set");
            }
            singleOfferScope = scope.equals("row");
        }
        return new ConditionGroupState(enabled, ConditionOperator.valueOf(operator.toUpperCase(Locale.ROOT)), singleOfferScope);
    }

    private static ConditionFilterState readFilter(
            LineReader reader,
            String fieldToken,
            boolean enabled,
            boolean mustBeMet,
            boolean negated) throws ParseException {
        // The lowercased token is matched against each field's lowercase enum name; on failure the
        // error lists every field token.
        ConditionField field = Arrays.stream(ConditionField.values())
                .filter(candidate -> ConditionTextFormatter.fieldToken(candidate).equals(fieldToken))
                .findFirst()
                .orElseThrow(() -> reader.error("unknown field '" + fieldToken + "'; fields are "
                        + Arrays.stream(ConditionField.values()).map(ConditionTextFormatter::fieldToken).collect(Collectors.joining(", "))));
        // Only comparisons that fit this field are tried, so a known comparison on the wrong field
        // reports the fitting ones instead.
        List<ConditionComparison> fitting = ConditionFilterState.comparisonsFor(field);
        String comparisonToken = reader.nextKeyword("a comparison");
        ConditionComparison comparison = fitting.stream()
                .filter(candidate -> ConditionTextFormatter.comparisonToken(candidate).equals(comparisonToken))
                .findFirst()
                .orElseThrow(() -> reader.error("'" + comparisonToken + "' does not fit " + fieldToken + "; use "
                        + fitting.stream().map(ConditionTextFormatter::comparisonToken).collect(Collectors.joining(", "))));

        // next() rather than nextKeyword() keeps the value's case. A missing value becomes "",
        // which matches the formatter writing nothing when value and detail are both empty.
        String value = reader.hasNext() ? reader.next() : "";
        String detail = "";
        // Only the NBT path takes a second token; on any other field a second token is left for
        // expectEnd to reject.
        if (field == ConditionField.SELL_ITEM_NBT_PATH && reader.hasNext()) {
            detail = reader.next();
        }
        reader.expectEnd();

        String upperValue = value.toUpperCase(Locale.ROOT);
        // An empty visibility is allowed as an unfinished editor state, and any other case is
        // normalized, e.g. "locked" becomes "LOCKED".
        if (field == ConditionField.VISIBILITY && !value.isEmpty() && !upperValue.equals("VISIBLE") && !upperValue.equals("LOCKED")) {
            throw reader.error("visibility is VISIBLE or LOCKED, not '" + value + "'");
        }
        if (field == ConditionField.VISIBILITY) {
            value = upperValue;
        }
        if (field == ConditionField.TIER || field == ConditionField.TRADE_ROW || field == ConditionField.BASE_PRICE) {
            // allMatch is true for an empty string, so an empty number passes; "12" passes, while
            // "-1" and "1.5" fail.
            if (!value.chars().allMatch(Character::isDigit)) {
                throw reader.error(fieldToken + " needs a whole number, not '" + value + "'");
            }
        }
        // lastIndexOf splits at the final '@', e.g. "minecraft:mending@1" gives value
        // "minecraft:mending" and detail "1". Without an '@' the detail stays "".
        int levelSeparator = value.lastIndexOf('@');
        if (field == ConditionField.SELL_ITEM_ENCHANTMENT && levelSeparator >= 0) {
            detail = value.substring(levelSeparator + 1);
            value = value.substring(0, levelSeparator);
            if (!isPositiveInteger(detail)) {
                throw reader.error("the enchantment level after '@' must be a whole number of at least 1, not '" + detail + "'");
            }
        }
        return new ConditionFilterState(enabled, mustBeMet, negated, field, comparison, value, detail);
    }

    /**
     * Checking digits first keeps parseInt away from signs. parseInt still throws on overflow,
     * e.g. "99999999999", which counts as false like "0".
     */
    private static boolean isPositiveInteger(String text) {
        if (text.isEmpty() || !text.chars().allMatch(Character::isDigit)) {
            return false;
        }
        try {
            return Integer.parseInt(text) > 0;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    /**
     * Splits on whitespace; a token starting with a double quote runs to the closing quote, with
     * backslash escaping the next character, as ConditionTextFormatter writes it.
     */
    private static List<String> tokens(String text, int lineNumber) throws ParseException {
        List<String> tokens = new ArrayList<>();
        int position = 0;
        while (position < text.length()) {
            if (Character.isWhitespace(text.charAt(position))) {
                position++;
                continue;
            }
            StringBuilder token = new StringBuilder();
            // A quoted token keeps spaces and drops the escaping backslashes, e.g. "a \"b\"" reads
            // as a "b".
            if (text.charAt(position) == '"') {
                position++;
                while (position < text.length() && text.charAt(position) != '"') {
                    // A backslash as the last character is kept as-is; the loop then runs off the
                    // end and reports the missing closing quote.
                    if (text.charAt(position) == '\\' && position + 1 < text.length()) {
                        position++;
                    }
                    token.append(text.charAt(position));
                    position++;
                }
                if (position >= text.length()) {
                    throw new ParseException(lineNumber, "a quoted value is missing its closing \"");
                }
                position++;
                // Rejects text glued to a closing quote, e.g. "\"a\"b".
                if (position < text.length() && !Character.isWhitespace(text.charAt(position))) {
                    throw new ParseException(lineNumber, "put a space after a quoted value");
                }
            } else {
                while (position < text.length() && !Character.isWhitespace(text.charAt(position))) {
                    token.append(text.charAt(position));
                    position++;
                }
            }
            // An empty quoted value "" yields an empty token, which the formatter writes for an
            // empty value when a detail follows.
            tokens.add(token.toString());
        }
        return tokens;
    }

    /**
     * Walks the tokens of one line and builds errors that carry its number.
     */
    private static final class LineReader {
        private final List<String> tokens;
        private final int lineNumber;
        /**
         * Index of the next unread token; it only moves forward.
         */
        private int position;

        private LineReader(List<String> tokens, int lineNumber) {
            this.tokens = tokens;
            this.lineNumber = lineNumber;
        }

        boolean hasNext() {
            return position < tokens.size();
        }

        /**
         * Callers check hasNext first; peeking past the end would throw IndexOutOfBoundsException.
         */
        String peekKeyword() {
            return tokens.get(position).toLowerCase(Locale.ROOT);
        }

        String next() {
            return tokens.get(position++);
        }

        String nextKeyword() {
            return next().toLowerCase(Locale.ROOT);
        }

        /**
         * Used where a missing token is a user error rather than a caller slip, so the message
         * says what was expected.
         */
        String nextKeyword(String expected) throws ParseException {
            if (!hasNext()) {
                throw error("expected " + expected + " here");
            }
            return nextKeyword();
        }

        void expectEnd() throws ParseException {
            if (hasNext()) {
                throw error("unexpected '" + tokens.get(position) + "' at the end of the line");
            }
        }

        /**
         * Returns the exception instead of throwing it, so callers write "throw reader.error(...)"
         * and can pass it to orElseThrow.
         */
        ParseException error(String message) {
            return new ParseException(lineNumber, message);
        }
    }

    /**
     * Checked, so the text view has to handle it; the message names the line and is shown to the
     * player as it is.
     */
    public static final class ParseException extends Exception {
        ParseException(int lineNumber, String message) {
            super("Line " + lineNumber + ": " + message);
        }
    }
}
