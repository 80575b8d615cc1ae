// Stand-in for Minecraft's MathHelper (class_3532): the few helpers the mod calls.
package net.minecraft;

public class class_3532 {
    public static double method_15349(double y, double x) { return Math.atan2(y, x); }
    public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static int method_15375(float value) { return (int) Math.floor(value); }
}
