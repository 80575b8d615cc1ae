// Stand-in for net.minecraft.class_124 (formatting): a text colour by name and RGB value.
package net.minecraft;

/**
 * Only white, unlike Minecraft's full set.
 */
public enum class_124 {
    field_1068("white", 0xFFFFFF);

    private final String colorName;
    private final int rgb;

    class_124(String colorName, int rgb) {
        this.colorName = colorName;
        this.rgb = rgb;
    }

    /** Stand-in helper: the colour name used in text JSON. */
    public String colorName() { return colorName; }

    /** Stand-in helper: 0xRRGGBB. */
    public int rgb() { return rgb; }
}
