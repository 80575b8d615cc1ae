// Stand-in for Minecraft's VillagerData (class_3850): an immutable (type, profession, level) triple plus the xp thresholds of the levels.
package net.minecraft;

public class class_3850 {
    /** Xp needed to reach level 1..5 (index = level - 1). */
    private static final int[] LEVEL_XP = {0, 10, 70, 150, 250};

    private final class_3854 type;
    private final class_3852 profession;
    private final int level;

    public class_3850(class_3854 type, class_3852 profession, int level) {
        this.type = type;
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public class_3854 method_16919() { return type; }
    public class_6880<class_3854> comp_3520() { return type.entry; }
    public class_3852 method_16924() { return profession; }
    public int method_16925() { return level; }

    public class_3850 method_16922(class_3854 type) { return new class_3850(type, profession, level); }
    public class_3850 method_16922(class_6880<class_3854> type) { return method_16922(type.comp_349()); }
    public class_3850 method_16921(class_3852 profession) { return new class_3850(type, profession, level); }
    public class_3850 method_16920(int level) { return new class_3850(type, profession, level); }

    /** Xp at which the given level ends (the next level starts); 0 when it cannot level up. */
    public static int method_19195(int level) {
        return method_19196(level) ? LEVEL_XP[level] : 0;
    }

    /** Levels 1..4 can still go up. */
    public static boolean method_19196(int level) {
        return level >= 1 && level < 5;
    }

    /** Stand-in helper: NBT form {type, profession, level} (ids as strings). */
    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        tag.method_10582("type", type.toString());
        tag.method_10582("profession", profession.toString());
        tag.method_10569("level", level);
        return tag;
    }

    /** Stand-in helper: reads {@link #toNbt}; missing parts keep those of the fallback. */
    public static class_3850 fromNbt(class_2487 tag, class_3850 fallback) {
        class_3854 type = tag.method_10545("type") ? class_3854.byId(class_2960.method_12829(tag.method_10558("type")).method_12832()) : fallback.type;
        class_3852 profession = fallback.profession;
        for (class_3852 p : class_3852.ALL) if (p.toString().equals(tag.method_10558("profession"))) profession = p;
        int level = tag.method_10580("level") instanceof class_2514 n ? n.method_10701() : fallback.level;
        return new class_3850(type, profession, level);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_3850 d && d.type == type && d.profession == profession && d.level == level;
    }
    @Override public int hashCode() { return (type.hashCode() * 31 + profession.hashCode()) * 31 + level; }
    @Override public String toString() { return "VillagerData[" + type + ", " + profession + ", " + level + "]"; }
}
