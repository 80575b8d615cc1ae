// Stand-in for Minecraft's GlobalPos (class_4208): a block position in a given dimension.
package net.minecraft;

public record class_4208(class_5321<class_1937> comp_2207, class_2338 comp_2208) {
    /** Stand-in helper, like the game's GlobalPos.create. */
    public static class_4208 of(class_5321<class_1937> dimension, class_2338 pos) {
        return new class_4208(dimension, pos);
    }
}
