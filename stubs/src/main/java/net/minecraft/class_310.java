// Stand-in for net.minecraft.class_310 (MinecraftClient): the client singleton with world, player, current screen, window, options, keyboard, text renderer and the host's input/render entry points.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Path;

import org.lwjgl.glfw.GLFW;

public class class_310 implements AutoCloseable, java.util.concurrent.Executor {
    private static class_310 instance;
    /** The client world (runtime name "level"); null when no world is loaded. */
    public class_638 field_1687;
    public class_315 field_1690 = new class_315();
    /** The client player; null when no world is loaded. */
    public class_746 field_1724;
    /** The screen shown, or null. */
    public class_437 field_1755;
    public class_636 field_1761 = new class_636();
    /** What the crosshair points at, or null. */
    public class_239 field_1765;
    public class_309 field_1774 = new class_309();
    final class_327 textRenderer = new class_327();
    private final class_1041 window;
    private final class_898 entityRenderDispatcher = new class_898();
    private double mouseX;
    private double mouseY;

    /** Creates the client with a window of the given scaled GUI size and makes it the singleton. */
    public class_310(int scaledWidth, int scaledHeight) {
        this.window = new class_1041(scaledWidth, scaledHeight);
        instance = this;
    }

    public class_310() {
        this(854, 480);
    }

    /** The client singleton (runtime name "getInstance"). */
    public static class_310 method_1551() {
        return instance;
    }

    /** Removes the shown screen (its removed hook), then shows the new one, built for the window size. */
    public void method_1507(class_437 screen) {
        class_437 old = this.field_1755;
        if (old != null && old != screen) {
            old.method_25432();
        }
        // Null stays null even without a world; the game shows its title or death screen instead.
        this.field_1755 = screen;
        if (screen != null) {
            screen.init(this, this.window.scaledWidth(), this.window.scaledHeight());
        }
    }

    public class_898 method_1561() {
        return this.entityRenderDispatcher;
    }

    public class_1041 method_22683() {
        return this.window;
    }

    /** One client tick for the GUI: ticks the shown screen. (The host fires Fabric's client tick event.) */
    public void tick() {
        if (this.field_1755 != null) {
            this.field_1755.method_25393();
        }
    }

    /** Holds a key down: a shown screen gets keyPressed, otherwise key bindings bound to it are pressed. */
    public boolean keyDown(int keyCode) {
        int modifiers = this.modifiers();
        this.window.setKeyDown(keyCode, true);
        if (this.field_1755 != null) {
            return this.field_1755.method_25404(keyCode, 0, modifiers);
        }
        class_304.onKey(keyCode, true);
        return true;
    }

    public boolean keyUp(int keyCode) {
        this.window.setKeyDown(keyCode, false);
        class_304.onKey(keyCode, false);
        return this.field_1755 != null && this.field_1755.method_16803(keyCode, 0, this.modifiers());
    }

    /** Presses and releases a key; true when the screen handled the press. */
    public boolean pressKey(int keyCode) {
        boolean handled = this.keyDown(keyCode);
        this.keyUp(keyCode);
        return handled;
    }

    /** Types each character into the shown screen. */
    public void typeText(String text) {
        for (char chr : text.toCharArray()) {
            if (this.field_1755 != null) {
                this.field_1755.method_25400(chr, this.modifiers());
            }
        }
    }

    /** Left click (press and release) at GUI coordinates; true when the screen handled the press. */
    public boolean click(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
        if (this.field_1755 == null) {
            return false;
        }
        class_437 screen = this.field_1755;
        boolean handled = screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
        return handled;
    }

    /** Presses at one point, drags in steps to another and releases there. */
    public void drag(double fromX, double fromY, double toX, double toY) {
        if (this.field_1755 == null) {
            return;
        }
        class_437 screen = this.field_1755;
        screen.method_25402(fromX, fromY, 0);
        double lastX = fromX;
        double lastY = fromY;
        for (int step = 1; step <= 8; step++) {
            double x = fromX + (toX - fromX) * step / 8;
            double y = fromY + (toY - fromY) * step / 8;
            screen.method_25403(x, y, 0, x - lastX, y - lastY);
            lastX = x;
            lastY = y;
        }
        screen.method_25406(toX, toY, 0);
        this.mouseX = toX;
        this.mouseY = toY;
    }

    /** Mouse wheel at a point: positive scrolls up. */
    public boolean scroll(double x, double y, double amount) {
        this.mouseX = x;
        this.mouseY = y;
        return this.field_1755 != null && this.field_1755.method_25401(x, y, 0.0, amount);
    }

    /** Moves the mouse without clicking (hover). */
    public void moveMouse(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    /** Clicks the centre of the first visible, active widget on the screen whose message reads label. */
    public boolean clickButton(String label) {
        if (this.field_1755 == null) {
            return false;
        }
        for (class_364 child : this.field_1755.children()) {
            if (child instanceof class_339 widget && widget.field_22764 && widget.field_22763
                    && label.equals(class_327.plain(widget.getMessage()))) {
                return this.click(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0);
            }
        }
        return false;
    }

    /** Paints the shown screen at the last mouse position onto a new image (2 image pixels per GUI pixel). */
    public class_332 render() {
        class_332 context = new class_332(this.window.scaledWidth(), this.window.scaledHeight(), 2);
        if (this.field_1755 != null) {
            this.field_1755.method_25394(context, (int) this.mouseX, (int) this.mouseY, 0.0F);
        }
        return context;
    }

    public void saveScreenshot(Path file) throws IOException {
        this.render().savePng(file);
    }

    private int modifiers() {
        int modifiers = 0;
        if (this.window.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || this.window.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT)) {
            modifiers |= GLFW.GLFW_MOD_SHIFT;
        }
        if (this.window.isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || this.window.isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL)) {
            modifiers |= GLFW.GLFW_MOD_CONTROL;
        }
        if (this.window.isKeyDown(GLFW.GLFW_KEY_LEFT_ALT) || this.window.isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT)) {
            modifiers |= GLFW.GLFW_MOD_ALT;
        }
        return modifiers;
    }

    /** Closes the screen and the window. */
    @Override
    public void close() {
        this.method_1507(null);
        this.window.close();
    }

    @Override
    public void execute(Runnable task) {
        // Runs the task at once on the calling thread, unlike the game, which queues it for the
        // render thread.
        task.run();
    }
}
