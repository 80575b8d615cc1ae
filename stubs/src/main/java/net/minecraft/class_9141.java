// Stand-in for net.minecraft.class_9141 (PacketDecoder): reads a value from a buffer.
package net.minecraft;

public interface class_9141<I, T> {
    T decode(I buffer);
}
