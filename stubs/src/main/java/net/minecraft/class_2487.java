// Stand-in for net.minecraft.class_2487 (NBT compound tag): named tags kept in key order.
package net.minecraft;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class class_2487 implements class_2520 {
    /**
     * Entries sit in a TreeMap, so keys iterate in sorted order, whereas Minecraft's NbtCompound
     * keeps them in a HashMap.
     */
    private final Map<String, class_2520> entries = new TreeMap<>();

    public class_2487() { }

    public Set<String> method_10541() { return entries.keySet(); }

    public boolean method_10545(String key) { return entries.containsKey(key); }

    public void method_10551(String key) { entries.remove(key); }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((key, tag) -> copy.entries.put(key, tag.method_10707()));
        return copy;
    }

    /** The list under key when its elements have the given type (or it is empty); otherwise a new empty list. */
    public class_2499 method_10554(String key, int type) {
        return entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.elementType() == type) ? list : new class_2499();
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public class_2520 method_10566(String key, class_2520 tag) {
        // A null key or tag throws NullPointerException here, while NbtCompound.put throws
        // IllegalArgumentException for a null tag.
        return entries.put(java.util.Objects.requireNonNull(key, "key"), java.util.Objects.requireNonNull(tag, "tag"));
    }

    public void method_10569(String key, int value) { entries.put(key, class_2514.of(value)); }

    /** Whether key holds a tag of the type; 99 matches any numeric tag. */
    public boolean method_10573(String key, int type) {
        class_2520 tag = entries.get(key);
        return tag != null && (tag.typeId() == type || type == 99 && tag instanceof class_2514);
    }

    public class_2520 method_10580(String key) { return entries.get(key); }

    public void method_10582(String key, String value) { entries.put(key, class_2519.method_23256(value)); }

    public boolean method_33133() { return entries.isEmpty(); }

    @Override public class_2520 method_10707() { return method_10553(); }
    @Override public byte typeId() { return 10; }
    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }
    @Override public int hashCode() { return entries.hashCode(); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("{");
        entries.forEach((key, tag) -> out.append(out.length() > 1 ? "," : "")
                .append(key.matches("[A-Za-z0-9._+-]+") ? key : class_2519.method_10706(key)).append(':').append(tag));
        return out.append('}').toString();
    }
}
