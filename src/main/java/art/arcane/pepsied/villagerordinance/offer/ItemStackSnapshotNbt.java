/*
 * Reads item data out of an ItemStackSnapshot's serialized NBT string and answers path queries
 * against it. itemDataTag parses the string and uses the nested "tag" entry when it is there;
 * otherwise it rebuilds an equivalent older-style tag from the "components" entry, covering custom
 * data, custom name, enchantments, stew effects and potion contents. The public methods then
 * resolve one dotted path with list indices, flatten every leaf into path/value pairs in sorted
 * key order, or collect effect ids. Effect ids are normalized on both sides (numbers become names,
 * strings are lowercased), so canonicalizeExpectedValue and stringifyValue give comparable
 * strings.
 */
package art.arcane.pepsied.villagerordinance.offer;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1291;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2514;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_8824;

public final class ItemStackSnapshotNbt {
    /**
     * Fixed numeric-to-named effect ids, checked before the class_7923 lookup in
     * effectIdFromNumericId.
     */
    private static final Map<Integer, String> FALLBACK_EFFECT_IDS = createFallbackEffectIds();

    private ItemStackSnapshotNbt() {
    }

    /**
     * The path is parsed first, so a malformed path throws IllegalArgumentException even when the
     * snapshot has no data. An empty result means no data, unparsable NBT, or a path that leads
     * nowhere. Example: "Enchantments[0].lvl" walks key Enchantments, then index 0, then key lvl,
     * and a numeric leaf comes back as int text.
     */
    public static Optional<String> itemTagValueAtPath(ItemStackSnapshot snapshot, String path) {
        Objects.requireNonNull(snapshot, "snapshot");
        NbtPath parsedPath = parsePath(path);
        return itemDataTag(snapshot)
                .flatMap(tag -> resolvePath(tag, parsedPath))
                .map(tag -> stringifyValue(parsedPath.raw(), tag));
    }

    /**
     * Runs the same parser as the queries and discards the result, so a bad path can be rejected
     * early. It throws IllegalArgumentException on a blank path, an empty segment or a bad index.
     */
    public static void validatePath(String path) {
        parsePath(path);
    }

    /**
     * Returns distinct ids from Effects and then CustomPotionEffects, in first-seen order, or an
     * empty list when there is no readable data.
     */
    public static List<String> effectIds(ItemStackSnapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot");
        return itemDataTag(snapshot)
                .map(ItemStackSnapshotNbt::collectEffectIds)
                .orElseGet(List::of);
    }

    public static List<NbtPathValue> flattenItemTagLeafValues(
            ItemStackSnapshot snapshot,
            Predicate<String> includePath
    ) {
        Objects.requireNonNull(snapshot, "snapshot");
        // A null filter keeps every leaf path.
        Predicate<String> pathFilter = includePath == null ? path -> true : includePath;
        return itemDataTag(snapshot)
                .map(tag -> flattenLeafValues(tag, pathFilter))
                .orElseGet(List::of);
    }

    private static Optional<class_2487> itemDataTag(ItemStackSnapshot snapshot) {
        // Empty snapshots and blank NBT strings give no data without any parse attempt.
        if (snapshot.empty() || snapshot.serializedStackNbt().isBlank()) {
            return Optional.empty();
        }

        try {
            // A syntax error here is caught below and treated as no data rather than thrown to the
            // caller.
            class_2487 stackTag = class_2522.method_10718(snapshot.serializedStackNbt());
            // A nested "tag" entry of the expected type is used directly, and the component
            // rebuild is skipped.
            if (stackTag.method_10573("tag", 10)) {
                return Optional.of(stackTag.method_10562("tag").method_10553());
            }

            // A rebuilt tag for which method_33133 holds is dropped, so it reads the same as no
            // data.
            return componentItemDataTag(stackTag)
                    .filter(tag -> !tag.method_33133());
        } catch (CommandSyntaxException ignored) {
            return Optional.empty();
        }
    }

    // Rebuilds the legacy item tag layout from the component-based stack format.
    private static Optional<class_2487> componentItemDataTag(class_2487 stackTag) {
        // Without a components entry there is nothing to rebuild.
        if (!stackTag.method_10573("components", 10)) {
            return Optional.empty();
        }

        // custom_data is merged first, so the display, enchantment and effect entries written
        // after it replace any same-named keys it carried.
        class_2487 itemData = new class_2487();
        class_2487 components = stackTag.method_10562("components");
        if (components.method_10573("minecraft:custom_data", 10)) {
            mergeCompoundValues(itemData, components.method_10562("minecraft:custom_data"));
        }

        copyDisplayComponents(components, itemData);
        copyEnchantmentComponent(components, "minecraft:enchantments", "Enchantments", itemData);
        copyEnchantmentComponent(components, "minecraft:stored_enchantments", "StoredEnchantments", itemData);
        copySuspiciousStewEffects(components, itemData);
        copyPotionContents(components, itemData);

        return Optional.of(itemData);
    }

    /**
     * Puts every key of source into target as method_10707 of its value, replacing keys target
     * already has; null values are skipped.
     */
    private static void mergeCompoundValues(class_2487 target, class_2487 source) {
        for (String key : source.method_10541()) {
            class_2520 value = source.method_10580(key);
            if (value != null) {
                target.method_10566(key, value.method_10707());
            }
        }
    }

    /**
     * Stores the custom name as JSON text under display.Name. A missing name, or one whose JSON
     * comes out blank, leaves itemData unchanged.
     */
    private static void copyDisplayComponents(class_2487 components, class_2487 itemData) {
        class_2520 customNameTag = components.method_10580("minecraft:custom_name");
        if (customNameTag == null) {
            return;
        }

        String customNameJson = componentJson(customNameTag);
        if (customNameJson.isBlank()) {
            return;
        }

        ensureCompound(itemData, "display").method_10582("Name", customNameJson);
    }

    /**
     * Turns a levels map such as {"minecraft:sharpness": 3} into a list of {id, lvl} entries under
     * legacyListKey. Ids are sorted, so the list order, and with it index paths like
     * Enchantments[0], is stable. Non-numeric levels are skipped and levels below 1 are raised to
     * 1, so a stored 0 becomes lvl 1. If every entry is skipped, no key is written.
     */
    private static void copyEnchantmentComponent(
            class_2487 components,
            String componentKey,
            String legacyListKey,
            class_2487 itemData
    ) {
        if (!components.method_10573(componentKey, 10)) {
            return;
        }

        class_2487 component = components.method_10562(componentKey);
        if (!component.method_10573("levels", 10)) {
            return;
        }

        class_2487 levels = component.method_10562("levels");
        class_2499 enchantments = new class_2499();
        levels.method_10541().stream().sorted().forEach(enchantmentId -> {
            class_2520 levelTag = levels.method_10580(enchantmentId);
            if (!(levelTag instanceof class_2514 numericTag)) {
                return;
            }

            class_2487 enchantmentTag = new class_2487();
            enchantmentTag.method_10582("id", enchantmentId);
            enchantmentTag.method_10569("lvl", Math.max(1, numericTag.method_10701()));
            enchantments.add(enchantmentTag);
        });

        if (!enchantments.isEmpty()) {
            itemData.method_10566(legacyListKey, enchantments);
        }
    }

    /**
     * Maps each stew effect's id and duration to EffectId and EffectDuration under Effects.
     * Entries that are not compounds, or that carry neither field, are dropped, and nothing is
     * written when no entry survives.
     */
    private static void copySuspiciousStewEffects(class_2487 components, class_2487 itemData) {
        class_2499 stewEffects = components.method_10554("minecraft:suspicious_stew_effects", 10);
        if (stewEffects.isEmpty()) {
            return;
        }

        class_2499 legacyEffects = new class_2499();
        for (class_2520 entry : stewEffects) {
            if (!(entry instanceof class_2487 compoundTag)) {
                continue;
            }

            class_2487 legacyEffect = new class_2487();
            copyTagIfPresent(compoundTag, "id", legacyEffect, "EffectId");
            copyNumericIfPresent(compoundTag, "duration", legacyEffect, "EffectDuration");
            if (!legacyEffect.method_33133()) {
                legacyEffects.add(legacyEffect);
            }
        }

        if (!legacyEffects.isEmpty()) {
            itemData.method_10566("Effects", legacyEffects);
        }
    }

    /**
     * Copies potion to Potion, then converts custom_effects into CustomPotionEffects; Potion is
     * written even when there are no custom effects.
     */
    private static void copyPotionContents(class_2487 components, class_2487 itemData) {
        if (!components.method_10573("minecraft:potion_contents", 10)) {
            return;
        }

        class_2487 potionContents = components.method_10562("minecraft:potion_contents");
        copyTagIfPresent(potionContents, "potion", itemData, "Potion");

        class_2499 customEffects = potionContents.method_10554("custom_effects", 10);
        if (customEffects.isEmpty()) {
            return;
        }

        class_2499 legacyEffects = new class_2499();
        for (class_2520 entry : customEffects) {
            if (!(entry instanceof class_2487 compoundTag)) {
                continue;
            }

            class_2487 legacyEffect = copyPotionEffectTag(compoundTag);
            if (!legacyEffect.method_33133()) {
                legacyEffects.add(legacyEffect);
            }
        }

        if (!legacyEffects.isEmpty()) {
            itemData.method_10566("CustomPotionEffects", legacyEffects);
        }
    }

    /**
     * Renames each known effect field to its capitalized key and recurses into hidden_effect, so a
     * chain of nested hidden effects is carried over whole.
     */
    private static class_2487 copyPotionEffectTag(class_2487 componentEffect) {
        class_2487 legacyEffect = new class_2487();
        copyTagIfPresent(componentEffect, "id", legacyEffect, "Id");
        copyNumericIfPresent(componentEffect, "duration", legacyEffect, "Duration");
        copyNumericIfPresent(componentEffect, "amplifier", legacyEffect, "Amplifier");
        copyTagIfPresent(componentEffect, "ambient", legacyEffect, "Ambient");
        copyTagIfPresent(componentEffect, "show_particles", legacyEffect, "ShowParticles");
        copyTagIfPresent(componentEffect, "show_icon", legacyEffect, "ShowIcon");

        if (componentEffect.method_10573("hidden_effect", 10)) {
            legacyEffect.method_10566("HiddenEffect", copyPotionEffectTag(componentEffect.method_10562("hidden_effect")));
        }

        return legacyEffect;
    }

    private static void copyTagIfPresent(class_2487 source, String sourceKey, class_2487 target, String targetKey) {
        class_2520 value = source.method_10580(sourceKey);
        if (value != null) {
            target.method_10566(targetKey, value.method_10707());
        }
    }

    /**
     * Only numeric values are copied, stored as the int from method_10701; any other type under
     * the key is ignored.
     */
    private static void copyNumericIfPresent(class_2487 source, String sourceKey, class_2487 target, String targetKey) {
        class_2520 value = source.method_10580(sourceKey);
        if (value instanceof class_2514 numericTag) {
            target.method_10569(targetKey, numericTag.method_10701());
        }
    }

    /**
     * Puts either a new compound or method_10553 of the existing one back under key and returns
     * that same instance, so writes to the result land in root.
     */
    private static class_2487 ensureCompound(class_2487 root, String key) {
        class_2487 existing = root.method_10573(key, 10)
                ? root.method_10562(key).method_10553()
                : new class_2487();
        root.method_10566(key, existing);
        return existing;
    }

    /**
     * Decodes the tag as a text component and re-encodes it as JSON. A failed step, or a thrown
     * runtime or linkage error, falls back to fallbackComponentJson.
     */
    private static String componentJson(class_2520 componentTag) {
        try {
            return class_8824.field_46597
                    .parse(class_2509.field_11560, componentTag)
                    .result()
                    .flatMap(component -> class_8824.field_46597
                            .encodeStart(JsonOps.INSTANCE, component)
                            .result())
                    .map(Object::toString)
                    .map(ItemStackSnapshotNbt::normalizeComponentJson)
                    .orElseGet(() -> fallbackComponentJson(componentTag));
        } catch (RuntimeException | LinkageError ignored) {
            return fallbackComponentJson(componentTag);
        }
    }

    /**
     * A bare JSON string such as "\"Sword\"" is wrapped as {"text":"Sword"}; any other JSON is
     * returned trimmed.
     */
    private static String normalizeComponentJson(String encodedJson) {
        String trimmed = Objects.requireNonNullElse(encodedJson, "").trim();
        if (trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            return "{\"text\":" + trimmed + "}";
        }
        return trimmed;
    }

    /**
     * String tags are quoted and wrapped as a text object. Other tags are converted to JSON
     * directly, and if that throws, their method_10714 text is returned.
     */
    private static String fallbackComponentJson(class_2520 componentTag) {
        if (componentTag instanceof class_2519 stringTag) {
            return "{\"text\":" + class_2519.method_10706(stringTag.method_10714()) + "}";
        }

        try {
            return class_2509.field_11560.method_29146(JsonOps.INSTANCE, componentTag).toString();
        } catch (RuntimeException | LinkageError ignored) {
            return componentTag.method_10714();
        }
    }

    /**
     * Walks each segment in turn: a non-blank key must find a child of a compound, and then each
     * index must be in range of a list. Any miss returns empty rather than throwing. A keyless
     * segment like "[2]" indexes the current value directly.
     */
    private static Optional<class_2520> resolvePath(class_2487 root, NbtPath path) {
        class_2520 current = root;
        for (PathSegment segment : path.segments()) {
            if (!segment.key().isBlank()) {
                if (!(current instanceof class_2487 compoundTag)) {
                    return Optional.empty();
                }

                current = compoundTag.method_10580(segment.key());
                if (current == null) {
                    return Optional.empty();
                }
            }

            for (int index : segment.indices()) {
                if (!(current instanceof class_2499 listTag) || index < 0 || index >= listTag.size()) {
                    return Optional.empty();
                }

                current = listTag.method_10534(index);
            }
        }

        return Optional.ofNullable(current);
    }

    private static List<String> collectEffectIds(class_2487 itemTag) {
        // The LinkedHashSet drops duplicates across both lists and keeps first-seen order.
        Set<String> effectIds = new LinkedHashSet<>();
        collectEffectIds(itemTag, "Effects", "EffectId", effectIds);
        collectEffectIds(itemTag, "CustomPotionEffects", "Id", effectIds);
        return List.copyOf(effectIds);
    }

    private static void collectEffectIds(
            class_2487 itemTag,
            String listKey,
            String effectIdKey,
            Set<String> effectIds
    ) {
        class_2499 listTag = itemTag.method_10554(listKey, 10);
        if (listTag.isEmpty()) {
            return;
        }

        for (class_2520 entry : listTag) {
            // Entries without the id key are skipped, and blank ids from effectIdString are not
            // added.
            if (!(entry instanceof class_2487 compoundTag) || !compoundTag.method_10545(effectIdKey)) {
                continue;
            }

            String effectId = effectIdString(compoundTag.method_10580(effectIdKey));
            if (!effectId.isBlank()) {
                effectIds.add(effectId);
            }
        }
    }

    /**
     * Keys are visited in sorted order at every compound level, so the same data always flattens
     * to the same order.
     */
    private static List<NbtPathValue> flattenLeafValues(class_2487 root, Predicate<String> includePath) {
        List<NbtPathValue> values = new ArrayList<>();
        root.method_10541().stream()
                .sorted()
                .forEach(key -> flattenTag(root.method_10580(key), key, includePath, values));
        return List.copyOf(values);
    }

    /**
     * Builds paths as parent.key for compound children and parent[i] for list items. Only leaves
     * reach includePath, so the filter sees full paths such as Enchantments[0].id. Empty compounds
     * and lists add nothing.
     */
    private static void flattenTag(
            class_2520 tag,
            String path,
            Predicate<String> includePath,
            List<NbtPathValue> output
    ) {
        if (tag == null || path.isBlank()) {
            return;
        }

        if (tag instanceof class_2487 compoundTag) {
            compoundTag.method_10541().stream()
                    .sorted()
                    .forEach(key -> flattenTag(compoundTag.method_10580(key), path + "." + key, includePath, output));
            return;
        }

        if (tag instanceof class_2499 listTag) {
            for (int index = 0; index < listTag.size(); index++) {
                flattenTag(listTag.method_10534(index), path + "[" + index + "]", includePath, output);
            }
            return;
        }

        if (includePath.test(path)) {
            output.add(new NbtPathValue(path, stringifyValue(path, tag)));
        }
    }

    /**
     * Effect paths go through effectIdString so that numeric and string ids compare alike. Other
     * string tags are returned raw, numeric tags as the text of method_10701's int, and everything
     * else as method_10714.
     */
    private static String stringifyValue(String path, class_2520 tag) {
        if (isEffectPath(path)) {
            return effectIdString(tag);
        }

        if (tag instanceof class_2519 stringTag) {
            return stringTag.method_10714();
        }

        if (tag instanceof class_2514 numericTag) {
            return Integer.toString(numericTag.method_10701());
        }

        return tag.method_10714();
    }

    /**
     * Matches only full Effects[n].EffectId or CustomPotionEffects[n].Id paths, with the last key
     * matched case-insensitively; null counts as blank and never matches.
     */
    public static boolean isEffectPath(String path) {
        String normalized = Objects.requireNonNullElse(path, "").trim();
        return normalized.matches("Effects\\[[0-9]+]\\.(?i:EffectId)")
                || normalized.matches("CustomPotionEffects\\[[0-9]+]\\.(?i:Id)");
    }

    /**
     * A prefix test only, so any path under either list counts, Enchantments[0].lvl included.
     */
    public static boolean isEnchantmentPath(String path) {
        String normalized = Objects.requireNonNullElse(path, "").trim();
        return normalized.startsWith("Enchantments[")
                || normalized.startsWith("StoredEnchantments[");
    }

    /**
     * Normalizes an expected value so that it can equal stringifyValue's output. Example: on
     * Effects[0].EffectId, "1" becomes "minecraft:speed" and "Minecraft:Speed" becomes
     * "minecraft:speed"; a number with no known name is returned as its trimmed text. Non-effect
     * paths are only trimmed.
     */
    public static String canonicalizeExpectedValue(String path, String value) {
        String trimmed = Objects.requireNonNullElse(value, "").trim();
        if (trimmed.isBlank()) {
            return trimmed;
        }

        if (!isEffectPath(path)) {
            return trimmed;
        }

        try {
            int numericId = Integer.parseInt(trimmed);
            String effectId = effectIdFromNumericId(numericId);
            if (!effectId.equals(Integer.toString(numericId))) {
                return effectId;
            }
        } catch (NumberFormatException ignored) {
            // Non-numeric ids fall through to the lowercase form.
        }

        return trimmed.toLowerCase(Locale.ROOT);
    }

    /**
     * Numeric tags become named ids, string tags are trimmed and lowercased, and null gives the
     * empty string.
     */
    private static String effectIdString(class_2520 tag) {
        if (tag instanceof class_2514 numericTag) {
            return effectIdFromNumericId(numericTag.method_10701());
        }

        if (tag instanceof class_2519 stringTag) {
            return stringTag.method_10714().trim().toLowerCase(Locale.ROOT);
        }

        return tag == null ? "" : tag.method_10714();
    }

    /**
     * Splits the trimmed path on dots and parses each piece. A leading or doubled dot leaves an
     * empty piece and throws, but a trailing dot is dropped by split and accepted.
     */
    private static NbtPath parsePath(String rawPath) {
        String trimmed = Objects.requireNonNullElse(rawPath, "").trim();
        if (trimmed.isBlank()) {
            throw new IllegalArgumentException("NBT path must not be blank");
        }

        String[] pieces = trimmed.split("\\.");
        List<PathSegment> segments = new ArrayList<>(pieces.length);
        for (String piece : pieces) {
            segments.add(parseSegment(piece, trimmed));
        }

        return new NbtPath(trimmed, List.copyOf(segments));
    }

    /**
     * Reads the key up to the first '[' and then any number of bracketed integers. So
     * "Effects[0][1]" gives key Effects with indices 0 and 1, and "[3]" gives a blank key with
     * index 3. Text after a ']' that is not another '[' throws. Negative indices parse here but
     * never resolve.
     */
    private static PathSegment parseSegment(String piece, String rawPath) {
        String trimmed = piece == null ? "" : piece.trim();
        if (trimmed.isBlank()) {
            throw new IllegalArgumentException("NBT path contains an empty segment: " + rawPath);
        }

        StringBuilder keyBuilder = new StringBuilder();
        List<Integer> indices = new ArrayList<>();
        int cursor = 0;
        while (cursor < trimmed.length() && trimmed.charAt(cursor) != '[') {
            keyBuilder.append(trimmed.charAt(cursor));
            cursor++;
        }

        while (cursor < trimmed.length()) {
            if (trimmed.charAt(cursor) != '[') {
                throw new IllegalArgumentException("NBT path segment is invalid: " + rawPath);
            }

            int closeBracket = trimmed.indexOf(']', cursor);
            if (closeBracket < 0) {
                throw new IllegalArgumentException("NBT path segment is missing ']': " + rawPath);
            }

            String indexText = trimmed.substring(cursor + 1, closeBracket).trim();
            if (indexText.isBlank()) {
                throw new IllegalArgumentException("NBT path list index must not be blank: " + rawPath);
            }

            try {
                indices.add(Integer.parseInt(indexText));
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException("NBT path list index must be numeric: " + rawPath, exception);
            }

            cursor = closeBracket + 1;
        }

        String key = keyBuilder.toString().trim();
        if (key.isBlank() && indices.isEmpty()) {
            throw new IllegalArgumentException("NBT path segment must name a key or index: " + rawPath);
        }

        return new PathSegment(key, List.copyOf(indices));
    }

    /**
     * Tries the fixed table first, then the class_7923.field_41174 lookup, swallowing any
     * throwable from it. When neither finds a name, the number's own text is returned.
     */
    private static String effectIdFromNumericId(int numericId) {
        String legacyEffectId = FALLBACK_EFFECT_IDS.get(numericId);
        if (legacyEffectId != null) {
            return legacyEffectId;
        }

        try {
            class_1291 effect = class_7923.field_41174.method_10200(numericId);
            if (effect != null) {
                class_2960 key = class_7923.field_41174.method_10221(effect);
                if (key != null) {
                    return key.toString();
                }
            }
        } catch (Throwable ignored) {
        }

        return Integer.toString(numericId);
    }

    /**
     * Map.copyOf makes the shared table unmodifiable once the class is initialized.
     */
    private static Map<Integer, String> createFallbackEffectIds() {
        Map<Integer, String> effectIds = new HashMap<>();
        effectIds.put(1, "minecraft:speed");
        effectIds.put(2, "minecraft:slowness");
        effectIds.put(3, "minecraft:haste");
        effectIds.put(4, "minecraft:mining_fatigue");
        effectIds.put(5, "minecraft:strength");
        effectIds.put(6, "minecraft:instant_health");
        effectIds.put(7, "minecraft:instant_damage");
        effectIds.put(8, "minecraft:jump_boost");
        effectIds.put(9, "minecraft:nausea");
        effectIds.put(10, "minecraft:regeneration");
        effectIds.put(11, "minecraft:resistance");
        effectIds.put(12, "minecraft:fire_resistance");
        effectIds.put(13, "minecraft:water_breathing");
        effectIds.put(14, "minecraft:invisibility");
        effectIds.put(15, "minecraft:blindness");
        effectIds.put(16, "minecraft:night_vision");
        effectIds.put(17, "minecraft:hunger");
        effectIds.put(18, "minecraft:weakness");
        effectIds.put(19, "minecraft:poison");
        effectIds.put(20, "minecraft:wither");
        effectIds.put(21, "minecraft:health_boost");
        effectIds.put(22, "minecraft:absorption");
        effectIds.put(23, "minecraft:saturation");
        effectIds.put(24, "minecraft:glowing");
        effectIds.put(25, "minecraft:levitation");
        effectIds.put(26, "minecraft:luck");
        effectIds.put(27, "minecraft:unluck");
        effectIds.put(28, "minecraft:slow_falling");
        effectIds.put(29, "minecraft:conduit_power");
        effectIds.put(30, "minecraft:dolphins_grace");
        effectIds.put(31, "minecraft:bad_omen");
        effectIds.put(32, "minecraft:hero_of_the_village");
        effectIds.put(33, "minecraft:darkness");
        return Map.copyOf(effectIds);
    }

    /**
     * One flattened leaf with its full path and string value, both required to be non-null.
     */
    public record NbtPathValue(String path, String value) {
        public NbtPathValue {
            path = Objects.requireNonNull(path, "path");
            value = Objects.requireNonNull(value, "value");
        }
    }

    /**
     * raw keeps the trimmed input for the effect-path check in stringifyValue; segments are walked
     * in order.
     */
    private record NbtPath(String raw, List<PathSegment> segments) {
    }

    /**
     * A blank key means the segment only indexes the current value.
     */
    private record PathSegment(String key, List<Integer> indices) {
    }
}
