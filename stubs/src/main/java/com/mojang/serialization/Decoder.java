// Stand-in for com.mojang.serialization.Decoder: reads the ops' format into plain Java data, then into a value.
package com.mojang.serialization;

public interface Decoder<A> {
    /** Stand-in helper: builds the value from plain Java data (see DynamicOps); throws when it does not fit. A decoder overrides this or parse. */
    default A decodePlain(Object plain) {
        return parse(DynamicOps.JAVA, plain).getOrThrow();
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            A value = decodePlain(ops.toJava(input));
            return value == null ? DataResult.error(() -> "Nothing decoded from " + input) : DataResult.success(value);
        } catch (RuntimeException exception) {
            return DataResult.error(() -> "Cannot decode " + input + ": " + exception);
        }
    }
}
