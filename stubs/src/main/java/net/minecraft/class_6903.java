// Stand-in for net.minecraft.class_6903 (registry ops): delegating ops that also carry a registry lookup.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final class_7225.class_7874 lookup;

    public class_6903(DynamicOps<T> delegate, class_7225.class_7874 lookup) {
        this.delegate = delegate;
        this.lookup = lookup;
    }

    /** Stand-in helper: the registry lookup these ops carry. */
    public class_7225.class_7874 lookup() { return lookup; }

    @Override public T fromJava(Object plain) { return delegate.fromJava(plain); }
    @Override public Object toJava(T value) { return delegate.toJava(value); }
}
