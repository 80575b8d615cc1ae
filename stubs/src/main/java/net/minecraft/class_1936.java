// Stand-in for Minecraft's WorldAccess (class_1936): entity views plus the world difficulty.
package net.minecraft;

public interface class_1936 extends class_1924, class_4538 {
    class_1267 method_8407();
}
