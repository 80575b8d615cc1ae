// Stand-in for net.minecraft.class_8824 (text codecs): text <-> JSON-shaped data
// ("plain", {"text":..}, {"translate":..,"with":[..],"fallback":..}, "extra":[..], "color":..).
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Minecraft's text codec, only the text, translate, with, fallback, color and extra keys
 * are read or written, so other style keys such as bold or clickEvent are dropped. A color is
 * matched only against formatting color names, so a hex color such as "#FF0000" is ignored.
 */
public class class_8824 {
    public static final Codec<class_2561> field_46597 = Codec.of(class_8824::encode, class_8824::decode);

    private static Object encode(class_2561 text) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (!(text instanceof class_5250 mutable)) {
            out.put("text", text.getString());
            return out;
        }
        if (mutable.key() == null) {
            out.put("text", mutable.literal());
        } else {
            out.put("translate", mutable.key());
            List<Object> with = new ArrayList<>();
            for (Object arg : mutable.args()) {
                with.add(arg instanceof class_2561 t ? encode(t) : arg instanceof Number n ? n : String.valueOf(arg));
            }
            if (!with.isEmpty()) {
                out.put("with", with);
            }
            if (mutable.fallback() != null) {
                out.put("fallback", mutable.fallback());
            }
        }
        mutable.formats().forEach(format -> out.put("color", format.colorName()));
        if (!mutable.siblings().isEmpty()) {
            out.put("extra", mutable.siblings().stream().map(class_8824::encode).toList());
        }
        return out;
    }

    private static class_2561 decode(Object plain) {
        if (plain instanceof String || plain instanceof Number || plain instanceof Boolean) {
            return class_2561.method_43470(plain.toString());
        }
        if (plain instanceof List<?> parts && !parts.isEmpty()) {
            class_5250 first = (class_5250) decode(parts.get(0));
            parts.subList(1, parts.size()).forEach(part -> first.method_10852(decode(part)));
            return first;
        }
        if (!(plain instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("Not a text: " + plain);
        }
        class_5250 text;
        if (map.get("translate") instanceof String key) {
            List<Object> args = new ArrayList<>();
            if (map.get("with") instanceof List<?> with) {
                with.forEach(arg -> args.add(arg instanceof Map || arg instanceof List ? decode(arg) : arg));
            }
            text = class_2561.method_43469(key, args.toArray());
            if (map.get("fallback") instanceof String fallback) {
                text.withFallback(fallback);
            }
        } else if (map.containsKey("text")) {
            text = class_2561.method_43470(String.valueOf(map.get("text")));
        } else {
            throw new IllegalArgumentException("Text has neither text nor translate: " + plain);
        }
        for (class_124 format : class_124.values()) {
            if (format.colorName().equals(map.get("color"))) {
                text.method_27692(format);
            }
        }
        if (map.get("extra") instanceof List<?> extra) {
            extra.forEach(part -> text.method_10852(decode(part)));
        }
        return text;
    }
}
