// Stand-in for net.minecraft.class_7887 (built-in registries): gives the lookup over the stand-in registries.
package net.minecraft;

public class class_7887 {
    public static class_7225.class_7874 method_46817() {
        return class_5455.STAND_IN;
    }
}
