// Stand-in for net.minecraft.class_5250 (mutable text): a literal or translatable content with appended siblings and
// formatting. Translation keys come from assets/*/lang/en_us.json on the classpath (villager_ordinance, then minecraft),
// then from the text's fallback, then the key itself; %s and %n$s take the arguments.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static volatile Map<String, String> lang;

    private final String literal;
    private final String key;
    private final Object[] args;
    private String fallback;
    private final List<class_2561> siblings = new ArrayList<>();
    private final List<class_124> formats = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Stand-in helper: a literal text. */
    public static class_5250 literal(String text) {
        return new class_5250(Objects.requireNonNull(text, "text"), null, new Object[0]);
    }

    /** Stand-in helper: a translatable text. */
    public static class_5250 translatable(String key, Object... args) {
        return new class_5250(null, Objects.requireNonNull(key, "key"), args == null ? new Object[0] : args.clone());
    }

    /** Stand-in helper: text shown when the key has no translation. */
    public class_5250 withFallback(String text) {
        this.fallback = text;
        return this;
    }

    /** Appends a sibling text. */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(Objects.requireNonNull(sibling, "sibling"));
        return this;
    }

    /** Adds a formatting. */
    public class_5250 method_27692(class_124 formatting) {
        formats.add(formatting);
        return this;
    }

    /** Appends a literal sibling. */
    public class_5250 method_27693(String text) {
        return method_10852(literal(text));
    }

    public String literal() { return literal; }
    public String key() { return key; }
    public Object[] args() { return args.clone(); }
    public String fallback() { return fallback; }
    public List<class_2561> siblings() { return List.copyOf(siblings); }
    public List<class_124> formats() { return List.copyOf(formats); }

    /** Stand-in helper: the colour from the last colour formatting, or null. */
    public Integer color() {
        return formats.isEmpty() ? null : formats.get(formats.size() - 1).rgb();
    }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate());
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    private String translate() {
        String pattern = lang().get(key);
        if (pattern == null) {
            return fallback != null ? fallback : key;
        }
        Matcher matcher = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                // A %d placeholder is filled like %s here, but the game's translatable text
                // accepts only %s and %%, and any other placeholder makes the whole translation
                // fail.
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // An index outside the arguments becomes an empty string here; in the game such an
                // index fails the translation, and the unformatted pattern is shown as is.
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                replacement = arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(out).toString();
    }

    /**
     * Translations are read from the classpath once and kept for the life of the process, whereas
     * the game takes them from its current language, which changes with the selected language and
     * loaded resource packs.
     */
    private static Map<String, String> lang() {
        if (lang == null) {
            Map<String, String> loaded = new HashMap<>();
            for (String namespace : new String[] {"minecraft", "villager_ordinance"}) {
                try (InputStream in = class_5250.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                    if (in != null) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        json.entrySet().forEach(entry -> loaded.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                } catch (Exception ignored) {
                    // An unreadable lang file leaves its keys untranslated.
                }
            }
            lang = loaded;
        }
        return lang;
    }

    /** A deep copy. */
    @Override public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args.clone());
        copy.fallback = fallback;
        siblings.forEach(sibling -> copy.siblings.add(sibling.method_27661()));
        copy.formats.addAll(formats);
        return copy;
    }

    @Override public class_5481 method_30937() {
        String text = getString();
        return () -> text;
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(t.literal, literal) && Objects.equals(t.key, key)
                && Arrays.equals(t.args, args) && Objects.equals(t.fallback, fallback)
                && t.siblings.equals(siblings) && t.formats.equals(formats);
    }

    @Override public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args), siblings, formats); }

    @Override public String toString() { return getString(); }
}
