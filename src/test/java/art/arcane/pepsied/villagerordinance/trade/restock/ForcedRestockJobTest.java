/*
 * Drives a villager in the test host through a used-up offer, then switches the config to
 * time-of-day forced restock with an all-demand reset. Under the default mode the offer stays used
 * up after five more ticks. One tick after the switch, both its method_8249 and method_21725
 * values are 0.
 */
package art.arcane.pepsied.villagerordinance.trade.restock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.StandInHostSupport;

import net.fabricmc.loader.impl.ExampleHost;
import net.minecraft.class_1646;
import net.minecraft.class_1914;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ForcedRestockJobTest {
    @AfterAll
    static void stop() {
        StandInHostSupport.stopHost();
    }

    @Test
    void anExhaustedOfferIsRestockedOnTheNextTickAndItsDemandReset() {
        ExampleHost host = StandInHostSupport.startHost();
        class_1646 librarian = host.villagers.get(0);
        class_1914 offer = librarian.method_8264().get(0);
        host.tick(20);
        offer.method_8254();
        // Vanilla mode: outside work hours nothing restocks the villager.
        host.tick(5);
        assertTrue(offer.method_8255());

        // Config values are given as JSON-style text, so the mode names are quoted strings and the
        // boolean is bare.
        StandInHostSupport.setServerConfig("trade_behavior.forced_restock_mode", "\"time_of_day_only\"");
        StandInHostSupport.setServerConfig("trade_behavior.reset_demand_on_restock", "true");
        StandInHostSupport.setServerConfig("trade_behavior.restock_demand_reset_mode", "\"all_demand\"");
        host.tick(1);
        assertEquals(0, offer.method_8249());
        // The restock raised demand by the uses (12); the reset cleared it.
        assertEquals(0, offer.method_21725());
    }
}
