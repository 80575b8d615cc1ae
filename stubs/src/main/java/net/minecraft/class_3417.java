// Stand-in for net.minecraft.class_3417 (sound events): the sounds the mod plays.
package net.minecraft;

public class class_3417 {
    /** Played when a picked-up villager is placed again. */
    public static final class_3414 field_15175 = new class_3414(class_2960.method_60655("minecraft", "entity.villager.yes"));
    /** Played when a wandering trader settles. */
    public static final class_3414 field_19152 = new class_3414(class_2960.method_60655("minecraft", "entity.villager.celebrate"));
}
