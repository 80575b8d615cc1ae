// Stand-in for net.minecraft.class_9334 (data component types): the item components the stand-in stacks carry.
// Potion contents and suspicious stew effects are kept as their NBT form.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_9334 {
    private static final Map<class_2960, class_9331<?>> BY_ID = new ConcurrentHashMap<>();
    private static final Codec<class_2520> NBT = Codec.of(class_2509.field_11560::toJava, class_2509.field_11560::fromJava);

    public static final class_9331<class_9279> field_49628 = add("custom_data", Codec.of(
            data -> class_2509.field_11560.toJava(data.method_57461()),
            plain -> new class_9279((class_2487) class_2509.field_11560.fromJava(plain))));
    /** Stand-in helpers. */
    public static final class_9331<class_2561> CUSTOM_NAME = add("custom_name", class_8824.field_46597);
    public static final class_9331<class_9304> ENCHANTMENTS = add("enchantments", class_9304.CODEC);
    public static final class_9331<class_9304> STORED_ENCHANTMENTS = add("stored_enchantments", class_9304.CODEC);
    public static final class_9331<class_2520> POTION_CONTENTS = add("potion_contents", NBT);
    public static final class_9331<class_2520> SUSPICIOUS_STEW_EFFECTS = add("suspicious_stew_effects", NBT);
    /**
     * Any number is accepted, negatives too, unlike Minecraft, whose damage codec rejects negative
     * values.
     */
    public static final class_9331<Integer> DAMAGE = add("damage", Codec.of(value -> value, plain -> ((Number) plain).intValue()));

    private static <T> class_9331<T> add(String path, Codec<T> codec) {
        class_9331<T> type = class_9331.of(class_2960.method_60655("minecraft", path), codec);
        BY_ID.put(type.id(), type);
        return type;
    }

    /** Stand-in helper: the component type with the id; unknown ids get a type that keeps the raw NBT. */
    public static class_9331<?> byId(class_2960 id) {
        return BY_ID.computeIfAbsent(id, key -> class_9331.of(key, NBT));
    }
}
