// Stand-in for net.minecraft.class_8021 (Widget): something with a position that can be moved.
package net.minecraft;

public interface class_8021 {
    void setX(int x);

    void setY(int y);

    default void method_48229(int x, int y) {
        this.setX(x);
        this.setY(y);
    }
}
