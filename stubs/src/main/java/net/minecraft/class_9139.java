// Stand-in for net.minecraft.class_9139 (PacketCodec): both writes a value into a buffer and reads it back.
package net.minecraft;

public interface class_9139<B, V> extends class_9141<B, V>, class_9143<B, V> {
}
