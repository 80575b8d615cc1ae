// Stand-in for Minecraft's LookControl (class_1333): turns a mob's head toward what it looks at.
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;
    /** The entity last looked at, or null. */
    public class_1297 target;
    public double lookX, lookY, lookZ;
    public boolean active;

    public class_1333() {
        this(null);
    }

    public class_1333(class_1308 mob) {
        this.mob = mob;
    }

    /** Looks at the entity's eyes; the head turns by at most the given yaw and pitch steps. */
    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        target = entity;
        lookX = entity.method_23317();
        lookY = entity.method_23320();
        lookZ = entity.method_23321();
        active = true;
        if (mob == null) return;
        // Turns the head at once; Minecraft's LookControl only stores the target and turns on its
        // tick.
        double dx = lookX - mob.method_23317(), dy = lookY - mob.method_23320(), dz = lookZ - mob.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.field_6241 = step(mob.field_6241, yaw, maxYawChange);
        mob.method_36457(step(mob.method_36455(), pitch, maxPitchChange));
    }

    private static float step(float from, float to, float max) {
        float delta = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + Math.max(-max, Math.min(max, delta));
    }
}
