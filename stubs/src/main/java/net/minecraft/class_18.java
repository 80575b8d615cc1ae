// Stand-in for Minecraft's PersistentState (class_18): saved data with a dirty flag; class_8645 says how to create and load it.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public class_18() { }

    /** Writes the state into the compound and returns it. */
    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    public void method_78(boolean dirty) { this.dirty = dirty; }
    public void method_80() { method_78(true); }
    public boolean isDirty() { return dirty; }

    /** How to make a fresh state, how to read one from its saved compound, and its data-fix type. */
    public static record class_8645<T extends class_18>(Supplier<T> constructor, BiFunction<class_2487, class_7225.class_7874, T> deserializer, class_4284 dataFixType) {
    }
}
