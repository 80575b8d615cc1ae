// Stand-in for Minecraft's EntityView-like collision view (class_1941).
package net.minecraft;

public interface class_1941 {
    /** True when no other entity overlaps the entity's box. */
    boolean method_17892(class_1297 entity);
}
