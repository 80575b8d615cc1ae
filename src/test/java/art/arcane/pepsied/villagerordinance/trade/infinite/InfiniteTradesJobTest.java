/*
 * Runs a villager in the test host and trades the way the game does: the villager's trade call,
 * then VillagerTradeExecutionBridge.handleTradeExecuted. With the default config, the first offer
 * is traded method_8248 times and then reports method_8255 true. After infinite trades is switched
 * on, the second offer is traded three times beyond that bound. Its method_8249 value must stay 0
 * after every trade and after a tick.
 */
package art.arcane.pepsied.villagerordinance.trade.infinite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;
import art.arcane.pepsied.villagerordinance.fabric.VillagerTradeExecutionBridge;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import net.minecraft.class_1914;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class InfiniteTradesJobTest {
    /**
     * Stops the host that startHost brought up, once after every test in the class.
     */
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void aTradesUsesDoNotRunOutWhenInfiniteTradesAreOn() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        host.useEntity(librarian);
        class_1914 offer = librarian.method_8264().get(0);

        // Off: trades use the offer up.
        for (int i = 0; i < offer.method_8248(); i++) {
            trade(librarian, offer);
        }
        host.tick(1);
        assertTrue(offer.method_8255());

        StandInHostSupport.setServerConfig("trade_behavior.infinite_trades_enabled", "true");
        // A different offer is used, so the first offer's used-up state cannot affect this result.
        class_1914 second = librarian.method_8264().get(1);
        for (int i = 0; i < second.method_8248() + 3; i++) {
            trade(librarian, second);
            // Checked after each trade, not only at the end, so the count has to be reset inside
            // the trade handler rather than on a later tick.
            assertEquals(0, second.method_8249());
        }
        host.tick(1);
        assertFalse(second.method_8255());
        assertEquals(0, second.method_8249());
    }

    /** A completed trade, followed by the handler AbstractVillagerMixin calls at the tail of method_8262. */
    private static void trade(class_1646 villager, class_1914 offer) {
        villager.trade(offer);
        VillagerTradeExecutionBridge.handleTradeExecuted(villager, offer);
    }
}
