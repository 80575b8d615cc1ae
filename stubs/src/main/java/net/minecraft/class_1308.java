// Stand-in for Minecraft's MobEntity (class_1308): goal selector (field_6201, read by reflection), navigation, look control, leash, persistence and conversion to another type.
package net.minecraft;

public abstract class class_1308 extends class_1309 implements class_9817 {
    /** The goal selector; the mod reads this exact field by reflection. */
    protected final class_1355 field_6201 = new class_1355();
    private final class_1408 navigation = new class_1408(this);
    private final class_1333 lookControl = new class_1333(this);
    private class_1297 leashHolder;
    private boolean persistent, canPickUpLoot, aiDisabled, attacking;

    protected class_1308(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** A mob tick runs its goals and moves it along its navigation, unless its AI is disabled. */
    @Override
    public void tick() {
        super.tick();
        if (!aiDisabled && method_5805()) {
            field_6201.tick();
            navigation.tick();
        }
    }

    /** Adds persistence and disabled AI to the saved state. */
    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        // Stored as strings and read back by key presence only; Minecraft stores booleans and
        // reads their value.
        if (persistent) nbt.method_10582("PersistenceRequired", "true");
        if (aiDisabled) nbt.method_10582("NoAI", "true");
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        persistent = nbt.method_10545("PersistenceRequired");
        aiDisabled = nbt.method_10545("NoAI");
    }

    public class_1408 method_5942() { return navigation; }
    public class_1333 method_5988() { return lookControl; }
    public int method_5978() { return 40; }

    @Override public void method_60964(class_1297 holder, boolean sendPacket) { leashHolder = holder; }
    @Override public boolean method_60953() { return leashHolder != null; }
    public class_1297 getLeashHolder() { return leashHolder; }
    public void detachLeash() { leashHolder = null; }

    public void method_5971() { persistent = true; }
    public boolean isPersistent() { return persistent; }
    public boolean method_5936() { return canPickUpLoot; }
    public void method_5952(boolean value) { canPickUpLoot = value; }
    public boolean method_5961() { return aiDisabled; }
    public void method_5937(boolean value) { aiDisabled = value; }
    public boolean method_6510() { return attacking; }
    public void method_19540(boolean value) { attacking = value; }

    /**
     * Replaces this mob with a new one of the given type at the same place: name, rotation, persistence, AI,
     * age, the baby flag (when both kinds have one) and (when asked) the held items carry over; the new mob is
     * spawned and this one discarded.
     * Returns null when this mob is already removed or the type cannot be created.
     */
    public <T extends class_1308> T method_29243(class_1299<T> type, boolean keepEquipment) {
        if (method_31481() || world == null) return null;
        T converted = type.method_5883(world);
        if (converted == null) return null;
        converted.method_5808(x, y, z, method_36454(), method_36455());
        converted.field_6283 = field_6283;
        converted.field_6241 = field_6241;
        converted.setCustomName(getCustomName());
        converted.silent = silent;
        if (persistent) converted.method_5971();
        converted.method_5937(aiDisabled);
        Boolean baby = this instanceof class_1296 from ? Boolean.valueOf(from.method_6109()) : this instanceof class_1642 zombie ? Boolean.valueOf(zombie.baby) : null;
        if (baby != null && converted instanceof class_1296 to) to.method_7217(baby);
        if (baby != null && converted instanceof class_1642 to) to.baby = baby;
        if (keepEquipment) {
            // Only the two hands carry over here; Minecraft also copies armor.
            for (class_1268 hand : class_1268.values()) converted.method_6122(hand, method_5998(hand));
        }
        // The old mob is discarded before the new one spawns, the reverse of Minecraft's order.
        method_31472();
        if (world instanceof class_3218 serverWorld) serverWorld.method_8649(converted);
        else world.addEntity(converted);
        return converted;
    }
}
