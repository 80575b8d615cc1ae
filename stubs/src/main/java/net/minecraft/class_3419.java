// Stand-in for net.minecraft.class_3419 (sound category).
package net.minecraft;

public enum class_3419 {
    field_15254("neutral");

    private final String categoryName;

    class_3419(String categoryName) {
        this.categoryName = categoryName;
    }

    /** Stand-in helper: the category name. */
    public String categoryName() { return categoryName; }
}
