/*
 * Walks one open-trade request through each path the server takes, depending on distance and on
 * the trade_browser settings. These paths are: calling the villager toward the player, cancelling
 * that walk, opening once the villager arrives, opening at once when in reach, refusing when every
 * long-range path is off, and opening at range. The same payload for the first host villager is
 * resent throughout. The player's position, open menu and server settings carry over from step to
 * step, so the steps must stay in this order. RemoteMerchantValidityAccess is checked last to show
 * that a ranged menu stays valid only for its own villager and only while it is open.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.network.RemoteMerchantValidityAccess;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SCancelVillageTradeRequestPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestOpenVillageTradePayload;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerInspectionPolicy;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import net.minecraft.class_1728;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class OpenVillageTradeJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void browserOpensTradesInReachCallsVillagersOverOrOpensAtLongRange() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        C2SRequestOpenVillageTradePayload open = new C2SRequestOpenVillageTradePayload(VillagerInspectionPolicy.targetFor(librarian), 64);

        // Out of reach with long-range trading off: the villager is called over; a cancel stops it.
        double startX = librarian.method_23317();
        // Moves the player away so that the villager starts out of reach.
        host.player.method_5814(14.5, 64, 2.5);
        FabricVillagerOrdinanceClientNetworking.sendToServer(open);
        // A few ticks let the villager start moving; an x greater than its start means it is
        // heading toward the player at x 14.5.
        host.tick(3);
        double calledX = librarian.method_23317();
        assertTrue(calledX > startX);
        FabricVillagerOrdinanceClientNetworking.sendToServer(new C2SCancelVillageTradeRequestPayload());
        // After the cancel, the villager must hold the position it had reached for 80 ticks, and
        // no class_1728 menu may have opened.
        host.tick(80);
        assertEquals(calledX, librarian.method_23317());
        assertFalse(host.player.field_7512 instanceof class_1728);

        // Called over again, it walks up and the trade opens once it is in reach.
        FabricVillagerOrdinanceClientNetworking.sendToServer(open);
        // No second request is needed: the pending open from this send fires by itself once the
        // villager has walked into reach within 50 ticks.
        host.tick(50);
        assertInstanceOf(class_1728.class, host.player.field_7512);
        assertSame(host.player, librarian.method_8257());
        // The player is the villager's trading partner (method_8257), and method_5858 to the
        // player is at most 6.25, the reach that the later ranged check exceeds.
        assertTrue(librarian.method_5858(host.player) <= 6.25);

        // In reach it opens at once.
        host.player.method_7346();
        FabricVillagerOrdinanceClientNetworking.sendToServer(open);
        assertInstanceOf(class_1728.class, host.player.field_7512);

        // Without pathfinding or the stuck fallback a far villager is refused.
        host.player.method_7346();
        // Puts the player 30 further along x than the villager so the request is clearly out of
        // reach.
        host.player.method_5814(librarian.method_23317() + 30, 64, 2.5);
        // Both long-range fallbacks are turned off while long-range trading itself has not yet
        // been enabled, which leaves the server no way to serve the request.
        StandInHostSupport.setServerConfig("trade_browser.long_range_trading_pathfind_enabled", "false");
        StandInHostSupport.setServerConfig("trade_browser.long_range_trading_stuck_fallback_enabled", "false");
        FabricVillagerOrdinanceClientNetworking.sendToServer(open);
        assertFalse(host.player.field_7512 instanceof class_1728);
        assertEquals("Long-range trading is disabled on this server.", host.player.messages.get(host.player.messages.size() - 1).text().getString());

        // With long-range trading on it opens at range, and the merchant menu stays valid there
        // (the check MerchantMenuMixin makes) until the menu closes.
        StandInHostSupport.setServerConfig("trade_browser.long_range_trading_disabled", "false");
        FabricVillagerOrdinanceClientNetworking.sendToServer(open);
        assertInstanceOf(class_1728.class, host.player.field_7512);
        // One tick lets the per-tick state settle before distance and menu validity are read.
        host.tick(1);
        assertTrue(librarian.method_5858(host.player) > 6.25);
        assertTrue(RemoteMerchantValidityAccess.allows(host.player, librarian.method_5667()));
        // Access is tied to the villager the menu was opened for; a second host villager is
        // refused.
        assertFalse(RemoteMerchantValidityAccess.allows(host.player, host.villagers.get(1).method_5667()));
        host.player.method_7346();
        // After the menu closes and a tick passes, the ranged allowance for the librarian is gone.
        host.tick(1);
        assertFalse(RemoteMerchantValidityAccess.allows(host.player, librarian.method_5667()));
    }
}
