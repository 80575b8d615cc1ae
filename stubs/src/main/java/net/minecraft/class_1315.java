// Stand-in for Minecraft's EntityData (class_1315): extra data passed through a mob's spawn initialization.
package net.minecraft;

public interface class_1315 {
}
