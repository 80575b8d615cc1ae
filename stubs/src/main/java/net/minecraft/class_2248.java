// Stand-in for net.minecraft.class_2248 (block): a block with an id and one default state.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
    private final class_2960 id;
    private final class_2680 state = new class_2680(this);

    /** Stand-in helper: a block with the id. */
    public class_2248(class_2960 id) {
        this.id = id;
    }

    /** Stand-in helper: the block id. */
    public class_2960 id() { return id; }

    /** Stand-in helper: the default state. */
    public class_2680 state() { return state; }

    /** The item with the same id, or air. */
    @Override public class_1792 asItem() {
        class_1792 item = class_7923.field_41178.method_10223(id);
        return item == null ? class_1802.AIR : item;
    }

    @Override public String toString() { return id.toString(); }
}
