// Stand-in for Minecraft's Path (class_11): a straight path to a target block, its length, and whether it reaches the target.
package net.minecraft;

public class class_11 {
    public final class_2338 target;
    public final double length;
    private final boolean reaches;

    public class_11(class_2338 target, double length, boolean reaches) {
        this.target = target;
        this.length = length;
        this.reaches = reaches;
    }

    public boolean method_21655() { return reaches; }
}
