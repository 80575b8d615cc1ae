/*
 * Pins the config-reading rules without a host. parseToml turns TOML text into a flat map of
 * dotted keys. readServerConfig and readClientConfig turn such maps into models, clamping
 * out-of-range numbers and keeping defaults for unreadable ones. Each schema entry's draftValue,
 * nextEnumRawValue and parseRawValue are also checked. The helper pair finds, for every entry, a
 * value the reader keeps when given alone, then feeds all of them at once to show that no entry
 * resets another.
 */
package art.arcane.pepsied.villagerordinance.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class ConfigSanitizingRulesTest {
    @Test
    void theTomlReaderKeepsSectionsAndQuotedHashesAndSkipsBrokenLines() {
        // The expected parse: a section header prefixes later keys, so enabled becomes
        // zombie_sieges.enabled. A trailing # comment is dropped, but a # inside quotes is kept
        // and escaped quotes are unescaped. A line without = or with an empty key is skipped. A
        // repeated key keeps its last value, true. Spaces inside the brackets of [ iron_golems ]
        // are trimmed.
        Map<String, String> values = VillagerOrdinanceConfigFiles.parseToml("""
                top = 1
                [zombie_sieges]
                # a comment
                enabled = false # trailing comment
                name = "a#b \\"q\\""
                a line without a separator
                 = 5
                enabled = true
                [ iron_golems ]
                spawns_enabled=false
                """);
        assertEquals(Map.of("top", "1", "zombie_sieges.enabled", "true", "zombie_sieges.name", "a#b \"q\"",
                "iron_golems.spawns_enabled", "false"), values);
    }

    @Test
    void outOfRangeValuesAreClampedBadOnesKeepTheDefaultAndLegacyFlagsAreInverted() {
        ServerConfigModel config = VillagerOrdinanceConfigFiles.readServerConfig(Map.of(
                "zombie_sieges.siege_night_chance_percent", "250",
                "wandering_trader_visits.spawn_one_in_x_chance", "0",
                "wandering_trader_visits.visit_delay_ticks", "20",
                "wandering_trader_visits.base_spawn_chance_percent", "60",
                "wandering_trader_visits.maximum_spawn_chance_percent", "30",
                "periodic_rerolls.interval_ticks", "-5",
                "trade_behavior.forced_restock_mode", " TIME_OF_DAY_ONLY ",
                "trade_behavior.restock_demand_reset_mode", "some",
                "trade_behavior.infinite_trades_enabled", "yes",
                "iron_golems.spawns_disabled", "TRUE"));
        // 250 is clamped down to 100.
        assertEquals(100, config.zombieSiegeNightChancePercent());
        // 0 is raised to 1.
        assertEquals(1, config.wanderingTraderSpawnOneInXChance());
        // 20 is below what the entry accepts, and it reads back as 1200.
        assertEquals(1200, config.wanderingTraderVisitDelayTicks());
        // A maximum of 30 under the base of 60 is raised to match the base.
        assertEquals(60, config.wanderingTraderMaximumSpawnChancePercent());
        // -5 is clamped up to 0.
        assertEquals(0, config.periodicRerollIntervalTicks());
        // Enum text is trimmed and matched regardless of case, so ' TIME_OF_DAY_ONLY ' reads as
        // TIME_OF_DAY_ONLY.
        assertEquals(ForcedRestockMode.TIME_OF_DAY_ONLY, config.forcedRestockMode());
        // 'some' names no mode, so the entry keeps its default, PARTIAL_DEMAND.
        assertEquals(RestockDemandResetMode.PARTIAL_DEMAND, config.restockDemandResetMode());
        // 'yes' is not accepted as a boolean, so infinite trades stays at its default, false.
        assertFalse(config.infiniteTradesEnabled());
        // The legacy spawns_disabled key is inverted, and its value is matched regardless of case:
        // TRUE turns golem spawns off.
        assertFalse(config.ironGolemSpawnsEnabled());
        // The read model is already within its rules, so sanitizing it again changes nothing.
        assertEquals(config, config.sanitized());
    }

    /** Every entry set away from its default at once: each keeps its own value, none resets another. */
    @Test
    void everyEntryKeepsItsValueWhenAllAreEditedTogether() {
        // Each reader calls sanitized() after reading, so a clamp in sanitized() that undid an
        // edited value would also fail the check.
        assertAllEntriesKeepTheirValues(VillagerOrdinanceConfigSchemas.server(), ServerConfigModel.defaults(),
                values -> VillagerOrdinanceConfigFiles.readServerConfig(values).sanitized());
        assertAllEntriesKeepTheirValues(VillagerOrdinanceConfigSchemas.client(), ClientConfigModel.defaults(),
                values -> VillagerOrdinanceConfigFiles.readClientConfig(values).sanitized());
        ConfigEntrySpec<ServerConfigModel> mode = VillagerOrdinanceConfigSchemas.server().allEntries().stream()
                .filter(entry -> entry.keyPath().equals("trade_behavior.forced_restock_mode")).findFirst().orElseThrow();
        // After time_of_day_only comes vanilla, and an unknown raw name gives time_of_day_only.
        assertEquals("vanilla", mode.nextEnumRawValue("time_of_day_only"));
        assertEquals("time_of_day_only", mode.nextEnumRawValue("nonsense"));
        // Unlike the file reader, parseRawValue throws on a value it cannot accept instead of
        // falling back to the default.
        assertThrows(IllegalArgumentException.class, () -> mode.parseRawValue("monthly"));
        ConfigEntrySpec<ClientConfigModel> distance = VillagerOrdinanceConfigSchemas.client().allEntries().stream()
                .filter(entry -> entry.keyPath().equals("locate.locate_distance")).findFirst().orElseThrow();
        // The error message is the entry's key path followed by ' has an invalid value.'
        assertEquals("locate.locate_distance has an invalid value.", assertThrows(IllegalArgumentException.class, () -> distance.parseRawValue("")).getMessage());
    }

    /**
     * Builds one map holding a non-default value for every entry, reads it in a single pass and
     * asserts that each entry's draftValue equals what was put in. The key path serves as the
     * failure message.
     */
    private static <C> void assertAllEntriesKeepTheirValues(ConfigSchema<C> schema, C defaults, Function<Map<String, String>, C> reader) {
        Map<String, String> edited = new LinkedHashMap<>();
        for (ConfigEntrySpec<C> entry : schema.allEntries()) {
            edited.put(entry.keyPath(), nonDefault(entry, defaults, reader));
        }
        C read = reader.apply(edited);
        for (ConfigEntrySpec<C> entry : schema.allEntries()) {
            assertEquals(edited.get(entry.keyPath()), entry.draftValue(read), entry.keyPath());
        }
    }

    /** A value other than the default that the entry accepts on its own (within its range). */
    private static <C> String nonDefault(ConfigEntrySpec<C> entry, C defaults, Function<Map<String, String>, C> reader) {
        // draftValue gives the entry's setting as raw text, so the candidates are derived from the
        // default's text form.
        String current = entry.draftValue(defaults);
        // Candidates by type: a boolean is flipped, and an integer or long tries default minus 1,
        // then plus 1, so a default of 10 tries 9, then 11. A double tries half, then plus 1, and
        // an enum takes the next raw value.
        List<String> candidates = switch (entry.valueType()) {
            case BOOLEAN -> List.of(String.valueOf(!Boolean.parseBoolean(current)));
            case INTEGER, LONG -> List.of(String.valueOf(Long.parseLong(current) - 1), String.valueOf(Long.parseLong(current) + 1));
            case DOUBLE -> List.of(String.valueOf(Double.parseDouble(current) / 2), String.valueOf(Double.parseDouble(current) + 1));
            case ENUM -> List.of(entry.nextEnumRawValue(current));
        };
        for (String candidate : candidates) {
            // A candidate counts only if reading it alone returns the same text. A value past a
            // range bound is clamped back and skipped; with a default of 0 and a minimum of 0, -1
            // is clamped and 1 is used instead.
            if (candidate.equals(entry.draftValue(reader.apply(Map.of(entry.keyPath(), candidate))))) {
                return candidate;
            }
        }
        // Reached only when every candidate is changed by the reader, such as an entry whose range
        // allows only its default.
        throw new AssertionError("No accepted non-default value for " + entry.keyPath());
    }
}
