// Stand-in for net.minecraft.class_3675 (InputUtil): key objects and the "is this key held" query against a window.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_3675 {
    /** The "no key" key, code GLFW_KEY_UNKNOWN (-1). */
    public static final class_306 field_16237 = new class_306(class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN);

    /** Whether the key is held in the window with that handle (see class_1041.setKeyDown). */
    public static boolean method_15987(long windowHandle, int keyCode) {
        class_1041 window = class_1041.byHandle(windowHandle);
        // Minecraft asks GLFW; here key state comes from class_1041, false for unknown handles.
        return window != null && window.isKeyDown(keyCode);
    }

    public static class class_306 {
        private final class_307 type;
        private final int code;

        public class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        public int method_1444() {
            return this.code;
        }

        public class_307 getType() {
            return this.type;
        }
    }

    /** Key types; field_1668 is a keyboard key (GLFW key code). */
    public static enum class_307 {
        field_1668;
    }
}
