// Stand-in for net.minecraft.class_9143 (the value-first packet encoder the mod passes to codec()): writes a value into a buffer.
package net.minecraft;

public interface class_9143<O, T> {
    void encode(T value, O buffer);
}
