// Stand-in for net.minecraft.class_2400 (simple particle type): a particle with only an id.
package net.minecraft;

public class class_2400 implements class_2394 {
    private final class_2960 id;

    /** Stand-in helper. */
    public class_2400(class_2960 id) {
        this.id = id;
    }

    @Override public class_2960 id() { return id; }
    @Override public String toString() { return id.toString(); }
}
