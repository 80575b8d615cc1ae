// Stand-in for net.minecraft.class_362 (AbstractParentElement): keeps the focused child and the dragging flag.
package net.minecraft;

public abstract class class_362 implements class_4069 {
    private class_364 focused;
    private boolean dragging;

    @Override
    public class_364 getFocused() {
        return this.focused;
    }

    /** Moves focus: the old child is told it lost focus, the new one that it has it (null clears focus). */
    @Override
    public void method_25395(class_364 focused) {
        if (this.focused == focused) {
            return;
        }
        if (this.focused != null) {
            this.focused.setElementFocused(false);
        }
        this.focused = focused;
        if (focused != null) {
            focused.setElementFocused(true);
        }
    }

    @Override
    public boolean isDragging() {
        return this.dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }
}
