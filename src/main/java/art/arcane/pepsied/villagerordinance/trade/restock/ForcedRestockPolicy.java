/*
 * Forced-restock settings that ForcedRestockService.apply reads: the mode, whether demand is reset
 * when a restock happens, and how it is reset. fromGameplay copies all three from the gameplay
 * config's trades section.
 */
package art.arcane.pepsied.villagerordinance.trade.restock;

import art.arcane.pepsied.villagerordinance.config.ForcedRestockMode;
import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;
import art.arcane.pepsied.villagerordinance.config.RestockDemandResetMode;

import java.util.Objects;

public record ForcedRestockPolicy(
    ForcedRestockMode mode,
    boolean resetDemandOnRestock,
    RestockDemandResetMode demandResetMode
) {
    /**
     * mode and demandResetMode must be non-null; the boolean needs no check.
     */
    public ForcedRestockPolicy {
        mode = Objects.requireNonNull(mode, "mode");
        demandResetMode = Objects.requireNonNull(demandResetMode, "demandResetMode");
    }

    /**
     * Gives a policy with demand reset off. ALL_DEMAND is then used only to pick the message text,
     * and without a reset both modes produce the same text.
     */
    public ForcedRestockPolicy(ForcedRestockMode mode) {
        this(mode, false, RestockDemandResetMode.ALL_DEMAND);
    }

    /**
     * A null config fails fast here rather than inside the trades() chain.
     */
    public static ForcedRestockPolicy fromGameplay(GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        return new ForcedRestockPolicy(
            gameplayConfig.trades().forcedRestockMode(),
            gameplayConfig.trades().resetDemandOnRestock(),
            gameplayConfig.trades().restockDemandResetMode()
        );
    }
}
