// Stand-in for com.mojang.serialization.Encoder: turns a value into a plain Java value, then into the ops' format.
package com.mojang.serialization;

public interface Encoder<A> {
    /** Stand-in helper: the value as plain Java data (see DynamicOps). An encoder overrides this or encodeStart. */
    default Object encodePlain(A value) {
        return encodeStart(DynamicOps.JAVA, value).getOrThrow();
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJava(encodePlain(value)));
        } catch (RuntimeException exception) {
            return DataResult.error(() -> "Cannot encode " + value + ": " + exception.getMessage());
        }
    }
}
