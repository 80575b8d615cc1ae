// Stand-in for Minecraft's Entity (class_1297): id, UUID, type, position, rotation, velocity, world, removal, tags, name, vehicle.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 implements class_1915 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected class_1937 world;
    protected double x, y, z;
    private float yaw, pitch;
    /** Last-frame yaw and pitch (written by renderers). */
    public float field_5982;
    public float field_6004;
    private class_243 velocity = class_243.ZERO;
    private boolean removed;
    private final Set<String> tags = new LinkedHashSet<>();
    private class_2561 customName;
    private class_1297 vehicle;
    public boolean silent;
    /** Ticks this entity has lived (advanced by {@link #tick()}). */
    public int age;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    /** One game tick: the entity moves by its velocity, which then decays (no gravity in the flat stand-in world). */
    public void tick() {
        // Moving by velocity happens here; Minecraft's Entity.tick does not move the entity by
        // itself.
        age++;
        if (velocity.x != 0 || velocity.z != 0 || velocity.y != 0) {
            method_5814(x + velocity.x, y + velocity.y, z + velocity.z);
            velocity = new class_243(velocity.x * 0.6, velocity.y * 0.6, velocity.z * 0.6);
        }
    }

    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public void method_5826(UUID uuid) { this.uuid = uuid; }
    public class_1299<?> method_5864() { return type; }
    public class_1937 method_37908() { return world; }
    public void setWorld(class_1937 world) { this.world = world; }
    public class_5819 method_59922() { return world.random; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    /** Eye height is 85% of the type's height. */
    public double method_23320() { return y + type.height * 0.85; }
    public class_2338 method_24515() { return class_2338.ofFloored(x, y, z); }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = class_3532.method_15363(pitch, -90.0F, 90.0F); }
    public class_243 method_18798() { return velocity; }
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }
    public class_238 method_5829() {
        double half = type.width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.height, z + half);
    }
    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }

    public boolean method_31481() { return removed; }
    /** Discards the entity: it is marked removed and leaves its world (which fires the unload event on a server). */
    public void method_31472() {
        if (removed) return;
        removed = true;
        vehicle = null;
        if (world != null) world.removeEntity(this);
    }

    public Set<String> method_5752() { return tags; }
    public boolean method_5780(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean method_5738(String tag) { return tags.remove(tag); }

    public boolean method_16914() { return customName != null; }
    public void setCustomName(class_2561 name) { this.customName = name; }
    public class_2561 getCustomName() { return customName; }
    /** The custom name when set, else the type's name. */
    public class_2561 method_5476() { return customName != null ? customName : type.method_5897(); }

    public class_1297 method_5854() { return vehicle; }
    public boolean method_5765() { return vehicle != null; }
    public void startRiding(class_1297 vehicle) { this.vehicle = vehicle; }
    public boolean method_5701() { return silent; }
    public class_3419 method_5634() { return class_3419.field_15254; }

    /** Emits a game event at this entity's position; the world records it in its event log. */
    public void method_32875(class_6880<class_5712> event, class_1297 emitter) {
        // Only logs the event; Minecraft dispatches it to game event listeners.
        world.log("game_event " + event.method_40230().map(key -> key.method_29177().toString()).orElse(String.valueOf(event.comp_349())) + " at " + method_24515() + " by " + (emitter == null ? "none" : emitter.method_5628()));
    }

    /** Writes this entity's own state (UUID, position, rotation, motion, tags, name, silence) into the compound. */
    public class_2487 method_5647(class_2487 nbt) {
        // Unlike Minecraft, this writes "id" here, the UUID as a string rather than an int array,
        // and the name as plain text rather than JSON.
        nbt.method_10582("id", type.toString());
        nbt.method_10582("UUID", uuid.toString());
        nbt.method_10566("Pos", numbers(x, y, z));
        nbt.method_10566("Rotation", numbers(yaw, pitch));
        nbt.method_10566("Motion", numbers(velocity.x, velocity.y, velocity.z));
        class_2499 list = new class_2499();
        for (String tag : tags) list.add(class_2519.method_23256(tag));
        nbt.method_10566("Tags", list);
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        if (silent) nbt.method_10566("Silent", class_2514.of((byte) 1));
        return nbt;
    }

    /** Reads back what {@link #method_5647} wrote: a missing UUID, position, rotation, motion or tag list keeps the current one; name and silence follow the compound. */
    public void method_5651(class_2487 nbt) {
        // A missing list keeps the current value here; Minecraft reads missing lists as zeros and
        // clamps the position.
        if (nbt.method_10545("UUID")) uuid = UUID.fromString(nbt.method_10558("UUID"));
        double[] pos = doubles(nbt, "Pos");
        if (pos != null) method_5814(pos[0], pos[1], pos[2]);
        double[] rot = doubles(nbt, "Rotation");
        if (rot != null) { method_36456((float) rot[0]); method_36457((float) rot[1]); }
        double[] motion = doubles(nbt, "Motion");
        if (motion != null) method_18800(motion[0], motion[1], motion[2]);
        if (nbt.method_10545("Tags")) {
            tags.clear();
            for (class_2520 tag : nbt.method_10554("Tags", 8)) tags.add(tag.method_10714());
        }
        customName = nbt.method_10545("CustomName") ? class_2561.method_43470(nbt.method_10558("CustomName")) : null;
        silent = nbt.method_10545("Silent");
    }

    private static class_2499 numbers(Number... values) {
        class_2499 list = new class_2499();
        for (Number value : values) list.add(class_2514.of(value));
        return list;
    }

    private static double[] doubles(class_2487 nbt, String key) {
        if (!(nbt.method_10580(key) instanceof class_2499 list) || list.isEmpty()) return null;
        double[] out = new double[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i) instanceof class_2514 n ? n.value().doubleValue() : 0.0;
        return out;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " " + uuid + " @ " + x + "," + y + "," + z + "]";
    }
}
