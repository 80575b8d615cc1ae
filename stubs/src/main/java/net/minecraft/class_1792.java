// Stand-in for net.minecraft.class_1792 (item): an item type with a max stack size and durability; its id comes
// from the item registry (class_7923.field_41178).
package net.minecraft;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final int maxDamage;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.maxDamage = settings.maxDamage;
    }

    /** Name: translation of item.<namespace>.<path>, falling back to the path in title case. */
    public class_2561 method_7864(class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(this);
        if (id == null) {
            return class_2561.method_43470(getClass().getSimpleName());
        }
        // Minecraft's item name has no fallback text; the title-case fallback exists only in this
        // stub.
        return class_2561.method_43471("item." + id.method_12836() + "." + id.method_12832().replace('/', '.'))
                .withFallback(titleCase(id.method_12832()));
    }

    /** Use on a block: items without their own action pass. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    @Override public class_1792 asItem() { return this; }

    /** Stand-in helper: max stack size. */
    public int maxCount() { return maxCount; }

    /** Stand-in helper: durability, 0 when the item does not take damage. */
    public int maxDamage() { return maxDamage; }

    /** Stand-in helper: "golden_apple" -> "Golden Apple". */
    public static String titleCase(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (!word.isEmpty()) {
                out.append(out.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return out.toString();
    }

    @Override public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? super.toString() : id.toString();
    }

    /** Item settings. */
    public static class class_1793 {
        private int maxCount = 64;
        private int maxDamage;

        public class_1793() { }

        public class_1793 method_7889(int count) {
            this.maxCount = count;
            return this;
        }

        /** Stand-in helper: durability (also makes the stack size 1). */
        public class_1793 maxDamage(int damage) {
            this.maxDamage = damage;
            this.maxCount = 1;
            return this;
        }
    }
}
