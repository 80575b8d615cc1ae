// Stand-in for Minecraft's PointOfInterestTypes (class_7477): the keys and registry entries of the POI types (beds and job sites).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_7477 {
    private static final class_5321<class_2378<class_4158>> REGISTRY = class_5321.ofRegistry("point_of_interest_type");
    private static final Map<class_5321<class_4158>, class_6880<class_4158>> ENTRIES = new LinkedHashMap<>();

    /** Home (bed). */
    public static final class_5321<class_4158> field_39291 = register("home", 1, 1);
    public static final class_5321<class_4158> ARMORER = register("armorer", 1, 1);
    public static final class_5321<class_4158> CLERIC = register("cleric", 1, 1);
    public static final class_5321<class_4158> FARMER = register("farmer", 1, 1);
    public static final class_5321<class_4158> LIBRARIAN = register("librarian", 1, 1);
    public static final class_5321<class_4158> MEETING = register("meeting", 32, 6);

    private static class_5321<class_4158> register(String id, int tickets, int distance) {
        class_5321<class_4158> key = class_5321.method_29179(REGISTRY, class_2960.method_60655("minecraft", id));
        ENTRIES.put(key, new class_6880.class_6883<>(key, new class_4158(id, tickets, distance)));
        return key;
    }

    /** Stand-in helper: the registry entry of a POI type key. */
    public static class_6880<class_4158> entry(class_5321<class_4158> key) {
        return ENTRIES.get(key);
    }
}
