// Stand-in for Minecraft's Random (class_5819): random numbers backed by java.util.Random.
package net.minecraft;

import java.util.Random;

/**
 * Only three of the game's many Random methods exist here.
 */
public interface class_5819 {
    int method_43048(int bound);
    double method_43058();
    float nextFloat();

    static class_5819 create(long seed) {
        Random random = new Random(seed);
        return new class_5819() {
            @Override public int method_43048(int bound) { return random.nextInt(bound); }
            @Override public double method_43058() { return random.nextDouble(); }
            @Override public float nextFloat() { return random.nextFloat(); }
        };
    }
}
