// Stand-in for Minecraft's HitResult (class_239): what the crosshair points at; class_240 is its kind.
package net.minecraft;

public abstract class class_239 {
    /** Kinds of hit: nothing, a block, or an entity (field_1331). */
    public static enum class_240 {
        MISS, BLOCK, field_1331;
    }
}
