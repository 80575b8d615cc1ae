// Stand-in for net.minecraft.class_2520 (NBT element): common interface of the stand-in tags.
package net.minecraft;

public interface class_2520 {
    /** Deep copy. */
    class_2520 method_10707();

    /** Text form: the value for string tags, SNBT for the others. */
    default String method_10714() {
        return toString();
    }

    /** Stand-in helper: tag type id (1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound). */
    byte typeId();
}
