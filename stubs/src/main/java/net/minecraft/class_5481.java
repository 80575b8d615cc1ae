// Stand-in for net.minecraft.class_5481 (ordered text): one line of display text, ready for the text renderer.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** Stand-in helper: the plain string of this line. */
    String getString();
}
