// Stand-in for Minecraft's VillagerProfession (class_3852): an id and the test for which POI type is its job site.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

/** @param comp_819 which POI types count as this profession's job site */
public record class_3852(String id, Predicate<class_6880<class_4158>> comp_819) {
    /** None (unemployed). */
    public static final class_3852 field_17051 = new class_3852("none", entry -> false);
    /** Nitwit. */
    public static final class_3852 field_17062 = new class_3852("nitwit", entry -> false);
    /**
     * Minecraft also has butcher, fisherman, mason and other professions, absent here.
     */
    public static final class_3852 ARMORER = job("armorer", class_7477.ARMORER);
    public static final class_3852 CLERIC = job("cleric", class_7477.CLERIC);
    public static final class_3852 FARMER = job("farmer", class_7477.FARMER);
    public static final class_3852 LIBRARIAN = job("librarian", class_7477.LIBRARIAN);
    /** Every profession, for the registry (class_7923.field_41195). */
    public static final List<class_3852> ALL = List.of(field_17051, field_17062, ARMORER, CLERIC, FARMER, LIBRARIAN);

    static {
        for (class_3852 profession : ALL) class_2378.method_10230(class_7923.field_41195, class_2960.method_60655("minecraft", profession.id), profession);
    }

    private static class_3852 job(String id, class_5321<class_4158> site) {
        return new class_3852(id, entry -> entry.method_40225(site));
    }

    @Override
    public String toString() { return "minecraft:" + id; }
}
