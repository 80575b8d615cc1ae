/*
 * AI goal that draws a villager toward the nearest valid player within 10 blocks who holds an
 * emerald in either hand. method_6264 picks and stores the target, and method_6266 re-validates it
 * each tick. method_6269 and method_6268 path toward it and stop at 2.5 blocks, with method_6268
 * also turning the head. method_6270 clears the target and halts navigation.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import java.util.EnumSet;

import net.minecraft.class_1352;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

final class VillagerEmeraldTemptGoal extends class_1352 {
    private static final double FOLLOW_SPEED = 0.50D;
    private static final double FOLLOW_RANGE_BLOCKS = 10.0D;
    /**
     * Distances are compared squared against method_5858 results, so the 10-block range is 100 and
     * the 2.5-block stop is 6.25.
     */
    private static final double FOLLOW_RANGE_SQ = FOLLOW_RANGE_BLOCKS * FOLLOW_RANGE_BLOCKS;
    private static final double STOP_DISTANCE_BLOCKS = 2.5D;
    private static final double STOP_DISTANCE_SQ = STOP_DISTANCE_BLOCKS * STOP_DISTANCE_BLOCKS;

    private final class_1646 villager;
    private class_1657 targetPlayer;

    VillagerEmeraldTemptGoal(class_1646 villager) {
        this.villager = villager;
        // Claims these two control flags, so other goals needing them are held off while this one
        // runs.
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        targetPlayer = nearestEmeraldHoldingPlayer();
        return targetPlayer != null;
    }

    @Override
    public boolean method_6266() {
        // Ends the goal as soon as the villager itself fails shouldFollowNow, or the player stops
        // being valid, moves beyond range or puts the emerald away.
        if (!shouldFollowNow() || targetPlayer == null || !targetPlayer.method_5805() || targetPlayer.method_7325()) {
            return false;
        }

        if (villager.method_5858(targetPlayer) > FOLLOW_RANGE_SQ) {
            return false;
        }

        return holdsEmerald(targetPlayer);
    }

    @Override
    public void method_6269() {
        moveTowardTarget();
    }

    @Override
    public void method_6270() {
        targetPlayer = null;
        villager.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        if (targetPlayer == null) {
            return;
        }

        villager.method_5988().method_6226(targetPlayer, 30.0F, villager.method_5978());
        moveTowardTarget();
    }

    private void moveTowardTarget() {
        if (targetPlayer == null) {
            return;
        }

        // Inside the stop distance, navigation is halted rather than re-pathed, so the villager
        // waits near the player instead of crowding into them.
        if (villager.method_5858(targetPlayer) <= STOP_DISTANCE_SQ) {
            villager.method_5942().method_6340();
            return;
        }

        villager.method_5942().method_6335(targetPlayer, FOLLOW_SPEED);
    }

    private class_1657 nearestEmeraldHoldingPlayer() {
        if (!shouldFollowNow()) {
            return null;
        }

        class_1657 nearest = null;
        // Seeding with the range squared means players beyond 10 blocks can never be chosen.
        // Because the test uses >, a later player at exactly the same distance replaces an earlier
        // one.
        double nearestDistanceSq = FOLLOW_RANGE_SQ;
        for (class_1657 player : villager.method_37908().method_18456()) {
            if (player == null || !player.method_5805() || player.method_7325() || !holdsEmerald(player)) {
                continue;
            }

            double distanceSq = villager.method_5858(player);
            if (distanceSq > nearestDistanceSq) {
                continue;
            }

            nearest = player;
            nearestDistanceSq = distanceSq;
        }
        return nearest;
    }

    /**
     * All four villager checks must pass both to start and to keep following.
     */
    private boolean shouldFollowNow() {
        return villager.method_5805()
                && !villager.method_31481()
                && !villager.method_18009()
                && !villager.method_6113();
    }

    private boolean holdsEmerald(class_1657 player) {
        return isEmerald(player.method_6047()) || isEmerald(player.method_6079());
    }

    private boolean isEmerald(class_1799 stack) {
        // Rejects empty stacks before comparing the item.
        return !stack.method_7960() && stack.method_31574(class_1802.field_8687);
    }
}
