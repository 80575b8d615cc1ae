/*
 * Checks that VillagerOrdinanceScreen.preview() draws built-in sample data while nothing is
 * synced, and a real villager once one has been synced. The sample shows an id starting with
 * 11111111, the number 42 and "Visible 2 / Locked 2". After the librarian is used and the host
 * ticks, the screen shows the first eight characters of the librarian's id string plus "..." and
 * its entity number.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;

import java.util.List;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class PreviewScreenJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void previewShowsThePreviewDataUntilAVillagerIsSyncedThenThatVillager() {
        ExampleHost host = StandInHostSupport.startHost();
        // As after leaving a world: nothing synced.
        VillagerOrdinanceClientSyncState.clear();
        host.client.method_1507(VillagerOrdinanceScreen.preview());
        List<String> text = host.client.render().drawnText;
        assertTrue(text.contains("11111111...") && text.contains("42") && text.contains("Visible 2 / Locked 2"), text::toString);

        class_1646 librarian = host.villagers.get(0);
        host.useEntity(librarian);
        host.tick(5);
        // A new preview screen is opened so it reads the sync state as it is after the
        // interaction.
        host.client.method_1507(VillagerOrdinanceScreen.preview());
        List<String> synced = host.client.render().drawnText;
        assertTrue(synced.contains(librarian.method_5667().toString().substring(0, 8) + "...")
                && synced.contains(String.valueOf(librarian.method_5628())), synced::toString);
    }
}
