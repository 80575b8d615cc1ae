// Stand-in for Mod Menu's ModMenuApi: a mod's entry point that offers a config screen factory.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** By default a mod offers no config screen: the factory yields none. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
