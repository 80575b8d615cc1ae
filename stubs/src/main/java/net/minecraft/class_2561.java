// Stand-in for net.minecraft.class_2561 (text): literal and translatable texts; class_5250 is the implementation.
package net.minecraft;

public interface class_2561 extends com.mojang.brigadier.Message, class_5348 {
    /**
     * The copy is a plain literal of the string, losing style and translation, unlike the game's
     * copy.
     */
    default class_5250 method_27661() {
        return class_5250.literal(getString());
    }

    /** One ordered line holding this text's string. */
    class_5481 method_30937();

    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    static class_5250 method_43470(String text) {
        return class_5250.literal(text);
    }

    static class_5250 method_43471(String key) {
        return class_5250.translatable(key);
    }

    static class_5250 method_43473() {
        return class_5250.literal("");
    }
}
