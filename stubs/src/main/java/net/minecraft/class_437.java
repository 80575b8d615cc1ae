// Stand-in for net.minecraft.class_437 (Screen): a titled GUI screen with children, drawables and focus; init from the client's window size, render, tick, input, close.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 extends class_362 implements class_4068 {
    protected class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private final List<class_6379> selectables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Attaches the screen to the client with the given size and builds its widgets (what setScreen does). */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.textRenderer;
        this.field_22789 = width;
        this.field_22790 = height;
        this.method_41843();
    }

    @Override
    public List<? extends class_364> children() {
        return this.children;
    }

    /** Ticked once per client tick while shown. */
    public void method_25393() {
    }

    /** Background first, then every drawable child in the order it was added. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        this.renderDrawables(context, mouseX, mouseY, delta);
    }

    void renderDrawables(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : new ArrayList<>(this.drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** Escape closes the screen; other keys go to the focused child. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; Minecraft closes only when shouldCloseOnEsc allows it.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /** Closes this screen: the client shows no screen. */
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(null);
        }
    }

    /** Darkens whatever lies behind the screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // A single flat fill, where Minecraft draws a gradient or blurred background instead.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    /** Whether the game pauses while this screen is open. */
    public boolean method_25421() {
        return true;
    }

    /** Builds the widgets; called on init and on clear-and-init. */
    protected void method_25426() {
    }

    /** Called when the screen is taken away (replaced or closed). */
    public void method_25432() {
    }

    public class_2561 method_25440() {
        return this.field_22785;
    }

    /** Whether either shift key is held in the client's window. */
    public static boolean method_25442() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return false;
        }
        long window = client.method_22683().method_4490();
        return class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_SHIFT) || class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** Adds a widget that is drawn, takes input and can be selected. */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        this.drawables.add(widget);
        this.children.add(widget);
        this.selectables.add(widget);
        return widget;
    }

    /** Drops every widget and focus, then builds the widgets again. */
    protected void method_41843() {
        this.method_25395(null);
        this.children.clear();
        this.drawables.clear();
        this.selectables.clear();
        this.setDragging(false);
        this.method_25426();
    }

    /** Focuses the element when the screen opens. */
    protected void method_48265(class_364 element) {
        this.method_25395(element);
    }
}
