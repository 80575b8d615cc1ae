// Stand-in for net.minecraft.class_8110 (damage type): a damage type's message id.
package net.minecraft;

public record class_8110(String msgId) {
}
