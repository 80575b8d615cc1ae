// Stand-in for Fabric Loader's ClientModInitializer: the client entrypoint the host calls once the client exists.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
