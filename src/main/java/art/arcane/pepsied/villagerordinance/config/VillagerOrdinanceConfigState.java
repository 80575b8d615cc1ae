package art.arcane.pepsied.villagerordinance.config;

import java.util.Objects;

/**
 * Holds the process-wide current config in a single volatile field. Reads take the latest snapshot
 * without locking. Installs are synchronized so that a client install and a server install running
 * at the same time cannot overwrite each other's half.
 */
public final class VillagerOrdinanceConfigState {
    private static volatile VillagerOrdinanceConfigModel currentConfig = VillagerOrdinanceConfigModel.defaults();

    private VillagerOrdinanceConfigState() {
    }

    public static VillagerOrdinanceConfigModel current() {
        return currentConfig;
    }

    public static ClientConfigModel client() {
        // Calls current() separately from server(), so an install between the two calls can give
        // halves from different snapshots. Read current() once when both halves must match.
        return current().client();
    }

    public static ServerConfigModel server() {
        return current().server();
    }

    public static GameplayConfigModel gameplay() {
        // Rebuilds the gameplay rules from the current server config on each call.
        return current().gameplay();
    }

    public static synchronized void installClientConfig(ClientConfigModel clientConfig) {
        // The read, rebuild and write steps happen under the class lock, which keeps the server
        // half that was installed before. A null argument throws before the state changes.
        currentConfig = currentConfig.withClient(Objects.requireNonNull(clientConfig, "clientConfig"));
    }

    public static synchronized void installServerConfig(ServerConfigModel serverConfig) {
        currentConfig = currentConfig.withServer(Objects.requireNonNull(serverConfig, "serverConfig"));
    }
}
