// Stand-in for net.minecraft.class_811 (item display context): where an item is being drawn (GUI, hands, ground, frame...).
package net.minecraft;

public enum class_811 {
    field_4317, field_4318, field_4319, field_4320, field_4321, field_4322, field_4323;
}
