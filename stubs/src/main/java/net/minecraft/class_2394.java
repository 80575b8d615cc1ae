// Stand-in for net.minecraft.class_2394 (particle effect): something a world can spawn as particles.
package net.minecraft;

public interface class_2394 {
    /** Stand-in helper: the particle type id. */
    class_2960 id();
}
