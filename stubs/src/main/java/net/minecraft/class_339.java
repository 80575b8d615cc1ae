// Stand-in for net.minecraft.class_339 (ClickableWidget): a rectangle with a message, visible/active flags, focus and hover; subclasses paint and react to clicks.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021, class_6379 {
    /** Active: takes clicks and keys. */
    public boolean field_22763 = true;
    /** Visible: drawn and hit by the mouse. */
    public boolean field_22764 = true;
    int x;
    int y;
    int width;
    int height;
    class_2561 message;
    boolean focused;
    boolean hovered;
    static final class_327 RENDERER = new class_327();

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 getMessage() {
        return this.message;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public int method_25364() {
        return this.height;
    }

    public int method_25368() {
        return this.width;
    }

    public int method_46426() {
        return this.x;
    }

    public int method_46427() {
        return this.y;
    }

    @Override
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }

    public boolean method_25370() {
        return this.focused;
    }

    @Override
    public void setElementFocused(boolean focused) {
        this.focused = focused;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!this.field_22764) {
            return;
        }
        this.hovered = this.method_25405(mouseX, mouseY);
        this.drawWidget(context, mouseX, mouseY, delta);
    }

    /** Paints the widget; the base paints a framed box with the message centred. */
    protected void drawWidget(class_332 context, int mouseX, int mouseY, float delta) {
        int fill = !this.field_22763 ? 0xFF2E2E2E : this.hovered || this.focused ? 0xFF6F7F96 : 0xFF555555;
        context.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, fill);
        context.method_49601(this.x, this.y, this.width, this.height, this.focused ? 0xFFFFFFFF : 0xFF000000);
        this.drawMessage(context, this.field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    void drawMessage(class_332 context, int color) {
        class_327 renderer = RENDERER;
        String text = class_327.plain(this.message);
        if (renderer.method_1727(text) > this.width - 4) {
            text = renderer.method_27523(text, Math.max(0, this.width - 4 - renderer.method_1727("..."))) + "...";
        }
        context.method_51433(renderer, text, this.x + (this.width - renderer.method_1727(text)) / 2, this.y + (this.height - 8) / 2, color, true);
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return this.field_22764 && mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    /** A left click on an active, visible widget under the mouse is handled by onClick. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!this.field_22763 || !this.field_22764 || button != 0 || !this.method_25405(mouseX, mouseY)) {
            return false;
        }
        this.onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (!this.field_22763 || !this.field_22764 || button != 0) {
            return false;
        }
        this.onDrag(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Unlike Minecraft's widget, which calls an onRelease hook on a left-button release, this
        // stub calls nothing and only reports the release as handled.
        return button == 0 && this.field_22763 && this.field_22764;
    }

    protected void onClick(double mouseX, double mouseY) {
    }

    protected void onDrag(double mouseX, double mouseY) {
    }
}
