package art.arcane.pepsied.villagerordinance.fabric;

import art.arcane.pepsied.villagerordinance.platform.PlatformBridge;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Fabric's side of the platform bridge: common code asks it for the loader's config directory, so
 * config files land where the loader keeps every mod's settings.
 */
public final class FabricPlatformBridge implements PlatformBridge {
    @Override
    public String loaderName() {
        return "Fabric";
    }

    @Override
    public Path configDirectory() {
        // Config file names such as villager_ordinance-server.toml are resolved against this
        // directory.
        return FabricLoader.getInstance().getConfigDir();
    }
}
