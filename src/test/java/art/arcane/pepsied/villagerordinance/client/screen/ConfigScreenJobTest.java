/*
 * Opens the mod's ModMenu config screen, flips one switch on the client tab and one on the server
 * tab, saves, and checks both config files and the in-memory client config. Buttons are found by
 * their labels, so the second "Disabled" click reaches the server tab's switch only because the
 * "Server" tab click comes between the two.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.nio.file.Files;

import net.fabricmc.loader.impl.ExampleHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ConfigScreenJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void modMenuConfigScreenSavesToggledValuesToBothFiles() throws IOException {
        ExampleHost host = StandInHostSupport.startHost();
        // Entry 2 of the mods loaded from the run directory is the one cast to the ModMenu API
        // here.
        ModMenuApi modMenu = (ModMenuApi) ExampleHost.loadMod(host.runDir)[2];
        host.client.method_1507(modMenu.getModConfigScreenFactory().create(null));
        // The first switch on each tab: show the POI panel by default, and supercharged auto-cycle.
        assertTrue(host.client.clickButton("Disabled"));
        assertTrue(host.client.clickButton("Server"));
        assertTrue(host.client.clickButton("Disabled"));
        assertTrue(host.client.clickButton("Save"));

        assertTrue(host.client.render().drawnText.contains("Settings saved."));
        assertTrue(Files.readString(StandInHostSupport.clientConfigPath()).contains("show_poi_debug_panel_by_default = true"));
        assertTrue(Files.readString(StandInHostSupport.serverConfigPath()).contains("supercharged_auto_cycle_enabled = true"));
        // The saved value is also live in VillagerOrdinanceConfigState, not only written to disk.
        assertTrue(VillagerOrdinanceConfigState.client().localUiBehavior().showPoiDebugPanelByDefault());
    }
}
