/*
 * Pairs the client and server configs, and its constructor makes sure neither half is ever null or
 * unsanitized. The gameplay view is derived from the server half on demand and is not stored.
 */
package art.arcane.pepsied.villagerordinance.config;

public record VillagerOrdinanceConfigModel(
        ClientConfigModel client,
        ServerConfigModel server
) {
    public VillagerOrdinanceConfigModel {
        // A null half falls back to its defaults, while a non-null half is replaced by its
        // sanitized form.
        client = client == null ? ClientConfigModel.defaults() : client.sanitized();
        server = server == null ? ServerConfigModel.defaults() : server.sanitized();
    }

    public static VillagerOrdinanceConfigModel defaults() {
        return new VillagerOrdinanceConfigModel(ClientConfigModel.defaults(), ServerConfigModel.defaults());
    }

    /**
     * Builds a new GameplayConfigModel on every call.
     */
    public GameplayConfigModel gameplay() {
        return GameplayConfigModel.fromServer(server);
    }

    /**
     * Returns a new pair rather than changing this one. The constructor sanitizes the new client
     * again, and null here means defaults.
     */
    public VillagerOrdinanceConfigModel withClient(ClientConfigModel client) {
        return new VillagerOrdinanceConfigModel(client, server);
    }

    public VillagerOrdinanceConfigModel withServer(ServerConfigModel server) {
        return new VillagerOrdinanceConfigModel(client, server);
    }
}
