/*
 * Checks the English language file against the Java sources under src/main/java. Every sort-mode
 * key and every literal key the KEY pattern finds must exist in the file, and each call the CALL
 * pattern finds must pass as many arguments after its key as the key's text has %s placeholders.
 * Problems are gathered into one list, so a single run reports every gap, and a floor on the call
 * count makes the test fail if the pattern stops matching anything.
 */
package art.arcane.pepsied.villagerordinance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.config.VillageTradeBrowserSortMode;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LangFileRulesTest {
    /**
     * The trailing character class allows dots, so a run-time prefix such as one ending in "sort."
     * matches too; the scan below skips keys ending in '.'.
     */
    private static final Pattern KEY = Pattern.compile("\"((?:screen|command|key|item)\\.[a-z_.]*villager_ordinance[a-z0-9_.]*)\"");
    /**
     * The group captures the string-literal first argument, and end() falls just after that
     * literal's closing quote, where argument counting starts.
     */
    private static final Pattern CALL = Pattern.compile("method_434(?:69|71)\\(\\s*\"([^\"]+)\"");

    @Test
    void everyKeyTheCodeUsesIsInTheEnglishFileWithOnePlaceholderPerArgument() throws IOException {
        JsonObject lang = JsonParser.parseString(Files.readString(Path.of("src/main/resources/assets/villager_ordinance/lang/en_us.json"))).getAsJsonObject();
        List<String> problems = new ArrayList<>();
        int calls = 0;
        // Sort-mode keys are built from the enum name at run time, so no literal in the sources
        // holds them and they are checked here instead.
        for (VillageTradeBrowserSortMode mode : VillageTradeBrowserSortMode.values()) {
            String key = "screen.villager_ordinance.village_trade_browser_sort." + mode.name().toLowerCase(Locale.ROOT);
            if (!lang.has(key)) {
                problems.add("missing " + key);
            }
        }
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(path -> path.toString().endsWith(".java")).toList()) {
                String source = Files.readString(file);
                Matcher key = KEY.matcher(source);
                while (key.find()) {
                    // A key ending in '.' is a prefix completed at run time (the sort modes above).
                    if (!key.group(1).endsWith(".") && !lang.has(key.group(1))) {
                        problems.add("missing " + key.group(1) + " (" + file.getFileName() + ")");
                    }
                }
                Matcher call = CALL.matcher(source);
                while (call.find()) {
                    calls++;
                    int arguments = countArguments(source, call.end());
                    // A key absent from the file gives empty text and so zero placeholders. The
                    // limit of -1 keeps trailing empty pieces, so "%s of %s" splits into three
                    // pieces and counts 2, and a text ending in "%s" is still counted.
                    String text = lang.has(call.group(1)) ? lang.get(call.group(1)).getAsString() : "";
                    if (text.split("%s", -1).length - 1 != arguments) {
                        problems.add(call.group(1) + " gets " + arguments + " arguments: " + text);
                    }
                }
            }
        }
        assertEquals(List.of(), problems);
        // Guards against CALL silently matching nothing, which would let the placeholder check
        // pass vacuously.
        assertTrue(calls > 100, "translated calls found: " + calls);
        assertTrue(lang.get("screen.villager_ordinance.text_view_hint").getAsString().contains("condition"));
    }

    /** Top-level commas after the key up to the call's closing parenthesis. */
    private static int countArguments(String source, int from) {
        // Counts only commas at depth 0, outside string literals. For ", a, f(b, c))" it counts 2:
        // the comma inside f( ) is at depth 1, f's ')' drops depth back to 0 without returning,
        // and the next ')' at depth 0 ends the call.
        int depth = 0;
        int arguments = 0;
        boolean inString = false;
        for (int index = from; index < source.length(); index++) {
            char character = source.charAt(index);
            if (inString) {
                if (character == '\\') {
                    // Skips the escaped character, so \" inside a literal does not end the string.
                    index++;
                } else if (character == '"') {
                    inString = false;
                }
            } else if (character == '"') {
                inString = true;
            } else if (character == '(') {
                depth++;
            } else if (character == ')' && depth-- == 0) {
                return arguments;
            } else if (character == ',' && depth == 0) {
                arguments++;
            }
        }
        throw new IllegalStateException("unclosed call");
    }
}
