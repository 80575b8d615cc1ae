// Stand-in for net.minecraft.class_5348 (string visitable): anything that yields display text.
package net.minecraft;

public interface class_5348 {
    /** The plain display string. */
    String getString();
}
