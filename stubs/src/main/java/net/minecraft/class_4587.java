// Stand-in for net.minecraft.class_4587 (MatrixStack): a stack of 4x4 pose matrices; class_332 applies the top one when painting.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    /**
     * Pose only: Minecraft's entries also keep a normal matrix.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        this.stack.push(new Matrix4f());
    }

    public void method_22903() {
        this.stack.push(new Matrix4f(this.stack.peek()));
    }

    public void method_22909() {
        if (this.stack.size() == 1) {
            throw new IllegalStateException("Matrix stack popped more often than pushed");
        }
        this.stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        this.stack.peek().translate((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        this.stack.peek().translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        this.stack.peek().scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) {
        this.stack.peek().rotate(rotation);
    }

    /** The current (top) pose matrix, live. */
    public Matrix4f matrix() {
        return this.stack.peek();
    }

    /** Number of pushes not yet popped. */
    public int depth() {
        return this.stack.size() - 1;
    }
}
