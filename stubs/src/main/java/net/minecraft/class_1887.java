// Stand-in for net.minecraft.class_1887 (enchantment): a display name and a max level; registered in class_7923.ENCHANTMENTS.
package net.minecraft;

public record class_1887(class_2561 description, int maxLevel) {
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    /** The max level. */
    public int method_8183() { return maxLevel; }

    /** Full name: the description, plus the level unless both level and max level are 1. */
    public static class_2561 method_8179(class_6880<class_1887> enchantment, int level) {
        // No curse red or gray colouring here, unlike Minecraft.
        class_5250 name = enchantment.comp_349().description().method_27661();
        if (level != 1 || enchantment.comp_349().maxLevel() != 1) {
            name.method_27693(" ").method_10852(class_2561.method_43471("enchantment.level." + level)
                    .withFallback(level >= 1 && level <= ROMAN.length ? ROMAN[level - 1] : Integer.toString(level)));
        }
        return name;
    }
}
