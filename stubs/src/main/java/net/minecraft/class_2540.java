// Stand-in for net.minecraft.class_2540 (PacketByteBuf): a netty buffer view with the game's extra writers/readers
// (var-int-prefixed UTF-8 strings, UUIDs as two longs, chaining primitive writes).
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class class_2540 extends io.netty.buffer.DuplicatedByteBuf {
    public class_2540(ByteBuf buffer) {
        super(buffer);
    }

    public UUID method_10790() {
        long most = readLong();
        return new UUID(most, readLong());
    }

    public class_2540 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    /**
     * No length limit here, while PacketByteBuf.writeString rejects strings over 32767 characters
     * with an EncoderException.
     */
    public class_2540 method_10814(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /**
     * Any length that fits the buffer is read, while PacketByteBuf.readString caps it at 32767
     * characters and throws DecoderException.
     */
    public String method_19772() {
        int length = readVarInt();
        if (length < 0 || length > readableBytes()) {
            throw new IllegalArgumentException("Bad string length " + length + " with " + readableBytes() + " bytes left");
        }
        String text = toString(readerIndex(), length, StandardCharsets.UTF_8);
        skipBytes(length);
        return text;
    }

    public class_2540 method_52940(double value) {
        writeDouble(value);
        return this;
    }

    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }

    public class_2540 method_52974(long value) {
        writeLong(value);
        return this;
    }

    /** Writes every readable byte of the source. */
    public class_2540 method_52975(ByteBuf source) {
        writeBytes(source);
        return this;
    }

    /** Writes the next length readable bytes of the source. */
    public class_2540 method_52976(ByteBuf source, int length) {
        writeBytes(source, length);
        return this;
    }

    public class_2540 method_53002(int value) {
        writeInt(value);
        return this;
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }
}
