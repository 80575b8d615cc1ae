// Stand-in for net.minecraft.class_2514 (numeric NBT tag): one concrete kind per Java number type.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    public abstract int method_10701();

    /** Stand-in helper: the boxed value (Byte, Short, Integer, Long, Float or Double). */
    public abstract Number value();

    /** Stand-in helper: a numeric tag whose type follows the number's class. */
    public static class_2514 of(Number value) {
        return new Num(value);
    }

    private static final class Num extends class_2514 {
        private final Number value;
        private final byte type;

        Num(Number value) {
            this.value = value;
            this.type = (byte) (value instanceof Byte ? 1 : value instanceof Short ? 2 : value instanceof Integer ? 3
                    : value instanceof Long ? 4 : value instanceof Float ? 5 : 6);
            if (type == 6 && !(value instanceof Double)) {
                throw new IllegalArgumentException("Unsupported number type " + value.getClass());
            }
        }

        @Override public int method_10701() { return value.intValue(); }
        @Override public Number value() { return value; }
        @Override public byte typeId() { return type; }
        @Override public class_2520 method_10707() { return this; }
        @Override public boolean equals(Object o) { return o instanceof Num n && n.type == type && n.value.equals(value); }
        @Override public int hashCode() { return value.hashCode() * 31 + type; }
        @Override public String toString() { return value + (type == 1 ? "b" : type == 2 ? "s" : type == 4 ? "L" : type == 5 ? "f" : type == 6 ? "d" : ""); }
    }
}
