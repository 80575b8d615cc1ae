// Stand-in for Mod Menu's ConfigScreenFactory: builds a mod's config screen on top of the parent screen.
package com.terraformersmc.modmenu.api;

public interface ConfigScreenFactory<S extends net.minecraft.class_437> {
    S create(net.minecraft.class_437 parent);
}
