/*
 * Keeps a villager near the player it is trading with. If the two are in different worlds, the
 * villager's navigation is stopped. Otherwise the villager faces the player, then either walks
 * toward them at FOLLOW_SPEED or stops, depending on squared distance. Using squared distances
 * avoids a square root.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import java.util.Objects;

import net.minecraft.class_1646;
import net.minecraft.class_1657;

final class TradingSessionProximityRuntime {
    static final double FOLLOW_SPEED = 0.5d;
    static final double CLOSE_FOLLOW_DISTANCE_BLOCKS = 2.5d;
    /**
     * 2.5 squared is 6.25. A squared distance of exactly 6.25 counts as within range, while 6.26
     * starts movement, so the two predicates below are complements for any non-negative input.
     */
    static final double CLOSE_FOLLOW_DISTANCE_SQ = CLOSE_FOLLOW_DISTANCE_BLOCKS * CLOSE_FOLLOW_DISTANCE_BLOCKS;

    private TradingSessionProximityRuntime() {
    }

    static void maintainTradingProximity(class_1646 villager, class_1657 player) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(player, "player");
        // The worlds are compared by reference. Stopping here prevents pathing toward a player in
        // another world.
        if (player.method_37908() != villager.method_37908()) {
            villager.method_5942().method_6340();
            return;
        }

        // The look call comes before the distance check, so the villager still faces the player
        // when it stands still.
        villager.method_5988().method_6226(player, 30.0f, villager.method_5978());
        double distanceSq = villager.method_5858(player);
        if (shouldMoveTowardPlayer(distanceSq)) {
            villager.method_5942().method_6335(player, FOLLOW_SPEED);
            return;
        }
        villager.method_5942().method_6340();
    }

    static boolean shouldMoveTowardPlayer(double distanceSq) {
        validateDistanceSq(distanceSq);
        return distanceSq > CLOSE_FOLLOW_DISTANCE_SQ;
    }

    static boolean withinCloseFollowDistance(double distanceSq) {
        validateDistanceSq(distanceSq);
        return distanceSq <= CLOSE_FOLLOW_DISTANCE_SQ;
    }

    private static void validateDistanceSq(double distanceSq) {
        // A negative squared distance throws IllegalArgumentException before either predicate
        // compares it.
        if (distanceSq < 0.0d) {
            throw new IllegalArgumentException("distanceSq must be >= 0");
        }
    }
}
