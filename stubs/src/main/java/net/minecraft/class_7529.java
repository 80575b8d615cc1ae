// Stand-in for net.minecraft.class_7529 (multi-line edit box): holds free text that is typed, edited with backspace/Enter and shown wrapped.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Unlike Minecraft's edit box, which keeps a cursor, a selection, scrolling and a character limit,
 * this stub has no cursor: typing and pasting always append at the end of the text, and Backspace
 * always removes the last character.
 */
public class class_7529 extends class_339 {
    private final class_327 renderer;
    private final class_2561 placeholder;
    private String text = "";

    public class_7529(class_327 renderer, int x, int y, int width, int height, class_2561 placeholder, class_2561 message) {
        super(x, y, width, height, message);
        this.renderer = renderer;
        this.placeholder = placeholder;
    }

    /** A click inside the box is taken (the parent then focuses it). */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return this.field_22763 && this.field_22764 && this.method_25405(mouseX, mouseY);
    }

    public void method_44400(String text) {
        this.text = text == null ? "" : text;
    }

    public String method_44405() {
        return this.text;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!this.focused || !this.field_22763 || chr < ' ' || chr == 127 || chr == '\u00a7') {
            return false;
        }
        this.text += chr;
        return true;
    }

    /** Backspace removes the last character, Enter starts a new line, Ctrl+V pastes the clipboard at the end. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!this.focused || !this.field_22763) {
            return false;
        }
        class_310 client = class_310.method_1551();
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            this.text = this.text.isEmpty() ? "" : this.text.substring(0, this.text.length() - 1);
        } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            this.text += "\n";
        } else if (keyCode == GLFW.GLFW_KEY_V && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && client != null) {
            this.text += client.field_1774.method_1460();
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void drawWidget(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, 0xFF000000);
        context.method_49601(this.x, this.y, this.width, this.height, this.focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_44379(this.x + 1, this.y + 1, this.x + this.width - 1, this.y + this.height - 1);
        if (this.text.isEmpty() && this.placeholder != null) {
            context.method_51439(this.renderer, this.placeholder, this.x + 4, this.y + 4, 0xFF707070, false);
        }
        int lineY = this.y + 4;
        for (String line : this.renderer.wrap(this.text, this.width - 8)) {
            context.method_51433(this.renderer, line, this.x + 4, lineY, 0xFFE0E0E0, false);
            lineY += this.renderer.field_2126;
        }
        context.method_44380();
    }
}
