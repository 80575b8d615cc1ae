// Stand-in for net.minecraft.class_8000 (tooltip positioner): picks a tooltip's top-left corner from screen, mouse and tooltip sizes.
package net.minecraft;

public interface class_8000 {
    org.joml.Vector2ic method_47944(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight);
}
