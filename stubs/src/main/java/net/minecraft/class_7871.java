// Stand-in for net.minecraft.class_7871 (registry entry lookup): finds an entry by key.
package net.minecraft;

public interface class_7871<T> {
    java.util.Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);
}
