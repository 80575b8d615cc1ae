// Stand-in for net.minecraft.class_1799 (item stack): item, count and component values; copies and compares by value.
// Saved (field_24671) as {id:"minecraft:x", Count:n, components:{"minecraft:custom_data":{..}, ..}}.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class class_1799 implements class_9322 {
    public static final Codec<class_1799> field_24671 = Codec.of(class_1799::encode, class_1799::decode);
    /** The shared empty stack; changes to it are ignored. */
    public static final class_1799 field_8037 = new class_1799(class_1802.AIR, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? class_1802.AIR : item.asItem();
        this.count = count;
    }

    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    public class_6880<class_1792> method_41409() { return class_7923.field_41178.entry(method_7909()); }

    @Override public class_9323 method_57353() { return class_9323.of(components); }

    public class_1792 method_7909() { return method_7960() ? class_1802.AIR : item; }

    /**
     * Reads only the item's stack size, so a max-stack-size component set on the stack has no
     * effect here, unlike Minecraft, where the stack's own component decides.
     */
    public int method_7914() { return item.maxCount(); }

    public int method_7919() {
        Integer damage = method_57824(class_9334.DAMAGE);
        return damage == null ? 0 : damage;
    }

    public void method_7934(int amount) { method_7939(count - amount); }

    public void method_7939(int newCount) {
        if (this != field_8037) {
            count = newCount;
        }
    }

    public int method_7947() { return method_7960() ? 0 : count; }

    public boolean method_7960() { return this == field_8037 || item == class_1802.AIR || count <= 0; }

    public boolean method_7963() { return item.maxDamage() > 0; }

    /** Name: the custom name component if set, else the item's name. */
    public class_2561 method_7964() {
        class_2561 customName = method_57824(class_9334.CUSTOM_NAME);
        return customName != null ? customName.method_27661() : item.method_7864(this);
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** Stand-in helper: sets a component value (null removes it); returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(class_9331<T> type, T value) {
        if (this == field_8037) {
            return null;
        }
        if (value instanceof class_5250 text) {
            value = (T) text.method_27661();
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    private static Object encode(class_1799 stack) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())));
        // The count is written under Count, and both Count and count are read back, whereas
        // Minecraft's component-based stack codec names it count.
        out.put("Count", stack.method_7947());
        if (!stack.components.isEmpty()) {
            Map<String, Object> encoded = new LinkedHashMap<>();
            stack.components.forEach((type, value) -> encoded.put(type.id().toString(), encodeComponent(type, value)));
            out.put("components", encoded);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> Object encodeComponent(class_9331<T> type, Object value) {
        return type.codec().encodePlain((T) value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_1799 decode(Object plain) {
        Map<?, ?> map = (Map<?, ?>) plain;
        class_2960 id = class_2960.method_12829(String.valueOf(map.get("id")));
        if (id == null || !class_7923.field_41178.method_10250(id)) {
            throw new IllegalArgumentException("Unknown item " + map.get("id"));
        }
        Object count = map.containsKey("Count") ? map.get("Count") : map.get("count");
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), count instanceof Number n ? n.intValue() : 1);
        if (stack.method_7960()) {
            return field_8037;
        }
        if (map.get("components") instanceof Map<?, ?> encoded) {
            encoded.forEach((key, value) -> {
                class_9331 type = class_9334.byId(Objects.requireNonNull(class_2960.method_12829(String.valueOf(key)), "component id"));
                stack.components.put(type, type.codec().decodePlain(value));
            });
        }
        return stack;
    }

    /**
     * Compares by item, count and components, unlike Minecraft's item stack, which keeps Object
     * identity equality and compares by value only through static helpers.
     */
    @Override public boolean equals(Object o) {
        return o instanceof class_1799 s && s.method_7960() == method_7960()
                && (method_7960() || s.item == item && s.count == count && s.components.equals(components));
    }

    @Override public int hashCode() { return method_7960() ? 0 : Objects.hash(item, count, components); }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
