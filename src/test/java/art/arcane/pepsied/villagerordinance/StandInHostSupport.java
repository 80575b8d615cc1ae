package art.arcane.pepsied.villagerordinance;

import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigFiles;
import art.arcane.pepsied.villagerordinance.platform.PlatformServices;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.impl.ExampleHost;

/**
 * Starts the stand-in host for a test with default config, and edits the config files the way a
 * player would, so each test begins from the same state.
 */
public final class StandInHostSupport {
    /**
     * The vo.testRunDir property moves where every host's run directory goes.
     */
    private static final Path RUN_DIR = Path.of(System.getProperty("vo.testRunDir", "target/test-run"));
    private static final AtomicInteger RUNS = new AtomicInteger();
    private static ExampleHost current;

    private StandInHostSupport() {
    }

    /** Stops the previous test's host, writes default config files, drops saved condition profiles and starts a fresh server and client. */
    public static synchronized ExampleHost startHost() {
        // Stopping first keeps at most one host running, which the shared current field tracks.
        stopHost();
        ExampleHost.loadMod(RUN_DIR);
        resetConfig();
        // A new numbered directory per start, so nothing from an earlier test's host carries over;
        // restart reuses a directory instead.
        current = new ExampleHost(RUN_DIR.resolve("host-" + RUNS.incrementAndGet()));
        return current;
    }

    /** A second server on the same run directory, as after a restart. */
    public static synchronized ExampleHost restart(ExampleHost host) {
        host.stop();
        // Same runDir as the stopped host, unlike the fresh directory startHost makes.
        current = new ExampleHost(host.runDir);
        return current;
    }

    public static synchronized void stopHost() {
        if (current != null) {
            current.stop();
            current = null;
        }
    }

    public static void resetConfig() {
        try {
            Files.deleteIfExists(serverConfigPath());
            Files.deleteIfExists(clientConfigPath());
            // Saved condition profiles sit beside the client config file.
            Files.deleteIfExists(clientConfigPath().resolveSibling("villager_ordinance-conditions.json"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        VillagerOrdinanceConfigFiles.loadServerConfig();
        VillagerOrdinanceConfigFiles.loadClientConfig();
    }

    /** Sets {@code section.key = value} in the server config file and reloads it. */
    public static void setServerConfig(String keyPath, String value) {
        edit(serverConfigPath(), keyPath, value);
        VillagerOrdinanceConfigFiles.loadServerConfig();
    }

    public static void setClientConfig(String keyPath, String value) {
        edit(clientConfigPath(), keyPath, value);
        VillagerOrdinanceConfigFiles.loadClientConfig();
    }

    public static Path serverConfigPath() {
        return PlatformServices.platformBridge().configDirectory().resolve("villager_ordinance-server.toml");
    }

    public static Path clientConfigPath() {
        return PlatformServices.platformBridge().configDirectory().resolve("villager_ordinance-client.toml");
    }

    private static void edit(Path file, String keyPath, String value) {
        try {
            String text = Files.readString(file);
            // The last dotted part, e.g. "a.b.c" gives "c".
            String key = keyPath.substring(keyPath.lastIndexOf('.') + 1);
            // Expects a "# Key: section.key" line directly above "key = value"; only the first
            // match changes, and its whole value is replaced.
            Matcher matcher = Pattern.compile("(# Key: " + Pattern.quote(keyPath) + "\\R\\s*" + Pattern.quote(key) + " = )[^\\r\\n]*").matcher(text);
            if (!matcher.find()) {
                throw new IllegalArgumentException("No config key " + keyPath + " in " + file);
            }
            // quoteReplacement makes '$' and '\' in the value literal.
            Files.writeString(file, matcher.replaceFirst(Matcher.quoteReplacement(matcher.group(1) + value)));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
