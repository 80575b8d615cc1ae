// Stand-in for net.minecraft.class_5455 (dynamic registry manager): a lookup over the global stand-in registries.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    /** Stand-in helper: the one registry manager, for worlds and the server to hand out. */
    class_6890 STAND_IN = new class_6890() { };

    public static interface class_6890 extends class_5455 {
    }
}
