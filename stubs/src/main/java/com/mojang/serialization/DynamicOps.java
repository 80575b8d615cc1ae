// Stand-in for com.mojang.serialization.DynamicOps: converts between a data format T and plain Java values
// (Map<String, Object>, List<Object>, String, Number, Boolean), which the stand-in codecs read and write.
package com.mojang.serialization;

public interface DynamicOps<T> {
    /** Stand-in helper: ops whose format is the plain Java data itself. */
    DynamicOps<Object> JAVA = new DynamicOps<>() {
        @Override public Object fromJava(Object plain) { return plain; }
        @Override public Object toJava(Object value) { return value; }
    };

    /** Stand-in helper: builds a T from a plain Java value. */
    T fromJava(Object plain);

    /** Stand-in helper: reads a T into a plain Java value. */
    Object toJava(T value);
}
