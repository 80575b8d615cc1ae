// Stand-in for Minecraft's Position (class_2374): something with coordinates.
package net.minecraft;

public interface class_2374 {
    /** The y coordinate. */
    double method_10214();
}
