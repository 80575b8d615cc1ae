// Stand-in for net.minecraft.class_8710 (CustomPayload): a payload that names its type id; codec() joins an encoder and a decoder.
package net.minecraft;

public interface class_8710 {
    class_8710.class_9154<? extends class_8710> method_56479();

    static <B extends io.netty.buffer.ByteBuf, T extends class_8710> class_9139<B, T> method_56484(class_9143<B, T> encoder, class_9141<B, T> decoder) {
        return new class_9139<B, T>() {
            @Override
            public void encode(T value, B buffer) {
                encoder.encode(value, buffer);
            }

            @Override
            public T decode(B buffer) {
                return decoder.decode(buffer);
            }
        };
    }

    /** Payload type id: wraps the identifier the payload travels under. */
    public static record class_9154<T extends class_8710>(class_2960 id) {
    }

    /** A payload type registered with its codec. */
    public static record class_9155<B extends class_2540, T extends class_8710>(class_9154<T> id, class_9139<B, T> codec) {
    }
}
