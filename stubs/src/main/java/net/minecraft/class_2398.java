// Stand-in for net.minecraft.class_2398 (particle types): the particles the mod spawns.
package net.minecraft;

public class class_2398 {
    /** Shown when a wandering trader settles. */
    public static final class_2400 field_11211 = new class_2400(class_2960.method_60655("minecraft", "happy_villager"));
}
