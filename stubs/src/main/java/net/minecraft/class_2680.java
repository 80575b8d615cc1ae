// Stand-in for net.minecraft.class_2680 (block state): a block's state (the stand-in keeps no properties).
package net.minecraft;

public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 block) {
        super(block);
    }

    @Override public String toString() { return "Block{" + block() + "}"; }
}
