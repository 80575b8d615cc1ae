// Stand-in for net.minecraft.class_357 (SliderWidget): a 0..1 value set by clicking/dragging along the bar or the arrow keys; subclasses apply it and label it.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public abstract class class_357 extends class_339 {
    /** The slider value, 0 to 1. */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /** Called after the value changed, to apply it. */
    protected abstract void method_25344();

    /** Called after the value changed, to refresh the message. */
    protected abstract void method_25346();

    @Override
    protected void onClick(double mouseX, double mouseY) {
        this.setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY) {
        this.setValueFromMouse(mouseX);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!this.focused || !this.field_22763 || (keyCode != GLFW.GLFW_KEY_LEFT && keyCode != GLFW.GLFW_KEY_RIGHT)) {
            return false;
        }
        double step = 1.0 / Math.max(1, this.width - 8);
        this.setValue(this.field_22753 + (keyCode == GLFW.GLFW_KEY_LEFT ? -step : step));
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        this.setValue((mouseX - (this.x + 4)) / Math.max(1, this.width - 8));
    }

    private void setValue(double value) {
        double old = this.field_22753;
        this.field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != this.field_22753) {
            this.method_25344();
        }
        this.method_25346();
    }

    @Override
    protected void drawWidget(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, 0xFF202020);
        context.method_49601(this.x, this.y, this.width, this.height, this.focused ? 0xFFFFFFFF : 0xFF000000);
        int knobX = this.x + (int) (this.field_22753 * (this.width - 8));
        context.method_25294(knobX, this.y, knobX + 8, this.y + this.height, this.hovered ? 0xFFB8C4D0 : 0xFF909090);
        this.drawMessage(context, this.field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
