// Stand-in for net.minecraft.class_2507 (NBT binary I/O): writes and reads compounds as typed binary records.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class class_2507 {
    public static class_2487 method_10627(DataInput in) throws IOException {
        if (in.readByte() != 10 || !(read(in, (byte) 10) instanceof class_2487 compound)) {
            throw new IOException("Root tag must be a compound");
        }
        return compound;
    }

    /**
     * Writes no root name after the type byte, unlike Minecraft's NbtIo, which writes an empty
     * name there.
     */
    public static void method_10628(class_2487 compound, DataOutput out) throws IOException {
        out.writeByte(10);
        write(compound, out);
    }

    private static void write(class_2520 tag, DataOutput out) throws IOException {
        switch (tag.typeId()) {
            case 1 -> out.writeByte(((class_2514) tag).value().byteValue());
            case 2 -> out.writeShort(((class_2514) tag).value().shortValue());
            case 3 -> out.writeInt(((class_2514) tag).value().intValue());
            case 4 -> out.writeLong(((class_2514) tag).value().longValue());
            case 5 -> out.writeFloat(((class_2514) tag).value().floatValue());
            case 6 -> out.writeDouble(((class_2514) tag).value().doubleValue());
            // Strings get an int byte count and plain UTF-8, not DataOutput.writeUTF with its
            // short length as in NBT.
            case 8 -> {
                byte[] bytes = tag.method_10714().getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            // Each element gets its own type byte after the count, where NBT writes one element
            // type, then the count.
            case 9 -> {
                class_2499 list = (class_2499) tag;
                out.writeInt(list.size());
                for (class_2520 element : list) {
                    out.writeByte(element.typeId());
                    write(element, out);
                }
            }
            case 10 -> {
                class_2487 compound = (class_2487) tag;
                for (String key : compound.method_10541()) {
                    class_2520 value = compound.method_10580(key);
                    out.writeByte(value.typeId());
                    out.writeUTF(key);
                    write(value, out);
                }
                out.writeByte(0);
            }
            // Byte, int and long array tags (7, 11, 12) throw here.
            default -> throw new IOException("Unknown tag type " + tag.typeId());
        }
    }

    private static class_2520 read(DataInput in, byte type) throws IOException {
        switch (type) {
            case 1: return class_2514.of(in.readByte());
            case 2: return class_2514.of(in.readShort());
            case 3: return class_2514.of(in.readInt());
            case 4: return class_2514.of(in.readLong());
            case 5: return class_2514.of(in.readFloat());
            case 6: return class_2514.of(in.readDouble());
            case 8: {
                int length = in.readInt();
                if (length < 0) {
                    throw new IOException("Negative string length");
                }
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                return class_2519.method_23256(new String(bytes, StandardCharsets.UTF_8));
            }
            case 9: {
                class_2499 list = new class_2499();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(read(in, in.readByte()));
                }
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                for (byte next = in.readByte(); next != 0; next = in.readByte()) {
                    String key = in.readUTF();
                    compound.method_10566(key, read(in, next));
                }
                return compound;
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
