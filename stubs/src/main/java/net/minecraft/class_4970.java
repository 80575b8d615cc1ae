// Stand-in for net.minecraft.class_4970 (abstract block) and its block-state base class.
package net.minecraft;

public abstract class class_4970 {
    /** Block state base: a state of one block. */
    public static abstract class class_4971 {
        private final class_2248 block;

        protected class_4971(class_2248 block) {
            this.block = block;
        }

        /** Stand-in helper: the block of this state. */
        public class_2248 block() { return block; }

        public boolean method_27852(class_2248 other) { return block == other; }
    }
}
