// Stand-in for Minecraft's Difficulty (class_1267); field_5807 is hard.
package net.minecraft;

public enum class_1267 {
    PEACEFUL, EASY, NORMAL, field_5807;
}
