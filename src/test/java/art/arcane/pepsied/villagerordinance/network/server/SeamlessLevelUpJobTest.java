/*
 * Checks that a trade which carries a librarian into its next level raises the level right away.
 * It also checks that the offers unlocked are exactly the locked tier 3 offers the synced trade
 * view showed beforehand. The preview is read after useEntity and two ticks, once the client sync
 * state for the villager exists. The tier helper turns offers into comparable strings.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;

import java.util.List;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import net.minecraft.class_1914;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class SeamlessLevelUpJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void aTradeThatReachesTheNextLevelUnlocksThePreviewedOffersAtOnce() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        host.useEntity(librarian);
        host.tick(2);
        // Captures the previewed locked tier 3 offers; the list must be non-empty, or the final
        // equality would hold without proving anything.
        List<String> lockedTierThree = tier(tradeView(librarian).lockedOffers(), 3);
        assertFalse(lockedTierThree.isEmpty());

        // method_19625 is given 69 before the trade so that trading offer index 2 takes the
        // villager to level 3, which the assertions below check.
        librarian.method_19625(69);
        class_1914 offer = librarian.method_8264().get(2);
        librarian.trade(offer);
        // Only one tick passes before the level is checked.
        host.tick(1);
        // Level 3 at once, not after vanilla's 40-tick delay, still trading with the player.
        assertEquals(3, librarian.method_7231().method_16925());
        assertEquals(host.player, librarian.method_8257());
        // The new offers are the ones the preview showed as locked.
        assertEquals(lockedTierThree, tier(tradeView(librarian).visibleOffers(), 3));
    }

    private static TradeViewState tradeView(class_1646 villager) {
        return VillagerOrdinanceClientSyncState.stateFor(villager.method_5667()).orElseThrow().tradeViewState();
    }

    private static List<String> tier(List<OfferSnapshot> offers, int tier) {
        // Keeps offers of the given tier in their original order and joins the buy items, sell
        // item and enchantments into one string each, so previewed and unlocked lists compare
        // entry by entry.
        return offers.stream().filter(offer -> offer.meta().tier() == tier)
                .map(offer -> offer.firstBuyItem() + " " + offer.secondBuyItem() + " -> " + offer.sellItem() + offer.sellItemEnchantments())
                .toList();
    }
}
