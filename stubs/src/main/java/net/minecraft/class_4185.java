// Stand-in for net.minecraft.class_4185 (ButtonWidget): a clickable button whose press action runs on a left click or on Enter/Space while focused.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** Runs the press action (what a click or Enter does), if the button is active and visible. */
    public void press() {
        if (this.field_22763 && this.field_22764) {
            this.onPress.onPress(this);
        }
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        this.press();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!this.field_22763 || !this.field_22764 || !this.focused) {
            return false;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) {
            // No click sound plays on this key press, unlike Minecraft's pressable widgets, which
            // play one.
            this.press();
            return true;
        }
        return false;
    }

    public static interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builder: message and action, then position and size (default 150x20 at 0,0). */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(this.x, this.y, this.width, this.height, this.message, this.onPress);
        }
    }
}
