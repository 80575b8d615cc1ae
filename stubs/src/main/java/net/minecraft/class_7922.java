// Stand-in for net.minecraft.class_7922 (defaulted registry): a registry with a default value for unknown ids.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
