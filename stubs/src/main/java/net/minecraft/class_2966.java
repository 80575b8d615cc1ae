// Stand-in for Minecraft's Bootstrap (class_2966): remembers whether the game was bootstrapped.
package net.minecraft;

import java.util.function.Supplier;

public class class_2966 {
    private static volatile boolean initialized;

    /** Bootstraps the game (the server and client stand-ins call this when they are created). */
    public static void method_0() { initialized = true; }

    public static boolean isInitialized() { return initialized; }

    /** Throws when the game was not bootstrapped yet. */
    public static void method_36235(Supplier<String> callerName) {
        if (!initialized) throw new IllegalArgumentException("Not bootstrapped (called from " + callerName.get() + ")");
    }
}
