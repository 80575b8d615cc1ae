// Stand-in for Minecraft's MemoryModuleType (class_4140): a named key for a brain memory.
package net.minecraft;

public class class_4140<U> {
    /** Home (bed). */
    public static final class_4140<class_4208> field_18438 = new class_4140<>("home");
    /** Job site. */
    public static final class_4140<class_4208> field_18439 = new class_4140<>("job_site");
    /** Game time the villager last slept. */
    public static final class_4140<Long> field_19385 = new class_4140<>("last_slept");
    /** Game time the villager last worked at its job site. */
    public static final class_4140<Long> field_19386 = new class_4140<>("last_worked_at_poi");
    /** Potential job site. */
    public static final class_4140<class_4208> field_25160 = new class_4140<>("potential_job_site");
    /** An iron golem was detected recently. */
    public static final class_4140<Boolean> field_25754 = new class_4140<>("golem_detected_recently");

    private final String name;

    public class_4140(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
