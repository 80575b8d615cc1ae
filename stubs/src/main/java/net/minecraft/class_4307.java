// Stand-in for Minecraft's GolemLastSeenSensor (class_4307): lets villagers remember that an iron golem is near.
package net.minecraft;

public class class_4307 {
    /** Ticks the "golem detected recently" memory lasts. */
    public static final int MEMORY_TICKS = 600;

    /** Remembers a golem sighting if an iron golem is within 16 blocks of the entity. */
    public static void sense(class_3218 world, class_1309 entity) {
        // Minecraft checks the remembered nearby mobs instead.
        if (!world.method_18467(class_1439.class, entity.method_5829().method_1014(16)).isEmpty()) method_30233(entity);
    }

    /** The entity remembers that it saw a golem. */
    public static void method_30233(class_1309 entity) {
        entity.method_18868().method_24525(class_4140.field_25754, true, MEMORY_TICKS);
    }
}
