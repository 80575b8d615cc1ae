// Stand-in for Fabric Loader's FabricLoader: the game and config directories (settable by the host) and the mapping resolver.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final MappingResolver mappingResolver = new MappingResolver();
    private Path gameDir = Path.of("run");
    private Path configDir = gameDir.resolve("config");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Host hook, before entrypoints run: game directory, config directory becomes gameDir/config. */
    public static void setGameDir(Path gameDir) {
        INSTANCE.gameDir = gameDir;
        INSTANCE.configDir = gameDir.resolve("config");
    }

    /** Host/test hook: a config directory somewhere else than gameDir/config. */
    public static void setConfigDir(Path configDir) {
        INSTANCE.configDir = configDir;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Created on first use, as the loader does. */
    public Path getConfigDir() {
        try {
            return Files.createDirectories(configDir);
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot create config directory " + configDir, exception);
        }
    }

    public MappingResolver getMappingResolver() {
        return mappingResolver;
    }
}
