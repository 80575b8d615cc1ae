/*
 * Replaces a bounded random roll that decides siege nights with the server config. A non-positive
 * bound, disabled sieges or a chance of 0 or less never start a siege, 100 or more always starts
 * one, and any other chance is rolled against 0–99.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.ServerConfigModel;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;

import java.util.Objects;

import net.minecraft.class_5819;

public final class ZombieSiegeHandler {
    private ZombieSiegeHandler() {
    }

    // Returns 0 when a siege night should start, 1 otherwise.
    public static int resolveSiegeNightRoll(class_5819 random, int vanillaBound) {
        Objects.requireNonNull(random, "random");
        if (vanillaBound <= 0) {
            return 1;
        }

        ServerConfigModel config = VillagerOrdinanceConfigState.server();
        if (!config.zombieSiegesEnabled()) {
            return 1;
        }

        int chancePercent = config.zombieSiegeNightChancePercent();
        if (chancePercent <= 0) {
            return 1;
        }
        if (chancePercent >= 100) {
            return 0;
        }

        // At 30 percent, rolls 0–29 return 0 and start a siege.
        return random.method_43048(100) < chancePercent ? 0 : 1;
    }
}
