/*
 * Static helpers over game APIs for entity tags, custom item data, component JSON, merchant offer
 * and item stack codecs, and enchantment lookups. Registry-dependent calls resolve their lookup in
 * a fixed order: a per-thread context installed by withSerializationContext, then a client lookup
 * found by reflection, then a vanilla lookup built once and cached. Codec work reads the same
 * per-thread context, so offers and stacks encode with registry access only while a caller has
 * wrapped the work in withSerializationContext.
 */
package art.arcane.pepsied.villagerordinance.compat;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1914;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_2966;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7887;
import net.minecraft.class_7924;
import net.minecraft.class_8824;
import net.minecraft.class_9279;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class Minecraft12111Compat {
    /**
     * Per-thread registry lookup installed by withSerializationContext; currentRegistryLookup and
     * serializationOps read it first.
     */
    private static final ThreadLocal<class_7225.class_7874> SERIALIZATION_CONTEXT = new ThreadLocal<>();
    /**
     * Cached together with the flag below, so a null result is remembered and not recomputed;
     * volatile lets threads see the value written under the lock.
     */
    private static volatile class_7225.class_7874 cachedVanillaRegistryLookup;
    private static volatile boolean vanillaRegistryLookupInitialized;

    private Minecraft12111Compat() {
    }

    public static class_2487 saveEntityWithoutId(class_1297 entity) {
        return entity.method_5647(new class_2487());
    }

    public static void loadEntity(class_1297 entity, class_2487 tag) {
        entity.method_5651(tag.method_10553());
    }

    /**
     * Returns null when the stack has no custom data component, or when method_10573 rejects the
     * key with type 10.
     */
    public static class_2487 readCustomTag(class_1799 stack, String key) {
        class_9279 customData = stack.method_57824(class_9334.field_49628);
        if (customData == null) {
            return null;
        }

        class_2487 root = customData.method_57461();
        return root.method_10573(key, 10) ? root.method_10562(key).method_10553() : null;
    }

    public static void writeCustomTag(class_1799 stack, String key, class_2487 value) {
        class_9279.method_57452(class_9334.field_49628, stack, root -> root.method_10566(key, value.method_10553()));
    }

    /**
     * Every failure gives null: an empty parse result, or a RuntimeException such as the one Gson
     * throws for malformed JSON.
     */
    public static class_2561 parseComponentJson(String json) {
        try {
            return class_8824.field_46597.parse(JsonOpsHolder.INSTANCE, JsonParser.parseString(json))
                    .result()
                    .orElse(null);
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    public static class_2487 serializeMerchantOffer(class_1914 offer) {
        return encodeCompoundTag(class_1914.field_48849, offer, "merchant offer");
    }

    public static class_1914 deserializeMerchantOffer(class_2487 tag) {
        // Unlike parseComponentJson, a decode failure throws from getOrThrow instead of returning
        // null.
        return class_1914.field_48849.parse(serializationOps(), tag.method_10553()).getOrThrow();
    }

    public static class_1914 copyMerchantOffer(class_1914 offer) {
        return offer.method_53881();
    }

    public static String serializeItemStack(class_1799 stack) {
        return encodeCompoundTag(class_1799.field_24671, stack, "item stack").toString();
    }

    /**
     * Saves the previous value and restores it in finally, so nested calls unwind: with outer A
     * and inner B, B is seen inside, A again after the inner call, and nothing after the outer
     * one.
     */
    public static <T> T withSerializationContext(
            class_7225.class_7874 registryLookup,
            Supplier<T> action
    ) {
        Objects.requireNonNull(registryLookup, "registryLookup");
        Objects.requireNonNull(action, "action");

        class_7225.class_7874 previous = SERIALIZATION_CONTEXT.get();
        SERIALIZATION_CONTEXT.set(registryLookup);
        try {
            return action.get();
        } finally {
            if (previous == null) {
                // Removing rather than setting null leaves no entry behind on the thread once the
                // outermost call ends.
                SERIALIZATION_CONTEXT.remove();
            } else {
                SERIALIZATION_CONTEXT.set(previous);
            }
        }
    }

    /**
     * Runnable overload that adapts the action to the Supplier form by returning null.
     */
    public static void withSerializationContext(
            class_7225.class_7874 registryLookup,
            Runnable action
    ) {
        withSerializationContext(registryLookup, () -> {
            action.run();
            return null;
        });
    }

    /**
     * Entries whose key cannot be resolved to an id are skipped, and levels are clamped to at
     * least 1 (a level of 0 becomes 1). Map.copyOf returns an unmodifiable map and does not keep
     * the LinkedHashMap's order.
     */
    public static Map<class_2960, Integer> enchantmentIdsAndLevels(class_1799 stack) {
        class_9304 enchantments = class_1890.method_57532(stack);
        Map<class_2960, Integer> enchantmentIds = new LinkedHashMap<>();
        for (var entry : enchantments.method_57539()) {
            class_2960 enchantmentId = entry.getKey().method_40230().map(class_5321::method_29177).orElse(null);
            if (enchantmentId == null) {
                continue;
            }
            enchantmentIds.put(enchantmentId, Math.max(1, entry.getIntValue()));
        }
        return Map.copyOf(enchantmentIds);
    }

    /**
     * Builds the whole enchantment map on each call.
     */
    public static boolean itemHasEnchantment(class_1799 stack, class_2960 enchantmentId) {
        return enchantmentIdsAndLevels(stack).containsKey(enchantmentId);
    }

    /**
     * False for a null id, when no lookup can be resolved, or when the id is not in the lookup.
     */
    public static boolean isRegisteredEnchantmentId(class_2960 enchantmentId) {
        if (enchantmentId == null) {
            return false;
        }
        class_7225.class_7226<class_1887> enchantmentLookup = enchantmentLookup();
        return enchantmentLookup != null
                && enchantmentLookup.method_46746(class_5321.method_29179(class_7924.field_41265, enchantmentId)).isPresent();
    }

    /**
     * Empty and immutable when no lookup exists; otherwise a mutable LinkedHashSet in the lookup's
     * stream order.
     */
    public static Set<class_2960> registeredEnchantmentIds() {
        class_7225.class_7226<class_1887> enchantmentLookup = enchantmentLookup();
        if (enchantmentLookup == null) {
            return Set.of();
        }
        return enchantmentLookup.method_46754()
                .map(class_5321::method_29177)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Null for a null id, a missing lookup, or an unknown id.
     */
    public static class_1887 enchantmentById(class_2960 enchantmentId) {
        if (enchantmentId == null) {
            return null;
        }
        class_7225.class_7226<class_1887> enchantmentLookup = enchantmentLookup();
        return enchantmentLookup == null
                ? null
                : enchantmentLookup.method_46746(class_5321.method_29179(class_7924.field_41265, enchantmentId))
                        .map(class_6880.class_6883::comp_349)
                        .orElse(null);
    }

    /**
     * A null id gives the literal text "null" via String.valueOf; an unknown id or a missing
     * lookup falls back to the id's string as plain text.
     */
    public static class_2561 enchantmentFullName(class_2960 enchantmentId, int level) {
        if (enchantmentId == null) {
            return class_2561.method_43470(String.valueOf(enchantmentId));
        }

        class_7225.class_7226<class_1887> enchantmentLookup = enchantmentLookup();
        if (enchantmentLookup != null) {
            class_6880<class_1887> enchantmentHolder = enchantmentLookup.method_46746(class_5321.method_29179(class_7924.field_41265, enchantmentId))
                    .orElse(null);
            if (enchantmentHolder != null) {
                return class_1887.method_8179(enchantmentHolder, level);
            }
        }

        return class_2561.method_43470(enchantmentId.toString());
    }

    public static double averageTickMillis(MinecraftServer server) {
        return server.method_54832();
    }

    public static void saveOverworldData(MinecraftServer server) {
        server.method_30002().method_17983().method_125();
    }

    /**
     * Passes clientSide straight to method_29236.
     */
    public static class_1269 sidedSuccess(boolean clientSide) {
        return class_1269.method_29236(clientSide);
    }

    /**
     * A RuntimeException from method_46762 is treated like a missing lookup and gives null.
     */
    private static class_7225.class_7226<class_1887> enchantmentLookup() {
        class_7225.class_7874 registryLookup = currentRegistryLookup();
        if (registryLookup == null) {
            return null;
        }
        try {
            return registryLookup.method_46762(class_7924.field_41265);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * First non-null source wins: the thread context, then the client lookup, then the cached
     * vanilla lookup.
     */
    private static class_7225.class_7874 currentRegistryLookup() {
        class_7225.class_7874 registryLookup = SERIALIZATION_CONTEXT.get();
        if (registryLookup != null) {
            return registryLookup;
        }

        registryLookup = clientRegistryLookup();
        if (registryLookup != null) {
            return registryLookup;
        }

        return vanillaRegistryLookup();
    }

    // Resolved reflectively; yields null when the client compat class is not present.
    private static class_7225.class_7874 clientRegistryLookup() {
        // A missing method, an invoke error, or a return value of another type also gives null, so
        // the vanilla fallback is tried; nothing is cached, so this runs on every call.
        try {
            Class<?> clientCompatClass = Class.forName("art.arcane.pepsied.villagerordinance.client.Minecraft12111ClientCompat");
            Method registryLookupMethod = clientCompatClass.getDeclaredMethod("registryLookup");
            Object registryLookup = registryLookupMethod.invoke(null);
            return registryLookup instanceof class_7225.class_7874 provider ? provider : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Double-checked: the unlocked check skips the lock once set, and the locked check stops two
     * threads from both building. The result, null included, is computed once and kept.
     */
    private static class_7225.class_7874 vanillaRegistryLookup() {
        if (!vanillaRegistryLookupInitialized) {
            synchronized (Minecraft12111Compat.class) {
                if (!vanillaRegistryLookupInitialized) {
                    try {
                        cachedVanillaRegistryLookup = isMinecraftBootstrapped()
                                ? class_7887.method_46817()
                                : null;
                    } catch (RuntimeException | LinkageError ignored) {
                        cachedVanillaRegistryLookup = null;
                    }
                    vanillaRegistryLookupInitialized = true;
                }
            }
        }
        return cachedVanillaRegistryLookup;
    }

    /**
     * Any RuntimeException or LinkageError counts as not bootstrapped.
     */
    private static boolean isMinecraftBootstrapped() {
        try {
            // Throws when the game bootstrap has not run yet.
            class_2966.method_36235(() -> "Villager Ordinance compat");
            return true;
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Without a thread context, the plain class_2509.field_11560 ops are used; with one, they are
     * wrapped by method_57093 of that lookup.
     */
    private static DynamicOps<class_2520> serializationOps() {
        class_7225.class_7874 registryLookup = SERIALIZATION_CONTEXT.get();
        return registryLookup == null
                ? class_2509.field_11560
                : registryLookup.method_57093(class_2509.field_11560);
    }

    /**
     * Codec errors throw from getOrThrow; a non-compound result throws IllegalStateException
     * naming the subject, such as "Expected item stack to encode to a CompoundTag but got ...".
     */
    private static <T> class_2487 encodeCompoundTag(Codec<T> codec, T value, String subject) {
        class_2520 encoded = codec.encodeStart(serializationOps(), value).getOrThrow();
        if (encoded instanceof class_2487 compoundTag) {
            return compoundTag.method_10553();
        }
        throw new IllegalStateException("Expected " + subject + " to encode to a CompoundTag but got " + encoded.getClass().getSimpleName());
    }

    /**
     * JsonOpsHolder is initialized on first use of INSTANCE, which happens inside
     * parseComponentJson's try block.
     */
    private static final class JsonOpsHolder {
        private static final JsonOps INSTANCE = JsonOps.INSTANCE;
    }
}
