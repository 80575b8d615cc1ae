// Stand-in for com.mojang.serialization.Dynamic: a value together with the ops that read it.
package com.mojang.serialization;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value;
    }

    public DynamicOps<T> getOps() { return ops; }

    public T getValue() { return value; }

    /** Stand-in helper: the value as plain Java data. */
    public Object toJava() { return ops.toJava(value); }
}
