/*
 * End-to-end tests that drive the condition editor through a host by clicking buttons by label,
 * typing text, pressing keys and ticking, then check the drawn text, the synced villager state and
 * the saved profiles. Each test starts from openConditionEditor, which uses the first villager,
 * waits a few ticks, then clicks "VO" and "Conditions". The helpers share one rule: click fails
 * the test at once when no button carries the label, so a missing screen shows up where it happens
 * and not at a later assertion.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorPersistence;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionProfileCollection;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.sync.SyncedVillagerState;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.ExampleHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ConditionEditorJobTest {
    @AfterAll
    static void stop() {
        // Runs once after the last test in this class.
        StandInHostSupport.stopHost();
    }

    @Test
    void conditionBuiltOnTheScreensIsAppliedShownAndSentWithTheAutoCycle() {
        ExampleHost host = openConditionEditor();
        StandInHostSupport.setServerConfig("trade_behavior.allow_rerolls_after_trading", "true");
        click(host, "Add Condition");
        click(host, "Add Field");
        // The first "(not set)" opens the item picker; the assertion below checks that Escape
        // returns to ConditionFilterEditScreen instead of closing the editor.
        click(host, "(not set)");
        // Escape leaves the picker while its search box has focus, and a resize keeps each row picking what it shows.
        host.client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(ConditionFilterEditScreen.class, host.client.field_1755);
        click(host, "(not set)");
        // Calls init again with the sizes the open screen already holds, so its rows are rebuilt
        // before the search and the click on "enchanted_book" goes through the rebuilt rows.
        host.client.field_1755.init(host.client, host.client.field_1755.field_22789, host.client.field_1755.field_22790);
        host.client.typeText("enchanted");
        click(host, "enchanted_book");
        click(host, "Done");
        click(host, "Add Field");
        click(host, "Sell Item v");
        click(host, "Sell Item Enchantment");
        click(host, "(not set)");
        host.client.typeText("mending");
        click(host, "Mending");
        click(host, "Done");
        // The first Done closes the field screen and the second closes the condition screen.
        click(host, "Done");
        // Cancel drops what was changed on the field screen, then on the condition screen.
        click(host, "Edit");
        click(host, "Edit");
        // "On" is toggled on the field screen, which the first Edit opened through the condition
        // screen. Cancel must drop only that change, and Done keeps the condition.
        click(host, "On");
        click(host, "Cancel");
        click(host, "Done");
        click(host, "Edit");
        // Removes a field, then Cancel restores it, so the summary below still lists both fields.
        click(host, "X");
        click(host, "Cancel");
        assertTrue(text(host).contains("[Cond] Sell Item = enchanted_book & Sell Item Enchantment contains mending 1+"), () -> text(host).toString());
        click(host, "Apply");
        assertTrue(text(host).stream().anyMatch(line -> line.startsWith("Conditions: 1 condition")), () -> text(host).toString());

        // Cleared so the check after Start sees only payloads sent by that click.
        ServerPlayNetworking.receivedPayloadIds().clear();
        click(host, "Start");
        assertTrue(ServerPlayNetworking.receivedPayloadIds().contains("villager_ordinance:c2s_start_auto_cycle"));
        // At most 60 rounds of 10 ticks, which is 600 ticks, and it stops early once the cycle is
        // no longer active.
        for (int i = 0; i < 60 && synced(host).cycleViewState().active(); i++) {
            host.tick(10);
        }
        // The stop's row index must point at an offer that meets both fields of the condition.
        CycleViewState.MatchSnapshot match = synced(host).cycleViewState().lastStop().match();
        assertTrue(synced(host).tradeViewState().offers().stream().anyMatch(offer -> offer.meta().absoluteRowIndex() == match.absoluteRowIndex()
                && offer.sellItem().itemId().equals("minecraft:enchanted_book")
                && offer.sellItemEnchantments().contains(new EnchantmentSnapshot("minecraft:mending", 1))), () -> synced(host).toString());
    }

    @Test
    void textViewShowsTheConditionsAppliesEditedTextAndShowsBadTextAsAnError() {
        ExampleHost host = openConditionEditor();
        click(host, "Text View");
        assertTrue(text(host).contains("group AND"));
        // typeLines presses Enter before each line, so the text goes below "group AND". Two spaces
        // of indent put a condition under the group, and four put a field under the condition.
        typeLines(host, "  condition", "    sell_item = minecraft:enchanted_book", "    sell_item_enchantment contains minecraft:mending@1");
        click(host, "Apply Text");
        assertInstanceOf(ConditionEditorScreen.class, host.client.field_1755);
        assertTrue(text(host).contains("[Cond] Sell Item = enchanted_book & Sell Item Enchantment contains mending 1+"), () -> text(host).toString());

        click(host, "Text View");
        assertTrue(text(host).contains("    sell_item_enchantment contains minecraft:mending@1"), () -> text(host).toString());
        typeLines(host, "  bogus");
        click(host, "Apply Text");
        // Bad text keeps the text view open and shows the error instead of applying.
        assertInstanceOf(ConditionTextViewScreen.class, host.client.field_1755);
        assertTrue(text(host).contains("Line 5: a field line belongs under a 'condition' line"), () -> text(host).toString());
        click(host, "Done");
        assertTrue(text(host).contains("Profile: Default · Root Group · 1 condition · AND"), () -> text(host).toString());
        // Nothing was applied from the main screen in this test, so Cancel leaves the shown
        // conditions empty.
        click(host, "Cancel");
        assertTrue(text(host).stream().anyMatch(line -> line.startsWith("Conditions: No conditions")), () -> text(host).toString());
    }

    @Test
    void profilesAreSavedCopiedImportedClonedRenamedReorderedDeletedAndKeptOverARestart() {
        ExampleHost host = openConditionEditor();
        // Clone Trades makes one condition per visible offer. Removing one with X leaves offers -
        // 1, which the last assertion checks after the restart.
        int offers = synced(host).tradeViewState().visibleOffers().size();
        click(host, "Profiles");
        click(host, "Clone Trades");
        assertTrue(text(host).contains(offers + " conditions · AND"), () -> text(host).toString());
        click(host, "Up");
        click(host, "Select");
        click(host, "X");
        click(host, "Profiles");
        click(host, "Save Profile");
        click(host, "Profile Name");
        // Ctrl+X cuts the name already in the box, so the typed "Books" replaces it.
        host.client.keyDown(GLFW.GLFW_KEY_LEFT_CONTROL);
        host.client.pressKey(GLFW.GLFW_KEY_X);
        host.client.keyUp(GLFW.GLFW_KEY_LEFT_CONTROL);
        host.client.typeText("Books");
        click(host, "Rename");
        click(host, "Copy");
        click(host, "Import");
        // The imported copy clashes with "Books" and gets " (2)" added. Delete then removes it,
        // leaving two profiles.
        assertTrue(text(host).contains("Imported profile Books (2)."), () -> text(host).toString());
        click(host, "Delete");
        click(host, "Dn");
        click(host, "Back to Conditions");
        click(host, "Apply");

        // After the restart the profiles are read back through ConditionEditorPersistence, which
        // checks that they were kept.
        StandInHostSupport.restart(host);
        ConditionProfileCollection profiles = ConditionEditorPersistence.currentProfiles();
        assertEquals(List.of("Default", "Books"), List.of(profiles.profile(0).name(), profiles.profile(1).name()));
        assertEquals(2, profiles.profileCount());
        assertEquals("Books", profiles.activeProfileName());
        assertEquals((offers - 1) + " conditions · AND", profiles.profile(1).summary());
    }

    private static ExampleHost openConditionEditor() {
        ExampleHost host = StandInHostSupport.startHost();
        host.useEntity(host.villagers.get(0));
        host.tick(5);
        click(host, "VO");
        host.tick(2);
        click(host, "Conditions");
        return host;
    }

    private static SyncedVillagerState synced(ExampleHost host) {
        // Looks up the state by the first villager's method_5667 value; orElseThrow fails the test
        // if none was synced.
        return VillagerOrdinanceClientSyncState.stateFor(host.villagers.get(0).method_5667()).orElseThrow();
    }

    private static void typeLines(ExampleHost host, String... lines) {
        for (String line : lines) {
            host.client.pressKey(GLFW.GLFW_KEY_ENTER);
            host.client.typeText(line);
        }
    }

    private static List<String> text(ExampleHost host) {
        // Renders anew on each call, so every check reads the current screen.
        return host.client.render().drawnText;
    }

    private static void click(ExampleHost host, String label) {
        // The failure message names the object in field_1755 to show where the label was missing.
        assertTrue(host.client.clickButton(label), () -> "no button " + label + " on " + host.client.field_1755);
    }
}
