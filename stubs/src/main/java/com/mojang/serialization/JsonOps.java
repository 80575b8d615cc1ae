// Stand-in for com.mojang.serialization.JsonOps: plain Java data <-> gson JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonOps implements DynamicOps<JsonElement> {
    /**
     * Only this uncompressed instance exists here; the library also offers JsonOps.COMPRESSED,
     * made through its constructor's compressed flag.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() { }

    @Override public JsonElement fromJava(Object plain) {
        if (plain instanceof Map<?, ?> map) {
            JsonObject object = new JsonObject();
            map.forEach((key, value) -> object.add(String.valueOf(key), fromJava(value)));
            return object;
        }
        if (plain instanceof List<?> list) {
            JsonArray array = new JsonArray();
            list.forEach(value -> array.add(fromJava(value)));
            return array;
        }
        if (plain instanceof Number number) {
            return new JsonPrimitive(number);
        }
        if (plain instanceof Boolean bool) {
            return new JsonPrimitive(bool);
        }
        return plain == null ? JsonNull.INSTANCE : new JsonPrimitive(plain.toString());
    }

    @Override public Object toJava(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(), toJava(entry.getValue())));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(element -> list.add(toJava(element)));
            return list;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            java.math.BigDecimal number = primitive.getAsBigDecimal();
            if (number.scale() <= 0) {
                long whole = number.longValueExact();
                return whole == (int) whole ? (Object) (int) whole : (Object) whole;
            }
            return number.doubleValue();
        }
        return primitive.getAsString();
    }
}
