// Stand-in for Fabric Loader's ModInitializer: the common/server entrypoint the host calls once at start.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
