// Stand-in for net.minecraft.class_3414 (sound event): a sound id.
package net.minecraft;

public record class_3414(class_2960 id) {
}
