// Stand-in for net.minecraft.class_7923 (static registries): items, effects, villager professions and enchantments,
// keyed by identifier. Items and effects come from class_1802/class_1294; class_3852 registers its professions
// itself through class_2378.method_10230(class_7923.field_41195, id, profession).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Unlike the game's static registries, these are never frozen, so entries can still be added at
 * any time. Enchantments sit here as a fixed list of ids with maximum levels, although the game
 * loads them into a data-driven registry.
 */
public class class_7923 {
    private static final Map<class_2960, class_2378<?>> REGISTRIES = new LinkedHashMap<>();

    public static final class_2378<class_1291> field_41174 = new Simple<>("mob_effect", null);
    public static final class_7922<class_1792> field_41178 = new Simple<>("item", "air");
    public static final class_7922<class_3852> field_41195 = new Simple<>("villager_profession", "none");
    /** Stand-in helper: the enchantments (reached by the mod through class_7225.class_7874.method_46762(class_7924.field_41265)). */
    public static final class_2378<class_1887> ENCHANTMENTS = new Simple<>("enchantment", null);

    static {
        class_1802.ALL.forEach((path, item) -> field_41178.register(class_2960.method_60655("minecraft", path), item));
        class_1294.ALL.forEach(entry -> ((Simple<class_1291>) field_41174).add(entry));
        String[] enchantments = ("protection:4 fire_protection:4 feather_falling:4 blast_protection:4 projectile_protection:4 "
                + "respiration:3 aqua_affinity:1 thorns:3 depth_strider:3 frost_walker:2 binding_curse:1 soul_speed:3 "
                + "swift_sneak:3 sharpness:5 smite:5 bane_of_arthropods:5 knockback:2 fire_aspect:2 looting:3 "
                + "sweeping_edge:3 efficiency:5 silk_touch:1 unbreaking:3 fortune:3 power:5 punch:2 flame:1 infinity:1 "
                + "luck_of_the_sea:3 lure:3 loyalty:3 impaling:5 riptide:3 channeling:1 multishot:1 quick_charge:3 "
                + "piercing:4 density:5 breach:4 wind_burst:3 mending:1 vanishing_curse:1").split(" ");
        for (String spec : enchantments) {
            String path = spec.substring(0, spec.indexOf(':'));
            class_2561 name = class_2561.method_43471("enchantment.minecraft." + path).withFallback(class_1792.titleCase(path));
            ENCHANTMENTS.register(class_2960.method_60655("minecraft", path), new class_1887(name, Integer.parseInt(spec.substring(path.length() + 1))));
        }
        try {
            // Lets class_3852 register its professions now if it has not been loaded yet.
            Class.forName("net.minecraft.class_3852", true, class_7923.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            // No professions class: the registry stays empty.
        }
    }

    /** Stand-in helper: the registry with the given id (e.g. minecraft:enchantment), or null. */
    public static class_2378<?> byKey(class_2960 registryId) {
        return REGISTRIES.get(registryId);
    }

    /** The registry implementation: entries in registration order, raw ids by position. */
    public static final class Simple<T> implements class_7922<T> {
        private final class_5321<class_2378<T>> key;
        private final class_2960 defaultId;
        private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
        private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
        private final List<T> byRawId = new ArrayList<>();

        public Simple(String path, String defaultPath) {
            this.key = class_5321.ofRegistry(path);
            this.defaultId = defaultPath == null ? null : class_2960.method_60655("minecraft", defaultPath);
            REGISTRIES.put(key.method_29177(), this);
        }

        /**
         * The game throws when something registers into a frozen registry; this stub has no
         * freezing, so registering always goes through unless the id or the value is already
         * present.
         */
        @Override public synchronized class_6880.class_6883<T> register(class_2960 id, T value) {
            return add(new class_6880.class_6883<>(class_5321.method_29179(key, id), value));
        }

        /** Adds an entry made elsewhere (its key must belong to this registry). */
        public synchronized class_6880.class_6883<T> add(class_6880.class_6883<T> entry) {
            class_2960 id = entry.method_40230().orElseThrow().method_29177();
            if (byId.containsKey(id) || byValue.containsKey(entry.comp_349())) {
                throw new IllegalStateException("Already registered in " + key.method_29177() + ": " + id);
            }
            byId.put(id, entry);
            byValue.put(entry.comp_349(), entry);
            byRawId.add(entry.comp_349());
            return entry;
        }

        @Override public class_6880.class_6883<T> entry(T value) { return byValue.get(value); }

        /**
         * For a registry with a default id, the game returns that default id for a value that was
         * never registered; this stub returns null instead.
         */
        @Override public class_2960 method_10221(T value) {
            class_6880.class_6883<T> entry = byValue.get(value);
            return entry == null ? null : entry.method_40230().orElseThrow().method_29177();
        }

        @Override public T method_10223(class_2960 id) {
            class_6880.class_6883<T> entry = byId.get(id);
            if (entry == null && defaultId != null) {
                entry = byId.get(defaultId);
            }
            return entry == null ? null : entry.comp_349();
        }

        @Override public Set<class_2960> method_10235() { return Collections.unmodifiableSet(byId.keySet()); }
        @Override public boolean method_10250(class_2960 id) { return id != null && byId.containsKey(id); }
        /**
         * For a registry with a default id, the game returns the default value for an unknown raw
         * id; this stub returns null for any raw id that is out of range.
         */
        @Override public T method_10200(int rawId) { return rawId >= 0 && rawId < byRawId.size() ? byRawId.get(rawId) : null; }
        @Override public Iterator<T> iterator() { return Collections.unmodifiableList(byRawId).iterator(); }
        @Override public Stream<class_6880.class_6883<T>> entries() { return List.copyOf(byId.values()).stream(); }

        @Override public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> entryKey) {
            return entryKey != null && entryKey.registry().equals(key.method_29177()) ? Optional.ofNullable(byId.get(entryKey.method_29177())) : Optional.empty();
        }

        @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
    }
}
