// Stand-in for net.minecraft.class_7157 (command registry access): a registry lookup; `new class_7157() { }` makes one.
package net.minecraft;

public interface class_7157 extends class_7225.class_7874 {
}
