// Stand-in for Minecraft's DataFixTypes (class_4284): the kind of data a saved file holds, for upgrading old saves.
package net.minecraft;

public enum class_4284 {
    /** Saved data (world/data/*.dat). */
    field_45077;
}
