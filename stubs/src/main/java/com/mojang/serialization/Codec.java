// Stand-in for com.mojang.serialization.Codec: an encoder and decoder over plain Java data.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    /** Stand-in helper: a codec from its two plain-data conversions. */
    static <A> Codec<A> of(Function<? super A, Object> encode, Function<Object, ? extends A> decode) {
        return new Codec<>() {
            @Override public Object encodePlain(A value) { return encode.apply(value); }
            @Override public A decodePlain(Object plain) { return decode.apply(plain); }
        };
    }
}
