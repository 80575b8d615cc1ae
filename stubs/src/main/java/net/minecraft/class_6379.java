// Stand-in for net.minecraft.class_6379 (Selectable): marks widgets that can be selected (focused) on a screen.
package net.minecraft;

public interface class_6379 {
}
