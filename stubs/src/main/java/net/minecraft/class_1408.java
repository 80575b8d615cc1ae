// Stand-in for Minecraft's EntityNavigation (class_1408): straight-line paths in the flat stand-in world, limited by a range; tick() walks the mob toward its target.
package net.minecraft;

public class class_1408 {
    /** Blocks walked per tick at speed 1.0. */
    public static final double BASE_STEP = 0.5;
    private final class_1308 mob;
    /** Farthest distance a path can reach; a target beyond it gives a path that does not reach. */
    public double range = 48.0;
    private class_1297 targetEntity;
    private class_2338 targetPos;
    private double speed;
    private boolean stuck;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    /** A path to the block position; it reaches when the target lies within range (plus the allowed distance). */
    public class_11 method_6348(class_2338 pos, int distance) {
        return path(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, pos, distance);
    }

    public class_11 method_6349(class_1297 entity, int distance) {
        return path(entity.method_23317(), entity.method_23318(), entity.method_23321(), entity.method_24515(), distance);
    }

    private class_11 path(double x, double y, double z, class_2338 target, int distance) {
        // A straight line with no pathfinding around blocks, unlike Minecraft; range is a fixed
        // field, not the mob's follow range attribute.
        double length = Math.sqrt(mob.method_5649(x, y, z));
        return new class_11(target, length, length <= range + distance);
    }

    /** Starts walking to the entity; false (and stuck) when no reaching path exists. */
    public boolean method_6335(class_1297 entity, double speed) {
        boolean reaches = method_6349(entity, 1).method_21655();
        stuck = !reaches;
        targetEntity = reaches ? entity : null;
        targetPos = null;
        this.speed = speed;
        return reaches;
    }

    public boolean startMovingTo(class_2338 pos, double speed) {
        boolean reaches = method_6348(pos, 1).method_21655();
        stuck = !reaches;
        targetPos = reaches ? pos : null;
        targetEntity = null;
        this.speed = speed;
        return reaches;
    }

    public void method_6340() {
        targetEntity = null;
        targetPos = null;
    }

    /** True when the last walk request found no path that reaches. */
    public boolean method_31267() { return stuck; }

    public boolean isIdle() { return targetEntity == null && targetPos == null; }

    /** Moves the mob one step toward its target and stops within 1.5 blocks of it (or when the target entity is gone). */
    public void tick() {
        if (targetEntity != null && (targetEntity.method_31481() || targetEntity.method_37908() != mob.method_37908())) method_6340();
        if (isIdle()) return;
        double tx = targetEntity != null ? targetEntity.method_23317() : targetPos.method_10263() + 0.5;
        double ty = targetEntity != null ? targetEntity.method_23318() : targetPos.method_10264();
        double tz = targetEntity != null ? targetEntity.method_23321() : targetPos.method_10260() + 0.5;
        double dist = Math.sqrt(mob.method_5649(tx, ty, tz));
        if (dist <= 1.5) {
            method_6340();
            return;
        }
        double step = Math.min(speed * BASE_STEP, dist - 1.5);
        double f = step / dist;
        double nx = mob.method_23317() + (tx - mob.method_23317()) * f;
        double nz = mob.method_23321() + (tz - mob.method_23321()) * f;
        mob.method_36456((float) (class_3532.method_15349(tz - mob.method_23321(), tx - mob.method_23317()) * 180.0 / Math.PI) - 90.0F);
        mob.method_5814(nx, mob.method_23318() + (ty - mob.method_23318()) * f, nz);
    }
}
