// Stand-in for net.minecraft.class_4069 (ParentElement): an element with children; input goes to the child under the mouse or the focused child.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_4069 extends class_364 {
    List<? extends class_364> children();

    class_364 getFocused();

    void method_25395(class_364 focused);

    boolean isDragging();

    void setDragging(boolean dragging);

    /** The first child (in order) that takes the click becomes focused; a left click starts a drag. */
    @Override
    default boolean method_25402(double mouseX, double mouseY, int button) {
        // This stub offers the click to each child in turn, whether or not the mouse is over it,
        // and returns false when none takes it; the game's ParentElement asks only the child under
        // the mouse and returns true whenever there is one.
        for (class_364 child : new ArrayList<>(this.children())) {
            if (child.method_25402(mouseX, mouseY, button)) {
                this.method_25395(child);
                if (button == 0) {
                    this.setDragging(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.setDragging(false);
        }
        class_364 focused = this.getFocused();
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        class_364 focused = this.getFocused();
        return focused != null && this.isDragging() && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : new ArrayList<>(this.children())) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        class_364 focused = this.getFocused();
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_16803(int keyCode, int scanCode, int modifiers) {
        class_364 focused = this.getFocused();
        return focused != null && focused.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_25400(char chr, int modifiers) {
        class_364 focused = this.getFocused();
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
