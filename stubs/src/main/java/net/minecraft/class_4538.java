// Stand-in for Minecraft's WorldView (class_4538): a readable world; here it gives the biome.
package net.minecraft;

public interface class_4538 extends class_1941 {
    /** The biome at the position (the stand-in world has one biome). */
    class_6880<class_1959> method_23753(class_2338 pos);
}
