// Stand-in for net.minecraft.class_342 (TextFieldWidget): a one-line text box with cursor, max length, filter, change listener and placeholder.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private final class_327 renderer;
    private String text = "";
    private int cursor;
    private int maxLength = 32;
    private boolean editable = true;
    private Predicate<String> filter = value -> true;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.renderer = renderer;
    }

    /** Replaces the text when the filter accepts it (cut to the max length) and tells the listener. */
    public void method_1852(String text) {
        String value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        if (this.filter.test(value)) {
            this.text = value;
            this.cursor = value.length();
            this.changed();
        }
    }

    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (this.text.length() > maxLength) {
            this.text = this.text.substring(0, maxLength);
            this.cursor = Math.min(this.cursor, maxLength);
            this.changed();
        }
    }

    public String method_1882() {
        return this.text;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_1890(Predicate<String> filter) {
        this.filter = filter;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** Takes typing: visible, focused and editable. */
    public boolean method_20315() {
        return this.field_22764 && this.focused && this.editable;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!this.method_20315() || chr < ' ' || chr == 127 || chr == '\u00a7') {
            return false;
        }
        this.insert(String.valueOf(chr));
        return true;
    }

    /** Editing keys: backspace, delete, left/right, home/end, Ctrl+A/C/V/X; other keys are not handled. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!this.method_20315()) {
            return false;
        }
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        class_310 client = class_310.method_1551();
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> this.erase(this.cursor - 1, this.cursor);
            case GLFW.GLFW_KEY_DELETE -> this.erase(this.cursor, this.cursor + 1);
            case GLFW.GLFW_KEY_LEFT -> this.cursor = Math.max(0, this.cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> this.cursor = Math.min(this.text.length(), this.cursor + 1);
            case GLFW.GLFW_KEY_HOME -> this.cursor = 0;
            case GLFW.GLFW_KEY_END -> this.cursor = this.text.length();
            // Minecraft's text field keeps a selection, so Ctrl+A selects all and Ctrl+C and
            // Ctrl+X act on the selection. This stub has no selection: Ctrl+A does nothing but
            // still counts as handled, Ctrl+C copies the whole text, and Ctrl+X copies and then
            // erases it.
            case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_C, GLFW.GLFW_KEY_V, GLFW.GLFW_KEY_X -> {
                if (!control) {
                    return false;
                }
                if (keyCode == GLFW.GLFW_KEY_V && client != null) {
                    this.insert(client.field_1774.method_1460());
                } else if (keyCode != GLFW.GLFW_KEY_A && client != null) {
                    client.field_1774.method_1455(this.text);
                    if (keyCode == GLFW.GLFW_KEY_X) {
                        this.erase(0, this.text.length());
                    }
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        int offset = (int) mouseX - this.x - 4;
        this.cursor = this.renderer.method_27523(this.text, Math.max(0, offset)).length();
    }

    @Override
    protected void drawWidget(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, 0xFF000000);
        context.method_49601(this.x, this.y, this.width, this.height, this.focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        int textY = this.y + (this.height - 8) / 2;
        if (this.text.isEmpty() && this.placeholder != null) {
            context.method_51439(this.renderer, this.placeholder, this.x + 4, textY, 0xFF707070, false);
        }
        // Shows the end of a text too long for the box.
        String shown = this.text;
        // Minecraft's text field scrolls to keep the cursor in view. Here the leading characters
        // are dropped until the rest fits, so the end is always shown even when the cursor is
        // further left.
        int room = this.width - 8;
        while (this.renderer.method_1727(shown) > room && !shown.isEmpty()) {
            shown = shown.substring(1);
        }
        context.method_51433(this.renderer, shown, this.x + 4, textY, this.editable ? 0xFFE0E0E0 : 0xFF707070, true);
        if (this.focused) {
            int hidden = this.text.length() - shown.length();
            int cursorX = this.x + 4 + this.renderer.method_1727(this.text.substring(hidden, Math.max(hidden, this.cursor)));
            context.method_25294(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }

    private void insert(String inserted) {
        String clean = inserted.replaceAll("[\\p{Cntrl}\u00a7]", "");
        int room = this.maxLength - this.text.length();
        if (room <= 0 || clean.isEmpty()) {
            return;
        }
        clean = clean.length() > room ? clean.substring(0, room) : clean;
        String value = this.text.substring(0, this.cursor) + clean + this.text.substring(this.cursor);
        if (this.filter.test(value)) {
            this.text = value;
            this.cursor += clean.length();
            this.changed();
        }
    }

    private void erase(int from, int to) {
        int start = Math.max(0, from);
        int end = Math.min(this.text.length(), to);
        if (start >= end) {
            return;
        }
        String value = this.text.substring(0, start) + this.text.substring(end);
        if (this.filter.test(value)) {
            this.text = value;
            this.cursor = start;
            this.changed();
        }
    }

    private void changed() {
        if (this.changedListener != null) {
            this.changedListener.accept(this.text);
        }
    }
}
