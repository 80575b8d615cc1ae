// Stand-in for net.minecraft.class_9304 (item enchantments component): enchantment entries with levels.
package net.minecraft;

import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the game's component, this one keeps no tooltip flag and does not check levels against
 * the 1 to 255 range. Its codec reads only the {"levels": {...}} form, not the bare id-to-level
 * map that the game also accepts, and a missing "levels" key gives an empty component rather than
 * an error.
 */
public class class_9304 {
    /** Stand-in helper: no enchantments. */
    public static final class_9304 EMPTY = new class_9304(Map.of());
    /** Stand-in helper: saved as {"levels": {"minecraft:mending": 1}}; unknown enchantment ids are an error. */
    public static final Codec<class_9304> CODEC = Codec.of(class_9304::encode, class_9304::decode);

    private final Object2IntLinkedOpenHashMap<class_6880<class_1887>> levels = new Object2IntLinkedOpenHashMap<>();

    /** Stand-in helper: enchantments with the given levels, in the map's order. */
    public class_9304(Map<? extends class_6880<class_1887>, Integer> levels) {
        levels.forEach(this.levels::put);
    }

    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() {
        return Collections.unmodifiableSet(levels.object2IntEntrySet());
    }

    /** Stand-in helper: level of an enchantment, 0 when absent. */
    public int level(class_6880<class_1887> enchantment) { return levels.getInt(enchantment); }

    private static Object encode(class_9304 value) {
        Map<String, Object> byId = new LinkedHashMap<>();
        value.levels.forEach((entry, level) -> byId.put(entry.method_40230().orElseThrow().method_29177().toString(), level));
        return Map.of("levels", byId);
    }

    private static class_9304 decode(Object plain) {
        Map<class_6880<class_1887>, Integer> decoded = new LinkedHashMap<>();
        Object levels = plain instanceof Map<?, ?> map ? map.get("levels") : null;
        if (levels instanceof Map<?, ?> byId) {
            byId.forEach((id, level) -> {
                class_1887 enchantment = class_7923.ENCHANTMENTS.method_10223(class_2960.method_12829(String.valueOf(id)));
                if (enchantment == null) {
                    throw new IllegalArgumentException("Unknown enchantment " + id);
                }
                decoded.put(class_7923.ENCHANTMENTS.entry(enchantment), ((Number) level).intValue());
            });
        }
        return new class_9304(decoded);
    }

    @Override public boolean equals(Object o) { return o instanceof class_9304 e && e.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }
    @Override public String toString() { return levels.toString(); }
}
