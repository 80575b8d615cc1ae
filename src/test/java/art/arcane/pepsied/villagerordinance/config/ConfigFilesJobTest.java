/*
 * Checks the server and client config files against a running host. startHost writes default
 * server and client TOML files into the Fabric config directory. setServerConfig with an
 * unparseable value logs a warning to standard error and keeps the default, without touching the
 * file. An edit made straight to the server file is applied by a later host tick. stopHost runs
 * once after all tests.
 */
package art.arcane.pepsied.villagerordinance.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.ExampleHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ConfigFilesJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void defaultsAreWrittenABadValueFallsBackWithAWarningAndAnEditIsHotReloaded() throws Exception {
        ExampleHost host = StandInHostSupport.startHost();
        Path server = FabricLoader.getInstance().getConfigDir().resolve("villager_ordinance-server.toml");
        // The default of 10 is matched with its four-space indent and a newline on each side, so
        // it must sit on a line of its own inside a section.
        assertTrue(Files.readString(server).contains("\n    siege_night_chance_percent = 10\n"));
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("villager_ordinance-client.toml"))
                .startsWith("# Villager Ordinance client config"));

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is redirected into a buffer only around this one call, so the warning can
        // be read back.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            StandInHostSupport.setServerConfig("zombie_sieges.siege_night_chance_percent", "often");
        } finally {
            // The finally restores the real stream even if setServerConfig throws, so later output
            // is not swallowed by the buffer.
            System.setErr(err);
        }
        assertTrue(log.toString(StandardCharsets.UTF_8).contains(
                "Invalid config value for zombie_sieges.siege_night_chance_percent: 'often', using default."), log::toString);
        assertEquals(10, VillagerOrdinanceConfigState.server().zombieSiegeNightChancePercent());
        // The rejected value is not written back, so the file still holds 10.
        assertTrue(Files.readString(server).contains("\n    siege_night_chance_percent = 10\n"));

        // A player edits the file while the server runs; the server tick picks it up (polled once a second).
        Files.writeString(server, Files.readString(server).replace("siege_night_chance_percent = 10", "siege_night_chance_percent = 7"));
        // The wait exceeds the poll interval, so the next tick treats the file as changed; a
        // shorter wait could leave the edit unread.
        Thread.sleep(1100);
        host.tick(1);
        assertEquals(7, VillagerOrdinanceConfigState.server().zombieSiegeNightChancePercent());
    }
}
