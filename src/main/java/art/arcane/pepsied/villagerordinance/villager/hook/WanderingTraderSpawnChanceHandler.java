/*
 * Supplies the one-in-X bound for wandering trader spawn rolls from server config, in place of the
 * given vanilla bound.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.ServerConfigModel;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;

public final class WanderingTraderSpawnChanceHandler {
    private WanderingTraderSpawnChanceHandler() {
    }

    public static int resolveSpawnOneInXChance(int vanillaBound) {
        // A bound of zero or less gives 1; otherwise the bound's value is ignored and the
        // configured value is used, floored at 1, so 0 or -5 becomes 1 and 20 stays 20.
        if (vanillaBound <= 0) {
            return 1;
        }

        ServerConfigModel config = VillagerOrdinanceConfigState.server();
        return Math.max(1, config.wanderingTraderSpawnOneInXChance());
    }
}
