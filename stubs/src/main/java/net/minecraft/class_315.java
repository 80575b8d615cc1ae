// Stand-in for net.minecraft.class_315 (GameOptions): the options the mod reads, here the inventory key binding (E).
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    public class_304 field_1822 = new class_304("key.inventory", class_3675.class_307.field_1668, GLFW.GLFW_KEY_E, "key.categories.inventory");
}
