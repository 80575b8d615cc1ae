// Stand-in for Minecraft's Leashable (class_9817): an entity that can be tied to a lead holder.
package net.minecraft;

public interface class_9817 {
    /** Whether a lead holds this entity. */
    boolean method_60953();

    /** Ties this entity to the holder (sendPacket tells clients). */
    void method_60964(class_1297 holder, boolean sendPacket);
}
