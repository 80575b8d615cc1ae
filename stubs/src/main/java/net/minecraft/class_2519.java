// Stand-in for net.minecraft.class_2519 (NBT string tag).
package net.minecraft;

public class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = java.util.Objects.requireNonNull(value, "value");
    }

    /** Quotes and escapes a string the way SNBT (and JSON) writes it. */
    public static String method_10706(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"', '\\' -> out.append('\\').append(c);
                case '\n' -> out.append("\\n");
                case '\t' -> out.append("\\t");
                case '\r' -> out.append("\\r");
                default -> out.append(c);
            }
        }
        return out.append('"').toString();
    }

    @Override public String method_10714() { return value; }

    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    @Override public class_2520 method_10707() { return this; }
    @Override public byte typeId() { return 8; }
    @Override public boolean equals(Object o) { return o instanceof class_2519 s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return method_10706(value); }
}
