/*
 * Opens the village trade browser with the overlay key binding and drives it through the host
 * client's clicks, typing and key presses. With a farmer spawned, it lists two villagers within
 * 256 blocks, sorted by name. Choosing distance in the sort dropdown reorders the list and writes
 * sort_mode to the client config. Searching "farmer" filters to one. Moving the radius slider to 8
 * drops the farmer and writes browse_radius_blocks. Clicking the remaining card sends only the
 * open-trade request and shows a calling status.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.client.input.VillagerOrdinanceKeyBindings;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_3852;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TradeBrowserScreenJobTest {
    /**
     * Card labels as drawn, cut short with "..."; list order is judged by where each appears in
     * the drawn text.
     */
    private static final String FARMER = "entity.minecraft.villager.farmer L1 ...";
    private static final String LIBRARIAN = "entity.minecraft.villager.librarian L...";

    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void keyOpensTheBrowserWhoseSearchSortAndRadiusWorkAndWhoseCardRequestsTheTrade() throws IOException {
        ExampleHost host = StandInHostSupport.startHost();
        host.spawnVillager(class_3852.FARMER, 1, 20.5, null);
        VillagerOrdinanceKeyBindings.toggleOverlay().press();
        host.tick(3);
        assertInstanceOf(VillageTradeBrowserScreen.class, host.client.field_1755);
        assertTrue(text(host).contains("Within 256 blocks: 2 villagers"), () -> text(host).toString());
        // indexOf gives draw order, so the smaller index is the card drawn first.
        assertTrue(text(host).indexOf(FARMER) < text(host).indexOf(LIBRARIAN), "sorted by name");

        assertTrue(host.client.clickButton("Sort: Name v"));
        // The first option of the open dropdown under the sort button: distance.
        host.client.click(500, 115);
        assertTrue(text(host).indexOf(LIBRARIAN) < text(host).indexOf(FARMER), "sorted by distance");
        // The chosen sort reaches the config file at once, with no save step.
        assertTrue(Files.readString(StandInHostSupport.clientConfigPath()).contains("sort_mode = \"distance\""));

        assertTrue(host.client.clickButton("Search"));
        host.client.typeText("farmer");
        assertTrue(text(host).contains("Within 256 blocks: 1 villagers") && !text(host).contains(LIBRARIAN), () -> text(host).toString());
        // Six backspaces erase the six letters of "farmer", so the full list is back before the
        // radius check.
        for (int i = 0; i < 6; i++) {
            host.client.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        }

        // The left end of the radius slider: the smallest radius, which leaves the farmer out.
        host.client.click(656, 95);
        host.tick(3);
        assertTrue(text(host).contains("Within 8 blocks: 1 villagers") && !text(host).contains(FARMER), () -> text(host).toString());
        assertTrue(Files.readString(StandInHostSupport.clientConfigPath()).contains("browse_radius_blocks = 8"));

        List<String> received = ServerPlayNetworking.receivedPayloadIds();
        received.clear();
        // The first card's position; at radius 8 only the librarian's card is left to click.
        host.client.click(88, 123);
        // Exact list equality proves the click sends this one payload and nothing else.
        assertEquals(List.of("villager_ordinance:c2s_request_open_village_trade"), received);
        assertTrue(text(host).contains("Calling entity.minecraft.villager.librarian over..."), () -> text(host).toString());
    }

    /**
     * Renders a fresh frame on each call, so every check sees the screen's current state.
     */
    private static List<String> text(ExampleHost host) {
        return host.client.render().drawnText;
    }
}
