/*
 * Loads, migrates, sanitizes, rewrites and hot-reloads the client and server TOML config files,
 * and hands each resulting model to VillagerOrdinanceConfigState. A load reads the file into a
 * flat map of section-qualified keys and copies legacy keys onto current ones. readConfig then
 * applies each schema entry over the defaults, and the sanitized model is rendered back and
 * written whenever the text differs. Hot reload checks at most once per poll interval per side and
 * compares a file stamp (existence, modified time, size) to decide whether to reload. The public
 * entry points are synchronized on the class, and the private loaders they call are the only other
 * writers of the shared stamps and poll deadlines.
 */
package art.arcane.pepsied.villagerordinance.config;

import art.arcane.pepsied.villagerordinance.VillagerOrdinance;
import art.arcane.pepsied.villagerordinance.platform.PlatformServices;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Static-only holder: the private constructor prevents instances, and its only mutable state is
 * the two stamps and two poll deadlines below.
 */
public final class VillagerOrdinanceConfigFiles {
    private static final String CLIENT_FILE_NAME = "villager_ordinance-client.toml";
    private static final String SERVER_FILE_NAME = "villager_ordinance-server.toml";
    /**
     * One second in nanoseconds; the minimum gap between two stamp checks on the same side.
     */
    private static final long HOT_RELOAD_POLL_INTERVAL_NANOS = 1_000_000_000L;

    /**
     * Client migration copies the legacy enchantment search radius into this key when the file has
     * only the old name.
     */
    private static final String LOCATE_DISTANCE_KEY = "locate.locate_distance";
    private static final String LEGACY_ENCHANTMENT_SEARCH_RADIUS_KEY = "locate.enchantment_search_radius";

    /**
     * These current keys are compared against the key being applied in
     * preserveServerExtendedSettings, which decides which field may take the newly read value.
     */
    private static final String ZOMBIE_VILLAGER_SPAWN_CHANCE_KEY = "zombie_spawns.zombie_villager_spawn_chance";
    private static final String ZOMBIE_VILLAGER_SPAWNER_SPAWNS_ENABLED_KEY = "zombie_spawns.zombie_villager_spawner_spawns_enabled";

    private static final String VILLAGERS_IMMUNE_TO_BERRY_BUSHES_KEY = "villager_actions.villagers_immune_to_berry_bushes";
    private static final String EMPTY_INVENTORY_BUTTON_ENABLED_KEY = "villager_actions.empty_inventory_button_enabled";
    private static final String VILLAGER_PICKUP_ENABLED_KEY = "villager_actions.villager_pickup_enabled";
    private static final String SHIFT_CLICK_VILLAGER_ACTION_KEY = "villager_actions.shift_click_villager_action";
    private static final String EXHAUSTED_WANDERING_TRADERS_SETTLE_KEY = "villager_actions.exhausted_wandering_traders_settle";
    private static final String TRADE_LOCATE_REQUESTS_ENABLED_KEY = "villager_actions.trade_locate_requests_enabled";
    private static final String TRADE_BROWSER_ENABLED_KEY = "trade_browser.enabled";
    private static final String TRADE_BROWSER_MAX_RANGE_BLOCKS_KEY = "trade_browser.trade_browser_max_range_blocks";
    private static final String LONG_RANGE_TRADING_DISABLED_KEY = "trade_browser.long_range_trading_disabled";
    private static final String LONG_RANGE_TRADING_PATHFIND_ENABLED_KEY = "trade_browser.long_range_trading_pathfind_enabled";
    private static final String LONG_RANGE_TRADING_STUCK_FALLBACK_ENABLED_KEY = "trade_browser.long_range_trading_stuck_fallback_enabled";

    private static final String PERIODIC_REROLLS_ENABLED_KEY = "periodic_rerolls.enabled";
    private static final String PERIODIC_REROLL_INTERVAL_TICKS_KEY = "periodic_rerolls.interval_ticks";
    private static final String ALLOW_PERIODIC_REROLLS_AFTER_TRADING_KEY = "periodic_rerolls.allow_after_trading";
    /**
     * Legacy "disabled" flags are inverted into the matching "enabled" key during migration, so
     * disabled = true becomes enabled = false.
     */
    private static final String LEGACY_PERIODIC_REROLLS_DISABLED_KEY = "periodic_rerolls.disabled";

    private static final String ZOMBIE_SIEGES_ENABLED_KEY = "zombie_sieges.enabled";
    private static final String ZOMBIE_SIEGE_NIGHT_CHANCE_PERCENT_KEY = "zombie_sieges.siege_night_chance_percent";
    private static final String LEGACY_ZOMBIE_SIEGES_DISABLED_KEY = "zombie_sieges.disabled";

    private static final String IRON_GOLEM_SPAWNS_ENABLED_KEY = "iron_golems.spawns_enabled";
    private static final String IRON_GOLEM_SPAWN_COOLDOWN_TICKS_KEY = "iron_golems.spawn_cooldown_ticks";
    private static final String IRON_GOLEM_SPAWN_DETECTION_RANGE_BLOCKS_KEY = "iron_golems.spawn_detection_range_blocks";
    private static final String IRON_GOLEM_REQUIRE_RECENT_SLEEP_KEY = "iron_golems.require_recent_sleep";
    private static final String IRON_GOLEM_GOSSIP_SPAWN_ATTEMPT_INTERVAL_TICKS_KEY = "iron_golems.gossip_spawn_attempt_interval_ticks";
    private static final String IRON_GOLEM_PANIC_SPAWN_ATTEMPT_INTERVAL_TICKS_KEY = "iron_golems.panic_spawn_attempt_interval_ticks";
    private static final String IRON_GOLEM_GOSSIP_REQUIRED_VILLAGERS_KEY = "iron_golems.gossip_required_villagers";
    private static final String IRON_GOLEM_PANIC_REQUIRED_VILLAGERS_KEY = "iron_golems.panic_required_villagers";
    private static final String LEGACY_IRON_GOLEM_SPAWNS_DISABLED_KEY = "iron_golems.spawns_disabled";
    /**
     * Both legacy trade browser "disabled" keys map onto the same enabled key; the one migrated
     * first wins.
     */
    private static final String LEGACY_TRADE_BROWSER_DISABLED_KEY = "trade_browser.trade_browser_disabled";
    private static final String LEGACY_VILLAGER_ACTIONS_TRADE_BROWSER_DISABLED_KEY = "villager_actions.trade_browser_disabled";
    private static final String LEGACY_TRADE_BROWSER_MAX_RANGE_BLOCKS_KEY = "villager_actions.trade_browser_max_range_blocks";
    private static final String LEGACY_LONG_RANGE_TRADING_DISABLED_KEY = "villager_actions.long_range_trading_disabled";
    private static final String LEGACY_LONG_RANGE_TRADING_PATHFIND_ENABLED_KEY = "villager_actions.long_range_trading_pathfind_enabled";
    private static final String LEGACY_LONG_RANGE_TRADING_STUCK_FALLBACK_ENABLED_KEY = "villager_actions.long_range_trading_stuck_fallback_enabled";

    private static final String WANDERING_TRADER_VISIT_DELAY_TICKS_KEY = "wandering_trader_visits.visit_delay_ticks";
    private static final String WANDERING_TRADER_BASE_SPAWN_CHANCE_PERCENT_KEY = "wandering_trader_visits.base_spawn_chance_percent";
    private static final String WANDERING_TRADER_MAXIMUM_SPAWN_CHANCE_PERCENT_KEY = "wandering_trader_visits.maximum_spawn_chance_percent";
    private static final String WANDERING_TRADER_SPAWN_CHANCE_STEP_PERCENT_KEY = "wandering_trader_visits.spawn_chance_step_percent";
    private static final String WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE_KEY = "wandering_trader_visits.spawn_one_in_x_chance";

    private static final String PRESERVE_ZOMBIE_VILLAGER_BIOME_TYPE_ON_CURE_KEY = "zombie_cure.preserve_biome_type_on_cure";

    private static final String DYNAMIC_SUPERCHARGED_REROLLS_PER_TICK_KEY = "auto_cycle.dynamic_supercharged_rerolls_per_tick";
    private static final String NEAREST_MATCH_ROLLBACKS_ENABLED_KEY = "auto_cycle.nearest_match_rollbacks_enabled";
    private static final String AUTO_ROLLBACK_TO_NEAREST_MATCH_ON_STOP_KEY = "auto_cycle.auto_rollback_to_nearest_match_on_stop";
    private static final String UPDATE_NEAREST_MATCH_TRADES_WHILE_CYCLING_KEY = "auto_cycle.update_trades_to_nearest_match_while_cycling";

    private static final String SYNC_TRADE_VIEW_ONLY_ON_AUTO_CYCLE_STOP_KEY = "auto_cycle.sync_trade_view_only_on_stop";

    private static final String SEAMLESS_INSTANT_LEVEL_UPS_ENABLED_KEY = "trade_behavior.seamless_instant_level_ups_enabled";

    /**
     * Stamps of each file as last read or written by this class; the missing() sentinel stands
     * until the first load or save.
     */
    private static ConfigFileStamp clientStamp = ConfigFileStamp.missing();
    private static ConfigFileStamp serverStamp = ConfigFileStamp.missing();
    /**
     * Poll deadlines start at zero; every load, save and poll that gets past the deadline check
     * moves them one interval past the current nanoTime.
     */
    private static long nextClientPollNanos;
    private static long nextServerPollNanos;

    private VillagerOrdinanceConfigFiles() {
    }

    /**
     * Full, non-hot load: the result is always installed into the config state, whether or not it
     * differs from the current one.
     */
    public static synchronized ClientConfigModel loadClientConfig() {
        return loadClientConfig(false).config();
    }

    public static synchronized ServerConfigModel loadServerConfig() {
        return loadServerConfig(false).config();
    }

    /**
     * Sanitizing before writing makes the file, the installed state and the returned model all
     * hold the same values.
     */
    public static synchronized ClientConfigModel saveClientConfig(ClientConfigModel config) {
        ClientConfigModel sanitized = Objects.requireNonNull(config, "config").sanitized();
        Path path = clientConfigPath();
        syncToml(path, renderClientToml(sanitized));
        VillagerOrdinanceConfigState.installClientConfig(sanitized);
        // The stamp is taken after our own write, so the next poll sees an unchanged file and does
        // not reload what was just saved.
        clientStamp = readStamp(path);
        // Pushing the deadline forward also skips a stamp check during the first interval after a
        // save.
        nextClientPollNanos = System.nanoTime() + HOT_RELOAD_POLL_INTERVAL_NANOS;
        VillagerOrdinance.LOGGER.info("Saved client config to {}", path);
        return sanitized;
    }

    /**
     * Same steps as saveClientConfig, applied to the server file and server state.
     */
    public static synchronized ServerConfigModel saveServerConfig(ServerConfigModel config) {
        ServerConfigModel sanitized = Objects.requireNonNull(config, "config").sanitized();
        Path path = serverConfigPath();
        syncToml(path, renderServerToml(sanitized));
        VillagerOrdinanceConfigState.installServerConfig(sanitized);
        serverStamp = readStamp(path);
        nextServerPollNanos = System.nanoTime() + HOT_RELOAD_POLL_INTERVAL_NANOS;
        VillagerOrdinance.LOGGER.info("Saved server config to {}", path);
        return sanitized;
    }

    /**
     * Returns true only when the file's stamp changed and the reloaded model differs from the
     * installed one. An edit that changes only formatting returns false, though the file is still
     * rewritten in canonical form.
     */
    public static synchronized boolean hotReloadClientConfigIfNeeded() {
        long now = System.nanoTime();
        if (now < nextClientPollNanos) {
            return false;
        }

        // The deadline moves before the stamp is read, so even a check that finds no change waits
        // a full interval before the next one.
        nextClientPollNanos = now + HOT_RELOAD_POLL_INTERVAL_NANOS;
        Path path = clientConfigPath();
        ConfigFileStamp currentStamp = readStamp(path);
        // Record equality compares existence, millisecond modified time and size together; an edit
        // that keeps all three identical is not detected.
        if (currentStamp.equals(clientStamp)) {
            return false;
        }

        return loadClientConfig(true).reloaded();
    }

    /**
     * Same polling logic as the client version, using the server path, stamp and deadline.
     */
    public static synchronized boolean hotReloadServerConfigIfNeeded() {
        long now = System.nanoTime();
        if (now < nextServerPollNanos) {
            return false;
        }

        nextServerPollNanos = now + HOT_RELOAD_POLL_INTERVAL_NANOS;
        Path path = serverConfigPath();
        ConfigFileStamp currentStamp = readStamp(path);
        if (currentStamp.equals(serverStamp)) {
            return false;
        }

        return loadServerConfig(true).reloaded();
    }

    /**
     * Shared body of the public load and hot reload. readClientConfig runs the legacy migration
     * again; that second pass changes nothing because migrated keys are already present and
     * migration never overwrites them.
     */
    private static LoadResult<ClientConfigModel> loadClientConfig(boolean hotReload) {
        Path path = clientConfigPath();
        ClientConfigModel config = readClientConfig(migrateLegacyClientKeys(loadConfigValues(path))).sanitized();
        // Writes the canonical rendering (headers, comments, schema order, sanitized values,
        // defaults for absent keys) only when it differs from the file's text. The return value
        // reports whether a write happened.
        boolean wroteCanonicalToml = syncToml(path, renderClientToml(config));
        // Compares against what is currently installed, not against the previous file contents.
        boolean configChanged = !config.equals(VillagerOrdinanceConfigState.client());
        // A normal load always installs; a hot reload installs only when the model actually
        // changed.
        if (!hotReload || configChanged) {
            VillagerOrdinanceConfigState.installClientConfig(config);
        }
        // Stamp is read after syncToml, so a canonical rewrite made here is not mistaken for an
        // outside edit on the next poll.
        clientStamp = readStamp(path);
        nextClientPollNanos = System.nanoTime() + HOT_RELOAD_POLL_INTERVAL_NANOS;
        // A hot reload that changed no values logs only when it had to normalize the file; every
        // other case logs a load or hot-reload message.
        if (hotReload && !configChanged) {
            if (wroteCanonicalToml) {
                VillagerOrdinance.LOGGER.info("Normalized client config formatting at {}", path);
            }
        } else {
            logLoad("client", path, hotReload);
        }
        // reloaded carries configChanged. The public non-hot loaders drop it and return only the
        // model.
        return new LoadResult<>(config, configChanged);
    }

    /**
     * Server counterpart of the client loader above, with server migration, schema, state, stamp
     * and deadline.
     */
    private static LoadResult<ServerConfigModel> loadServerConfig(boolean hotReload) {
        Path path = serverConfigPath();
        ServerConfigModel config = readServerConfig(migrateLegacyServerKeys(loadConfigValues(path))).sanitized();
        boolean wroteCanonicalToml = syncToml(path, renderServerToml(config));
        boolean configChanged = !config.equals(VillagerOrdinanceConfigState.server());
        if (!hotReload || configChanged) {
            VillagerOrdinanceConfigState.installServerConfig(config);
        }
        serverStamp = readStamp(path);
        nextServerPollNanos = System.nanoTime() + HOT_RELOAD_POLL_INTERVAL_NANOS;
        if (hotReload && !configChanged) {
            if (wroteCanonicalToml) {
                VillagerOrdinance.LOGGER.info("Normalized server config formatting at {}", path);
            }
        } else {
            logLoad("server", path, hotReload);
        }
        return new LoadResult<>(config, configChanged);
    }

    /**
     * Produces messages such as "Hot-reloaded server config from <path>" or "Loaded client config
     * from <path>".
     */
    private static void logLoad(String side, Path path, boolean hotReload) {
        VillagerOrdinance.LOGGER.info(
                "{} {} config from {}",
                hotReload ? "Hot-reloaded" : "Loaded",
                side,
                path
        );
    }

    /**
     * The directory is asked for on every call, so each path below is resolved fresh on each load,
     * save and poll.
     */
    private static Path configDirectory() {
        return PlatformServices.platformBridge().configDirectory();
    }

    private static Path clientConfigPath() {
        return configDirectory().resolve(CLIENT_FILE_NAME);
    }

    private static Path serverConfigPath() {
        return configDirectory().resolve(SERVER_FILE_NAME);
    }

    /**
     * A missing file yields an empty map, which makes readConfig return pure defaults. syncToml
     * then creates the file with those defaults.
     */
    private static Map<String, String> loadConfigValues(Path tomlPath) {
        Objects.requireNonNull(tomlPath, "tomlPath");
        ensureConfigDirectoryExists(tomlPath);

        if (Files.exists(tomlPath)) {
            return loadTomlValues(tomlPath);
        }

        return Map.of();
    }

    /**
     * createDirectories does nothing when the directory already exists; an IOException is rethrown
     * unchecked so a load or save fails outright.
     */
    private static void ensureConfigDirectoryExists(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to create config directory for " + path, exception);
        }
    }

    /**
     * Parses a line-based subset of TOML: blank lines, # comments, [section] headers and key =
     * value pairs. Arrays, inline tables and multi-line strings are not handled. Keys are prefixed
     * with the current section, and a repeated key keeps its last value. For example, "[locate]"
     * followed by "locate_distance = 64 # blocks" yields {"locate.locate_distance": "64"}. The
     * result is an unmodifiable copy.
     */
    static Map<String, String> parseToml(String content) {
        Objects.requireNonNull(content, "content");
        Map<String, String> values = new LinkedHashMap<>();
        String currentSection = "";

        // \R splits on any line break, so files saved with \r\n endings parse the same way.
        for (String rawLine : content.split("\\R")) {
            String trimmed = rawLine.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }

            // A trailing comment is cut off only where its # lies outside a double-quoted string.
            String uncommented = stripTomlComment(trimmed).trim();
            if (uncommented.isEmpty()) {
                continue;
            }

            // The header text is trimmed, so "[ trade_browser ]" gives section "trade_browser"; a
            // dotted header such as "[a.b]" qualifies keys as "a.b.key".
            if (uncommented.startsWith("[") && uncommented.endsWith("]")) {
                currentSection = uncommented.substring(1, uncommented.length() - 1).trim();
                continue;
            }

            // Only the first = splits key from value, so a value like "x=y" in quotes keeps its
            // inner =.
            int separator = uncommented.indexOf('=');
            if (separator < 0) {
                VillagerOrdinance.LOGGER.warn("Ignoring malformed TOML config line: {}", rawLine);
                continue;
            }

            String key = uncommented.substring(0, separator).trim();
            String value = uncommented.substring(separator + 1).trim();
            // A line such as "= 5" has an empty key; it is skipped with a warning rather than
            // stored under the section name alone.
            if (key.isEmpty()) {
                VillagerOrdinance.LOGGER.warn("Ignoring TOML config line with empty key: {}", rawLine);
                continue;
            }

            values.put(qualifyKey(currentSection, key), unquoteTomlValue(value));
        }

        return Map.copyOf(values);
    }

    /**
     * Tracks double-quoted strings and backslash escapes to find the first # that starts a
     * comment. For "\"a\\\"#b\" # c", the backslash escapes the inner quote, the first # stays
     * inside the string, and the result is the text up to the second #. Single-quoted strings are
     * not tracked.
     */
    private static String stripTomlComment(String line) {
        boolean inString = false;
        boolean escaped = false;
        for (int index = 0; index < line.length(); index++) {
            char character = line.charAt(index);
            if (character == '"' && !escaped) {
                inString = !inString;
            } else if (character == '#' && !inString) {
                return line.substring(0, index);
            }
            // A backslash sets escaped only when the previous character did not already escape it,
            // so "\\\\" is a complete pair. Any character other than a backslash clears the flag
            // after being checked.
            escaped = character == '\\' && !escaped;
            if (character != '\\') {
                escaped = false;
            }
        }
        return line;
    }

    /**
     * Root-level keys (empty or blank section) stay unqualified; otherwise section and key are
     * joined with a dot.
     */
    private static String qualifyKey(String section, String key) {
        return section == null || section.isBlank() ? key : section + "." + key;
    }

    /**
     * Only double-quoted values are unquoted, and only \" and \\ are unescaped; other sequences
     * such as \n stay as written. "\"C:\\\\dir\"" becomes C:\dir, while bare values like true or
     * 64 come back trimmed.
     */
    private static String unquoteTomlValue(String value) {
        String trimmed = value.trim();
        if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            return trimmed.substring(1, trimmed.length() - 1)
                    .replace("\\\"", "\"")
                    .replace("\\\\", "\\");
        }
        return trimmed;
    }

    /**
     * Reads the whole file as UTF-8; read failures become IllegalStateException so callers need no
     * checked-exception handling.
     */
    private static Map<String, String> loadTomlValues(Path path) {
        try {
            if (!Files.exists(path)) {
                return Map.of();
            }

            return parseToml(Files.readString(path, StandardCharsets.UTF_8));
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to load TOML config from " + path, exception);
        }
    }

    /**
     * Leaving the file untouched when its text already matches keeps its modified time, and thus
     * its stamp, unchanged. That way a no-op load does not look like an edit to the next poll.
     */
    private static boolean syncToml(Path path, String content) {
        ensureConfigDirectoryExists(path);

        try {
            if (Files.exists(path)
                    && content.equals(Files.readString(path, StandardCharsets.UTF_8))) {
                return false;
            }

            Files.writeString(path, content, StandardCharsets.UTF_8);
            return true;
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to store config to " + path, exception);
        }
    }

    /**
     * An empty map, from a missing or comment-only file, is returned as is. Otherwise the migrated
     * copy is made unmodifiable again.
     */
    private static Map<String, String> migrateLegacyClientKeys(Map<String, String> values) {
        Objects.requireNonNull(values, "values");
        if (values.isEmpty()) {
            return values;
        }

        LinkedHashMap<String, String> migrated = new LinkedHashMap<>(values);
        migrateLegacyKey(migrated, LEGACY_ENCHANTMENT_SEARCH_RADIUS_KEY, LOCATE_DISTANCE_KEY);
        return Map.copyOf(migrated);
    }

    private static Map<String, String> migrateLegacyServerKeys(Map<String, String> values) {
        Objects.requireNonNull(values, "values");
        if (values.isEmpty()) {
            return values;
        }

        LinkedHashMap<String, String> migrated = new LinkedHashMap<>(values);
        // Order matters here: the trade_browser legacy key is migrated before the villager_actions
        // one, and the second call sees the enabled key already present and does nothing.
        migrateInvertedLegacyBooleanKey(migrated, LEGACY_TRADE_BROWSER_DISABLED_KEY, TRADE_BROWSER_ENABLED_KEY);
        migrateInvertedLegacyBooleanKey(migrated, LEGACY_VILLAGER_ACTIONS_TRADE_BROWSER_DISABLED_KEY, TRADE_BROWSER_ENABLED_KEY);
        migrateLegacyKey(migrated, LEGACY_TRADE_BROWSER_MAX_RANGE_BLOCKS_KEY, TRADE_BROWSER_MAX_RANGE_BLOCKS_KEY);
        // Copied without inversion, because the new key is also phrased as "disabled".
        migrateLegacyKey(migrated, LEGACY_LONG_RANGE_TRADING_DISABLED_KEY, LONG_RANGE_TRADING_DISABLED_KEY);
        migrateLegacyKey(migrated, LEGACY_LONG_RANGE_TRADING_PATHFIND_ENABLED_KEY, LONG_RANGE_TRADING_PATHFIND_ENABLED_KEY);
        migrateLegacyKey(migrated, LEGACY_LONG_RANGE_TRADING_STUCK_FALLBACK_ENABLED_KEY, LONG_RANGE_TRADING_STUCK_FALLBACK_ENABLED_KEY);
        migrateInvertedLegacyBooleanKey(migrated, LEGACY_PERIODIC_REROLLS_DISABLED_KEY, PERIODIC_REROLLS_ENABLED_KEY);
        migrateInvertedLegacyBooleanKey(migrated, LEGACY_ZOMBIE_SIEGES_DISABLED_KEY, ZOMBIE_SIEGES_ENABLED_KEY);
        migrateInvertedLegacyBooleanKey(migrated, LEGACY_IRON_GOLEM_SPAWNS_DISABLED_KEY, IRON_GOLEM_SPAWNS_ENABLED_KEY);
        return Map.copyOf(migrated);
    }

    /**
     * A value already under the new key always wins. The legacy entry stays in the map, and
     * readConfig ignores it because it reads only schema keys.
     */
    private static void migrateLegacyKey(Map<String, String> values, String legacyKey, String newKey) {
        String legacyValue = values.get(legacyKey);
        if (legacyValue == null || values.containsKey(newKey)) {
            return;
        }
        values.put(newKey, legacyValue);
    }

    /**
     * Only true or false, in any case and with surrounding spaces, are inverted; any other legacy
     * value adds nothing, so the setting falls back to its default. For example, "disabled = TRUE"
     * yields enabled = "false".
     */
    private static void migrateInvertedLegacyBooleanKey(Map<String, String> values, String legacyKey, String newKey) {
        String legacyValue = values.get(legacyKey);
        if (legacyValue == null || values.containsKey(newKey)) {
            return;
        }

        String normalized = legacyValue.trim().toLowerCase(Locale.ROOT);
        if ("true".equals(normalized)) {
            values.put(newKey, "false");
        } else if ("false".equals(normalized)) {
            values.put(newKey, "true");
        }
    }

    /**
     * Package-private entry point that migrates on its own, so a raw parsed map can be passed
     * straight in.
     */
    static ClientConfigModel readClientConfig(Map<String, String> values) {
        return readConfig(migrateLegacyClientKeys(values), ClientConfigModel.defaults(), VillagerOrdinanceConfigSchemas.client());
    }

    static ServerConfigModel readServerConfig(Map<String, String> values) {
        return readConfig(migrateLegacyServerKeys(values), ServerConfigModel.defaults(), VillagerOrdinanceConfigSchemas.server());
    }

    /**
     * Header lines are TOML comments, so parseToml skips them when the rendered file is read back.
     */
    static String renderClientToml(ClientConfigModel config) {
        return renderToml(
                "# Villager Ordinance client config\n# This file is hot-reloadable while the client is running.\n\n",
                config,
                VillagerOrdinanceConfigSchemas.client()
        );
    }

    static String renderServerToml(ServerConfigModel config) {
        return renderToml(
                "# Villager Ordinance server config\n# This file is hot-reloadable while the server is running.\n\n",
                config,
                VillagerOrdinanceConfigSchemas.server()
        );
    }

    /**
     * Shortcut overloads fill in no detail line and no indentation.
     */
    private static void appendEntry(
            StringBuilder builder,
            String description,
            String keyPath,
            String key,
            String value
    ) {
        appendEntry(builder, description, null, keyPath, key, value);
    }

    private static void appendEntry(
            StringBuilder builder,
            String description,
            String detail,
            String keyPath,
            String key,
            String value
    ) {
        appendEntry(builder, description, detail, keyPath, key, value, "");
    }

    /**
     * Writes one commented entry followed by a blank line, for example "    # <description>", an
     * optional "    # <detail>", "    # Key: locate.locate_distance", then "    locate_distance =
     * 64". The value is written exactly as tomlValue produced it, including any quoting.
     */
    private static void appendEntry(
            StringBuilder builder,
            String description,
            String detail,
            String keyPath,
            String key,
            String value,
            String indent
    ) {
        builder.append(indent).append("# ").append(description).append('\n');
        if (detail != null && !detail.isBlank()) {
            builder.append(indent).append("# ").append(detail).append('\n');
        }
        builder.append(indent).append("# Key: ").append(keyPath).append('\n');
        builder.append(indent).append(key).append(" = ").append(value).append("\n\n");
    }

    /**
     * Starts from the defaults and applies schema entries in allEntries order; keys absent from
     * the map keep the default. Map keys with no schema entry are ignored. An entry that rejects
     * its raw value with IllegalArgumentException is logged, and its field keeps the value it had
     * before that entry.
     */
    private static <C> C readConfig(Map<String, String> values, C defaults, ConfigSchema<C> schema) {
        Objects.requireNonNull(values, "values");
        Objects.requireNonNull(defaults, "defaults");
        Objects.requireNonNull(schema, "schema");

        C config = defaults;
        for (ConfigEntrySpec<C> entry : schema.allEntries()) {
            String rawValue = values.get(entry.keyPath());
            if (rawValue == null) {
                continue;
            }
            try {
                // Each step is filtered through preserveServerExtendedSettings, so applying one
                // key can change only its own field among the listed server settings.
                config = preserveServerExtendedSettings(config, entry.applyRawValue(config, rawValue), entry.keyPath());
            } catch (IllegalArgumentException exception) {
                VillagerOrdinance.LOGGER.warn(
                        "Invalid config value for {}: '{}', using default. {}",
                        entry.keyPath(),
                        rawValue,
                        exception.getMessage()
                );
            }
        }
        return config;
    }

    /**
     * Leaves client models, and any non-server type, unchanged. For server models it rebuilds the
     * applied result: each listed setting takes the new model's value only when keyPath is that
     * setting's key, and otherwise takes the value it held before this entry. For example,
     * applying "iron_golems.spawns_enabled" takes ironGolemSpawnsEnabled from the new model and
     * restores every other listed setting from the previous one. Settings not listed pass through
     * from the new model as applyRawValue left them.
     */
    @SuppressWarnings("unchecked")
    private static <C> C preserveServerExtendedSettings(C previousConfig, C nextConfig, String keyPath) {
        if (!(previousConfig instanceof ServerConfigModel previousServer) || !(nextConfig instanceof ServerConfigModel nextServer)) {
            return nextConfig;
        }
        // The zombie spawn chance and the spawner-spawns flag are set together in one call, each
        // chosen independently by its own key.
        return (C) nextServer.withZombieSpawnSettings(
                        ZOMBIE_VILLAGER_SPAWNER_SPAWNS_ENABLED_KEY.equals(keyPath)
                                ? nextServer.zombieVillagerSpawnerSpawnsEnabled()
                                : previousServer.zombieVillagerSpawnerSpawnsEnabled(),
                        ZOMBIE_VILLAGER_SPAWN_CHANCE_KEY.equals(keyPath)
                                ? nextServer.zombieVillagerSpawnChance()
                                : previousServer.zombieVillagerSpawnChance()
                )
                .withVillagersImmuneToBerryBushes(
                        VILLAGERS_IMMUNE_TO_BERRY_BUSHES_KEY.equals(keyPath)
                                ? nextServer.villagersImmuneToBerryBushes()
                                : previousServer.villagersImmuneToBerryBushes()
                )
                .withEmptyInventoryButtonEnabled(
                        EMPTY_INVENTORY_BUTTON_ENABLED_KEY.equals(keyPath)
                                ? nextServer.emptyInventoryButtonEnabled()
                                : previousServer.emptyInventoryButtonEnabled()
                )
                .withVillagerPickupEnabled(
                        VILLAGER_PICKUP_ENABLED_KEY.equals(keyPath)
                                ? nextServer.villagerPickupEnabled()
                                : previousServer.villagerPickupEnabled()
                )
                .withShiftClickVillagerActionMode(
                        SHIFT_CLICK_VILLAGER_ACTION_KEY.equals(keyPath)
                                ? nextServer.shiftClickVillagerActionMode()
                                : previousServer.shiftClickVillagerActionMode()
                )
                .withExhaustedWanderingTradersSettle(
                        EXHAUSTED_WANDERING_TRADERS_SETTLE_KEY.equals(keyPath)
                                ? nextServer.exhaustedWanderingTradersSettle()
                                : previousServer.exhaustedWanderingTradersSettle()
                )
                .withTradeLocateRequestsEnabled(
                        TRADE_LOCATE_REQUESTS_ENABLED_KEY.equals(keyPath)
                                ? nextServer.tradeLocateRequestsEnabled()
                                : previousServer.tradeLocateRequestsEnabled()
                )
                .withWanderingTraderVisitSettings(
                        WANDERING_TRADER_VISIT_DELAY_TICKS_KEY.equals(keyPath)
                                ? nextServer.wanderingTraderVisitDelayTicks()
                                : previousServer.wanderingTraderVisitDelayTicks(),
                        WANDERING_TRADER_BASE_SPAWN_CHANCE_PERCENT_KEY.equals(keyPath)
                                ? nextServer.wanderingTraderBaseSpawnChancePercent()
                                : previousServer.wanderingTraderBaseSpawnChancePercent(),
                        WANDERING_TRADER_MAXIMUM_SPAWN_CHANCE_PERCENT_KEY.equals(keyPath)
                                ? nextServer.wanderingTraderMaximumSpawnChancePercent()
                                : previousServer.wanderingTraderMaximumSpawnChancePercent(),
                        WANDERING_TRADER_SPAWN_CHANCE_STEP_PERCENT_KEY.equals(keyPath)
                                ? nextServer.wanderingTraderSpawnChanceStepPercent()
                                : previousServer.wanderingTraderSpawnChanceStepPercent(),
                        WANDERING_TRADER_SPAWN_ONE_IN_X_CHANCE_KEY.equals(keyPath)
                                ? nextServer.wanderingTraderSpawnOneInXChance()
                                : previousServer.wanderingTraderSpawnOneInXChance()
                )
                .withPreserveZombieVillagerBiomeTypeOnCure(
                        PRESERVE_ZOMBIE_VILLAGER_BIOME_TYPE_ON_CURE_KEY.equals(keyPath)
                                ? nextServer.preserveZombieVillagerBiomeTypeOnCure()
                                : previousServer.preserveZombieVillagerBiomeTypeOnCure()
                )
                .withDynamicSuperchargedRerollsPerTick(
                        DYNAMIC_SUPERCHARGED_REROLLS_PER_TICK_KEY.equals(keyPath)
                                ? nextServer.dynamicSuperchargedRerollsPerTick()
                                : previousServer.dynamicSuperchargedRerollsPerTick()
                )
                .withNearestMatchRollbacksEnabled(
                        NEAREST_MATCH_ROLLBACKS_ENABLED_KEY.equals(keyPath)
                                ? nextServer.nearestMatchRollbacksEnabled()
                                : previousServer.nearestMatchRollbacksEnabled()
                )
                .withAutoRollbackToNearestMatchOnStop(
                        AUTO_ROLLBACK_TO_NEAREST_MATCH_ON_STOP_KEY.equals(keyPath)
                                ? nextServer.autoRollbackToNearestMatchOnStop()
                                : previousServer.autoRollbackToNearestMatchOnStop()
                )
                .withUpdateNearestMatchTradesWhileCycling(
                        UPDATE_NEAREST_MATCH_TRADES_WHILE_CYCLING_KEY.equals(keyPath)
                                ? nextServer.updateNearestMatchTradesWhileCycling()
                                : previousServer.updateNearestMatchTradesWhileCycling()
                )
                .withSyncTradeViewOnlyOnAutoCycleStop(
                        SYNC_TRADE_VIEW_ONLY_ON_AUTO_CYCLE_STOP_KEY.equals(keyPath)
                                ? nextServer.syncTradeViewOnlyOnAutoCycleStop()
                                : previousServer.syncTradeViewOnlyOnAutoCycleStop()
                )
                .withSeamlessInstantLevelUpsEnabled(
                        SEAMLESS_INSTANT_LEVEL_UPS_ENABLED_KEY.equals(keyPath)
                                ? nextServer.seamlessInstantLevelUpsEnabled()
                                : previousServer.seamlessInstantLevelUpsEnabled()
                )
                .withTradeBrowserEnabled(
                        TRADE_BROWSER_ENABLED_KEY.equals(keyPath)
                                ? nextServer.tradeBrowserEnabled()
                                : previousServer.tradeBrowserEnabled()
                )
                .withTradeBrowserMaxRangeBlocks(
                        TRADE_BROWSER_MAX_RANGE_BLOCKS_KEY.equals(keyPath)
                                ? nextServer.tradeBrowserMaxRangeBlocks()
                                : previousServer.tradeBrowserMaxRangeBlocks()
                )
                .withLongRangeTradingDisabled(
                        LONG_RANGE_TRADING_DISABLED_KEY.equals(keyPath)
                                ? nextServer.longRangeTradingDisabled()
                                : previousServer.longRangeTradingDisabled()
                )
                .withLongRangeTradingPathfindEnabled(
                        LONG_RANGE_TRADING_PATHFIND_ENABLED_KEY.equals(keyPath)
                                ? nextServer.longRangeTradingPathfindEnabled()
                                : previousServer.longRangeTradingPathfindEnabled()
                )
                .withLongRangeTradingStuckFallbackEnabled(
                        LONG_RANGE_TRADING_STUCK_FALLBACK_ENABLED_KEY.equals(keyPath)
                                ? nextServer.longRangeTradingStuckFallbackEnabled()
                                : previousServer.longRangeTradingStuckFallbackEnabled()
                )
                .withPeriodicRerollsEnabled(
                        PERIODIC_REROLLS_ENABLED_KEY.equals(keyPath)
                                ? nextServer.periodicRerollsEnabled()
                                : previousServer.periodicRerollsEnabled()
                )
                .withPeriodicRerollIntervalTicks(
                        PERIODIC_REROLL_INTERVAL_TICKS_KEY.equals(keyPath)
                                ? nextServer.periodicRerollIntervalTicks()
                                : previousServer.periodicRerollIntervalTicks()
                )
                .withAllowPeriodicRerollsAfterTrading(
                        ALLOW_PERIODIC_REROLLS_AFTER_TRADING_KEY.equals(keyPath)
                                ? nextServer.allowPeriodicRerollsAfterTrading()
                                : previousServer.allowPeriodicRerollsAfterTrading()
                )
                .withZombieSiegesEnabled(
                        ZOMBIE_SIEGES_ENABLED_KEY.equals(keyPath)
                                ? nextServer.zombieSiegesEnabled()
                                : previousServer.zombieSiegesEnabled()
                )
                .withZombieSiegeNightChancePercent(
                        ZOMBIE_SIEGE_NIGHT_CHANCE_PERCENT_KEY.equals(keyPath)
                                ? nextServer.zombieSiegeNightChancePercent()
                                : previousServer.zombieSiegeNightChancePercent()
                )
                .withIronGolemSpawnsEnabled(
                        IRON_GOLEM_SPAWNS_ENABLED_KEY.equals(keyPath)
                                ? nextServer.ironGolemSpawnsEnabled()
                                : previousServer.ironGolemSpawnsEnabled()
                )
                .withIronGolemSpawnCooldownTicks(
                        IRON_GOLEM_SPAWN_COOLDOWN_TICKS_KEY.equals(keyPath)
                                ? nextServer.ironGolemSpawnCooldownTicks()
                                : previousServer.ironGolemSpawnCooldownTicks()
                )
                .withIronGolemSpawnDetectionRangeBlocks(
                        IRON_GOLEM_SPAWN_DETECTION_RANGE_BLOCKS_KEY.equals(keyPath)
                                ? nextServer.ironGolemSpawnDetectionRangeBlocks()
                                : previousServer.ironGolemSpawnDetectionRangeBlocks()
                )
                .withIronGolemRequireRecentSleep(
                        IRON_GOLEM_REQUIRE_RECENT_SLEEP_KEY.equals(keyPath)
                                ? nextServer.ironGolemRequireRecentSleep()
                                : previousServer.ironGolemRequireRecentSleep()
                )
                .withIronGolemGossipSpawnAttemptIntervalTicks(
                        IRON_GOLEM_GOSSIP_SPAWN_ATTEMPT_INTERVAL_TICKS_KEY.equals(keyPath)
                                ? nextServer.ironGolemGossipSpawnAttemptIntervalTicks()
                                : previousServer.ironGolemGossipSpawnAttemptIntervalTicks()
                )
                .withIronGolemPanicSpawnAttemptIntervalTicks(
                        IRON_GOLEM_PANIC_SPAWN_ATTEMPT_INTERVAL_TICKS_KEY.equals(keyPath)
                                ? nextServer.ironGolemPanicSpawnAttemptIntervalTicks()
                                : previousServer.ironGolemPanicSpawnAttemptIntervalTicks()
                )
                .withIronGolemGossipRequiredVillagers(
                        IRON_GOLEM_GOSSIP_REQUIRED_VILLAGERS_KEY.equals(keyPath)
                                ? nextServer.ironGolemGossipRequiredVillagers()
                                : previousServer.ironGolemGossipRequiredVillagers()
                )
                .withIronGolemPanicRequiredVillagers(
                        IRON_GOLEM_PANIC_REQUIRED_VILLAGERS_KEY.equals(keyPath)
                                ? nextServer.ironGolemPanicRequiredVillagers()
                                : previousServer.ironGolemPanicRequiredVillagers()
                );
    }

    /**
     * Renders the header, then the unindented root entries, then each section header with its
     * entries indented by depth. Indentation is only cosmetic, because parseToml trims every line
     * before parsing it.
     */
    private static <C> String renderToml(String header, C config, ConfigSchema<C> schema) {
        Objects.requireNonNull(header, "header");
        Objects.requireNonNull(config, "config");
        Objects.requireNonNull(schema, "schema");

        StringBuilder builder = new StringBuilder(header);
        appendEntries(builder, config, schema.rootEntries(), "");
        for (ConfigSectionSpec<C> section : schema.sections()) {
            // Section headers themselves are written without indentation, followed by a blank
            // line.
            builder.append("[").append(section.path()).append("]\n\n");
            appendEntries(builder, config, section.entries(), indentForSection(section.path()));
        }
        return builder.toString();
    }

    private static <C> void appendEntries(
            StringBuilder builder,
            C config,
            List<ConfigEntrySpec<C>> entries,
            String indent
    ) {
        for (ConfigEntrySpec<C> entry : entries) {
            appendEntry(
                    builder,
                    entry.description(),
                    entry.effectiveDetail(),
                    entry.keyPath(),
                    entry.tomlKey(),
                    entry.tomlValue(config),
                    indent
            );
        }
    }

    /**
     * Four spaces per dotted level, with at least one level: "locate" gets 4 spaces and "a.b" gets
     * 8.
     */
    private static String indentForSection(String sectionPath) {
        int depth = Math.max(1, sectionPath.split("\\.").length);
        return "    ".repeat(depth);
    }

    /**
     * A missing file maps to the sentinel, so a file that disappears or reappears always counts as
     * a stamp change. Inspection failures become IllegalStateException.
     */
    private static ConfigFileStamp readStamp(Path path) {
        try {
            if (!Files.exists(path)) {
                return ConfigFileStamp.missing();
            }
            return new ConfigFileStamp(true, Files.getLastModifiedTime(path).toMillis(), Files.size(path));
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to inspect config file " + path, exception);
        }
    }

    /**
     * reloaded is true when the loaded model differed from the state installed before the load.
     */
    private record LoadResult<C>(C config, boolean reloaded) {
        private LoadResult {
            Objects.requireNonNull(config, "config");
        }
    }

    /**
     * Equality across all three components drives change detection. The sentinel has exists =
     * false and -1 for both numbers, which no existing file can produce.
     */
    private record ConfigFileStamp(boolean exists, long lastModifiedMillis, long sizeBytes) {
        private static ConfigFileStamp missing() {
            return new ConfigFileStamp(false, -1L, -1L);
        }
    }
}
