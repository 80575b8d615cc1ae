// Stand-in for net.minecraft.class_2509 (NBT ops): plain Java data <-> NBT tags.
package net.minecraft;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    protected class_2509() { }

    /** Converts a tag into another format. */
    public <U> U method_29146(DynamicOps<U> target, class_2520 tag) {
        return target.fromJava(toJava(tag));
    }

    @Override public class_2520 fromJava(Object plain) {
        if (plain instanceof class_2520 tag) {
            return tag.method_10707();
        }
        if (plain instanceof Map<?, ?> map) {
            class_2487 compound = new class_2487();
            map.forEach((key, value) -> {
                if (value != null) {
                    compound.method_10566(String.valueOf(key), fromJava(value));
                }
            });
            return compound;
        }
        if (plain instanceof List<?> values) {
            class_2499 list = new class_2499();
            values.forEach(value -> list.add(fromJava(value)));
            return list;
        }
        if (plain instanceof Boolean bool) {
            return class_2514.of((byte) (bool ? 1 : 0));
        }
        if (plain instanceof Number number) {
            return class_2514.of(number);
        }
        if (plain == null) {
            throw new IllegalArgumentException("NBT cannot hold null");
        }
        return class_2519.method_23256(plain.toString());
    }

    @Override public Object toJava(class_2520 tag) {
        if (tag instanceof class_2487 compound) {
            Map<String, Object> map = new LinkedHashMap<>();
            compound.method_10541().forEach(key -> map.put(key, toJava(compound.method_10580(key))));
            return map;
        }
        if (tag instanceof class_2499 list) {
            List<Object> values = new ArrayList<>();
            list.forEach(element -> values.add(toJava(element)));
            return values;
        }
        if (tag instanceof class_2514 number) {
            return number.value();
        }
        return tag == null ? null : tag.method_10714();
    }
}
