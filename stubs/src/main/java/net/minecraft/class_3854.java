// Stand-in for Minecraft's VillagerType (class_3854): the biome look of a villager, chosen from the biome it lives in.
package net.minecraft;

import java.util.List;

public class class_3854 {
    private static final class_5321<class_2378<class_3854>> REGISTRY = class_5321.ofRegistry("villager_type");
    public static final class_3854 DESERT = new class_3854("desert");
    public static final class_3854 JUNGLE = new class_3854("jungle");
    public static final class_3854 PLAINS = new class_3854("plains");
    public static final class_3854 SAVANNA = new class_3854("savanna");
    public static final class_3854 SNOW = new class_3854("snow");
    public static final class_3854 SWAMP = new class_3854("swamp");
    public static final class_3854 TAIGA = new class_3854("taiga");
    public static final List<class_3854> ALL = List.of(DESERT, JUNGLE, PLAINS, SAVANNA, SNOW, SWAMP, TAIGA);

    public final String id;
    /** Registry entry of this type (what newer villager data hands out). */
    public final class_6880<class_3854> entry;

    private class_3854(String id) {
        this.id = id;
        this.entry = new class_6880.class_6883<>(class_5321.method_29179(REGISTRY, class_2960.method_60655("minecraft", id)), this);
    }

    /** The type for a biome: matched by words in the biome's id (e.g. snowy_plains gives snow), plains otherwise. */
    public static class_3854 method_16930(class_6880<class_1959> biome) {
        String path = biome == null ? "" : biome.method_40230().map(key -> key.method_29177().method_12832()).orElse("");
        // Minecraft uses a fixed biome-key table; here the first listed type whose id the path
        // contains wins.
        for (class_3854 type : ALL) if (path.contains(type.id) || type == SNOW && path.contains("snowy")) return type;
        return PLAINS;
    }

    /** Stand-in helper: the type with the id (plains when unknown). */
    public static class_3854 byId(String id) {
        for (class_3854 type : ALL) if (type.id.equals(id)) return type;
        return PLAINS;
    }

    @Override
    public String toString() { return "minecraft:" + id; }
}
