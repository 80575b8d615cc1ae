// Stand-in for com.mojang.blaze3d.systems.RenderSystem: keeps the depth-test switch the screens toggle (nothing is drawn with depth here).
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static boolean depthTest = true;

    /**
     * This stub only flips a flag; the real RenderSystem also switches OpenGL depth testing.
     */
    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }
}
