// Stand-in for Minecraft's ServerWorldAccess (class_5425): the server side of a world.
package net.minecraft;

public interface class_5425 extends class_1936 {
}
