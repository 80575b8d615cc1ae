/*
 * Wraps a single class_7244.method_42122 call behind a boolean result, fixing its type, reason and
 * strategy constants.
 */
package art.arcane.pepsied.villagerordinance.compat;

import net.minecraft.class_1299;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_7244;

public final class VillagerSpawnCompat {
    private VillagerSpawnCompat() {
    }

    public static boolean trySpawnIronGolem(
            class_3218 level,
            class_2338 origin,
            int horizontalRange,
            int verticalUpRange,
            int verticalDownRange
    ) {
        // Level, origin and the three ranges pass through unchanged; true only when the returned
        // Optional is present.
        return class_7244.method_42122(
                class_1299.field_6147,
                class_3730.field_16471,
                level,
                origin,
                horizontalRange,
                verticalUpRange,
                verticalDownRange,
                class_7244.class_7502.field_39400
        ).isPresent();
    }
}
