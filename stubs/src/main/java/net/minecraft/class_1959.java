// Stand-in for net.minecraft.class_1959 (biome): a biome; worlds hand it out as a class_6880.class_6883 entry whose
// key names it (e.g. minecraft:plains), from which class_3854.method_16930 picks the villager type.
package net.minecraft;

public class class_1959 {
    public class_1959() { }
}
