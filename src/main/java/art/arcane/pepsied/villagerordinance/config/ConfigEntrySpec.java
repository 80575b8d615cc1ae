/*
 * Describes one editable setting of a config object of type C: its dotted key, tooltip text, value
 * kind, and functions that read the value and produce a new C. Values travel as text. draftValue
 * reads through the getter and serializes the result, and tomlValue quotes enum text for TOML.
 * applyRawValue parses trimmed text with parseRawValue and hands the typed value to the setter.
 * Static factories fix the value type and wrap typed lambdas into Object-based ones, while the
 * with* methods return copies with one field replaced. Parse failures surface as
 * IllegalArgumentException with the message "<keyPath> has an invalid value."
 */
package art.arcane.pepsied.villagerordinance.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class ConfigEntrySpec<C> {
    private final String keyPath;
    private final String displayName;
    private final String description;
    private final String detail;
    private final ConfigValueType valueType;
    /**
     * Null for every factory except enumeration; parseEnum, nextEnumRawValue and
     * enumOptionsComment each check for that.
     */
    private final Class<? extends Enum<?>> enumType;
    private final BooleanDisplayStyle booleanDisplayStyle;
    /**
     * Getter and setter are erased to Object; each factory casts the Object back to its declared
     * type, so handing the setter a value of another class raises ClassCastException.
     */
    private final Function<C, Object> getter;
    /**
     * The setter yields a C, and callers use that returned config, as applyRawValue does.
     */
    private final BiFunction<C, Object, C> setter;

    /**
     * Every factory sets ENABLED_DISABLED; only withBooleanDisplayStyle changes it.
     */
    public enum BooleanDisplayStyle {
        ENABLED_DISABLED,
        TRUE_FALSE
    }

    /**
     * keyPath, description, valueType, style, getter and setter must be non-null. displayName and
     * detail may be null and are resolved by displayName() and effectiveDetail().
     */
    private ConfigEntrySpec(
            String keyPath,
            String displayName,
            String description,
            String detail,
            ConfigValueType valueType,
            Class<? extends Enum<?>> enumType,
            BooleanDisplayStyle booleanDisplayStyle,
            Function<C, Object> getter,
            BiFunction<C, Object, C> setter) {
        this.keyPath = Objects.requireNonNull(keyPath, "keyPath");
        this.displayName = displayName;
        this.description = Objects.requireNonNull(description, "description");
        this.detail = detail;
        this.valueType = Objects.requireNonNull(valueType, "valueType");
        this.enumType = enumType;
        this.booleanDisplayStyle = Objects.requireNonNull(booleanDisplayStyle, "booleanDisplayStyle");
        this.getter = Objects.requireNonNull(getter, "getter");
        this.setter = Objects.requireNonNull(setter, "setter");
    }

    /**
     * Factories pass a null displayName, so displayName() derives text from the key until
     * withDisplayName supplies one.
     */
    public static <C> ConfigEntrySpec<C> bool(
            String keyPath,
            String description,
            String detail,
            Function<C, Boolean> getter,
            BiFunction<C, Boolean, C> setter) {
        return new ConfigEntrySpec<>(
                keyPath,
                null,
                description,
                detail,
                ConfigValueType.BOOLEAN,
                null,
                BooleanDisplayStyle.ENABLED_DISABLED,
                config -> getter.apply(config),
                (config, value) -> setter.apply(config, (Boolean) value));
    }

    public static <C> ConfigEntrySpec<C> integer(
            String keyPath,
            String description,
            String detail,
            Function<C, Integer> getter,
            BiFunction<C, Integer, C> setter) {
        return new ConfigEntrySpec<>(
                keyPath,
                null,
                description,
                detail,
                ConfigValueType.INTEGER,
                null,
                BooleanDisplayStyle.ENABLED_DISABLED,
                config -> getter.apply(config),
                (config, value) -> setter.apply(config, (Integer) value));
    }

    public static <C> ConfigEntrySpec<C> longInteger(
            String keyPath,
            String description,
            String detail,
            Function<C, Long> getter,
            BiFunction<C, Long, C> setter) {
        return new ConfigEntrySpec<>(
                keyPath,
                null,
                description,
                detail,
                ConfigValueType.LONG,
                null,
                BooleanDisplayStyle.ENABLED_DISABLED,
                config -> getter.apply(config),
                (config, value) -> setter.apply(config, (Long) value));
    }

    public static <C> ConfigEntrySpec<C> decimal(
            String keyPath,
            String description,
            String detail,
            Function<C, Double> getter,
            BiFunction<C, Double, C> setter) {
        return new ConfigEntrySpec<>(
                keyPath,
                null,
                description,
                detail,
                ConfigValueType.DOUBLE,
                null,
                BooleanDisplayStyle.ENABLED_DISABLED,
                config -> getter.apply(config),
                (config, value) -> setter.apply(config, (Double) value));
    }

    /**
     * enumType.cast checks the value's class at runtime, unlike the plain casts in the other
     * factories.
     */
    public static <C, E extends Enum<E>> ConfigEntrySpec<C> enumeration(
            String keyPath,
            String description,
            String detail,
            Class<E> enumType,
            Function<C, E> getter,
            BiFunction<C, E, C> setter) {
        return new ConfigEntrySpec<>(
                keyPath,
                null,
                description,
                detail,
                ConfigValueType.ENUM,
                enumType,
                BooleanDisplayStyle.ENABLED_DISABLED,
                config -> getter.apply(config),
                (config, value) -> setter.apply(config, enumType.cast(value)));
    }

    public String keyPath() {
        return keyPath;
    }

    public String description() {
        return description;
    }

    public String detail() {
        return detail;
    }

    public ConfigValueType valueType() {
        return valueType;
    }

    public BooleanDisplayStyle booleanDisplayStyle() {
        return booleanDisplayStyle;
    }

    /**
     * A null or blank name falls back to the humanized last key segment, e.g.
     * "trades.max_xp_level" gives "max_xp_level", then "Max XP Level".
     */
    public String displayName() {
        if (displayName != null && !displayName.isBlank()) {
            return displayName;
        }
        return humanizeKey(tomlKey());
    }

    /**
     * Null is rejected here, but a blank override is accepted and displayName() then still falls
     * back to the key.
     */
    public ConfigEntrySpec<C> withDisplayName(String overrideDisplayName) {
        return new ConfigEntrySpec<>(
                keyPath,
                Objects.requireNonNull(overrideDisplayName, "overrideDisplayName"),
                description,
                detail,
                valueType,
                enumType,
                booleanDisplayStyle,
                getter,
                setter);
    }

    public ConfigEntrySpec<C> withBooleanDisplayStyle(BooleanDisplayStyle overrideBooleanDisplayStyle) {
        return new ConfigEntrySpec<>(
                keyPath,
                displayName,
                description,
                detail,
                valueType,
                enumType,
                Objects.requireNonNull(overrideBooleanDisplayStyle, "overrideBooleanDisplayStyle"),
                getter,
                setter);
    }

    /**
     * The description always comes first, and a second line follows only when effectiveDetail is
     * non-blank, so enum entries without detail show their options; the result is unmodifiable.
     */
    public List<String> tooltipLines() {
        List<String> lines = new ArrayList<>();
        lines.add(description);
        String detailLine = effectiveDetail();
        if (detailLine != null && !detailLine.isBlank()) {
            lines.add(detailLine);
        }
        return List.copyOf(lines);
    }

    /**
     * "a.b.c" gives "c", a path with no dot is returned whole, and a trailing dot gives an empty
     * string.
     */
    public String tomlKey() {
        int separator = keyPath.lastIndexOf('.');
        return separator < 0 ? keyPath : keyPath.substring(separator + 1);
    }

    /**
     * For boolean and numeric types Objects.toString turns a null getter result into "null".
     */
    public String draftValue(C config) {
        Objects.requireNonNull(config, "config");
        return serializeRawValue(getter.apply(config));
    }

    /**
     * Only enum text is quoted. Backslashes are escaped before quotes so the backslashes added for
     * quotes are not doubled; e.g. FAST becomes "fast" with quotes, while numbers and booleans
     * stay bare.
     */
    public String tomlValue(C config) {
        String rawValue = draftValue(config);
        return valueType == ConfigValueType.ENUM
                ? "\"" + rawValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
                : rawValue;
    }

    /**
     * An explicit detail wins; otherwise enum entries get their options list, and other types get
     * null.
     */
    public String effectiveDetail() {
        if (detail != null && !detail.isBlank()) {
            return detail;
        }
        return valueType == ConfigValueType.ENUM ? enumOptionsComment() : null;
    }

    public Object parseRawValue(String rawValue) {
        Objects.requireNonNull(rawValue, "rawValue");
        String trimmed = rawValue.trim();
        try {
            // Input is trimmed first, so " 5 " parses as 5. An unparseable number's
            // NumberFormatException is wrapped with the key's parse error message.
            return switch (valueType) {
                case BOOLEAN -> parseBoolean(trimmed);
                case INTEGER -> Integer.parseInt(trimmed);
                case LONG -> Long.parseLong(trimmed);
                case DOUBLE -> Double.parseDouble(trimmed);
                case ENUM -> parseEnum(trimmed);
            };
        } catch (NumberFormatException exception) {
            // NumberFormatException is a subclass of IllegalArgumentException, so this clause must
            // come before the next one to be reached and wrapped.
            throw new IllegalArgumentException(parseErrorMessage(), exception);
        } catch (IllegalArgumentException exception) {
            // Errors from parseBoolean and parseEnum already carry the key message and pass
            // through unwrapped.
            throw exception;
        } catch (Exception exception) {
            // Other failures, such as the IllegalStateException when enumType is missing, are
            // wrapped with the key message.
            throw new IllegalArgumentException(parseErrorMessage(), exception);
        }
    }

    public C applyRawValue(C config, String rawValue) {
        Objects.requireNonNull(config, "config");
        // Parsing happens before the setter runs, so invalid text throws and the setter is never
        // called.
        return setter.apply(config, parseRawValue(rawValue));
    }

    /**
     * Cycles through the constants in declaration order, wrapping at the end. With A, B, C, "c"
     * has ordinal 2, (2+1)%3 = 0, giving "a". Unparseable text is treated as the first constant,
     * so it yields "b".
     */
    public String nextEnumRawValue(String currentRawValue) {
        if (valueType != ConfigValueType.ENUM || enumType == null) {
            throw new IllegalStateException("nextEnumRawValue is only valid for enum config entries.");
        }

        Enum<?>[] values = enumType.getEnumConstants();
        Enum<?> currentValue;
        try {
            currentValue = (Enum<?>) parseRawValue(currentRawValue);
        } catch (IllegalArgumentException ignored) {
            currentValue = values[0];
        }

        return serializeRawValue(values[(currentValue.ordinal() + 1) % values.length]);
    }

    /**
     * Matching ignores case but accepts only true and false; text such as "yes" or "1" is
     * rejected.
     */
    private Object parseBoolean(String rawValue) {
        String normalized = rawValue.toLowerCase(Locale.ROOT);
        if ("true".equals(normalized)) {
            return true;
        }
        if ("false".equals(normalized)) {
            return false;
        }
        throw new IllegalArgumentException(parseErrorMessage());
    }

    /**
     * The raw Class cast lets the wildcard enumType satisfy Enum.valueOf's bound. Input is
     * uppercased, so "fast" finds FAST, and only constants named in uppercase can match.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object parseEnum(String rawValue) {
        if (enumType == null) {
            throw new IllegalStateException("Enum config entry is missing enumType metadata.");
        }
        try {
            return Enum.valueOf((Class) enumType, rawValue.toUpperCase(Locale.ROOT));
        } catch (Exception exception) {
            throw new IllegalArgumentException(parseErrorMessage(), exception);
        }
    }

    /**
     * Enums are written as lowercase names, the reverse of parseEnum's uppercasing, so the text
     * round-trips for all-uppercase constant names.
     */
    private String serializeRawValue(Object value) {
        return switch (valueType) {
            case BOOLEAN, INTEGER, LONG, DOUBLE -> Objects.toString(value);
            case ENUM -> ((Enum<?>) value).name().toLowerCase(Locale.ROOT);
        };
    }

    /**
     * With constants FAST and SLOW this returns Options: "fast", "slow".
     */
    private String enumOptionsComment() {
        if (enumType == null) {
            return null;
        }

        StringJoiner joiner = new StringJoiner(", ");
        for (Enum<?> enumValue : enumType.getEnumConstants()) {
            joiner.add("\"" + enumValue.name().toLowerCase(Locale.ROOT) + "\"");
        }
        return "Options: " + joiner;
    }

    private String parseErrorMessage() {
        return keyPath + " has an invalid value.";
    }

    /**
     * Dots are treated like underscores, and empty tokens from repeated or leading separators are
     * skipped, so "villager__poi.id" becomes "Villager POI ID".
     */
    static String humanizeKey(String rawKey) {
        StringBuilder builder = new StringBuilder();
        for (String token : rawKey.replace('.', '_').split("_")) {
            if (token.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(humanizeToken(token));
        }
        return builder.toString();
    }

    /**
     * Tokens in the abbreviation list become fully uppercase; others get a capital first letter
     * and lowercase rest, so "MAX" gives "Max". charAt(0) is reachable because humanizeKey passes
     * only non-blank tokens.
     */
    private static String humanizeToken(String token) {
        String lower = token.toLowerCase(Locale.ROOT);
        return switch (lower) {
            case "ui", "poi", "xp", "id", "vo" -> lower.toUpperCase(Locale.ROOT);
            default -> Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
        };
    }
}
