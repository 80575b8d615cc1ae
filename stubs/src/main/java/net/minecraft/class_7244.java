// Stand-in for Minecraft's LargeEntitySpawnHelper (class_7244): places a large mob (iron golem) at a free spot around a position.
package net.minecraft;

import java.util.Optional;

public class class_7244 {
    private static final int TRIES = 10;

    /**
     * Tries ten random spots within the horizontal range and from verticalDown below to verticalUp above the
     * origin; spawns the mob at the first one the requirements accept.
     */
    public static <T extends class_1308> Optional<T> method_42122(class_1299<T> type, class_3730 reason, class_3218 world, class_2338 origin,
            int horizontalRange, int verticalUp, int verticalDown, class_7502 requirements) {
        for (int i = 0; i < TRIES; i++) {
            T entity = type.method_5883(world);
            if (entity == null) return Optional.empty();
            entity.method_5814(origin.method_10263() + world.random.method_43048(2 * horizontalRange + 1) - horizontalRange + 0.5D,
                    origin.method_10264() + world.random.method_43048(verticalUp + verticalDown + 1) - verticalDown,
                    origin.method_10260() + world.random.method_43048(2 * horizontalRange + 1) - horizontalRange + 0.5D);
            if (requirements.canSpawn(world, entity) && world.method_8649(entity)) {
                world.log("spawned " + type + " (" + reason + ") at " + entity.method_24515());
                return Optional.of(entity);
            }
        }
        return Optional.empty();
    }

    /** Which spots a large mob may be placed at. */
    public static interface class_7502 {
        /** Iron golem: the spot must not overlap another entity. */
        class_7502 field_39400 = (world, entity) -> world.method_17892(entity);

        /**
         * Judged on the placed entity here, while the real rule tests the block states at and
         * above a position.
         */
        boolean canSpawn(class_3218 world, class_1297 entity);
    }
}
