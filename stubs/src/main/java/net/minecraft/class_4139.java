// Stand-in for Minecraft's VillageGossipType (class_4139): the kinds of gossip a villager keeps, each with a key, a weight and a cap.
package net.minecraft;

public enum class_4139 {
    /** Minor positive (e.g. from a cure). */
    field_18426("minor_positive", 1, 25),
    /** Major positive (e.g. from a cure). */
    field_18427("major_positive", 5, 20),
    MINOR_NEGATIVE("minor_negative", -1, 200),
    MAJOR_NEGATIVE("major_negative", -5, 100),
    /**
     * Minecraft's gossip types also carry decay and share-decrement values, absent here.
     */
    TRADING("trading", 1, 25);

    private final String key;
    /** Weight applied to the raw value when summing reputation. */
    public int field_18431;
    /** Stand-in helper: largest raw value a gossip of this kind may reach. */
    public final int maxValue;

    class_4139(String key, int weight, int maxValue) {
        this.key = key;
        this.field_18431 = weight;
        this.maxValue = maxValue;
    }

    public String method_15434() { return key; }

    /** Stand-in helper: the type with the given key, or null. */
    public static class_4139 byKey(String key) {
        for (class_4139 type : values()) if (type.key.equals(key)) return type;
        return null;
    }
}
