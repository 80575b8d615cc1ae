/*
 * Holds the single on/off switch for infinite trades; fromGameplay reads it from the gameplay
 * config's trades section and rejects a null config.
 */
package art.arcane.pepsied.villagerordinance.trade.infinite;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;

import java.util.Objects;

public record InfiniteTradesPolicy(boolean enabled) {

    public static InfiniteTradesPolicy fromGameplay(GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        return new InfiniteTradesPolicy(gameplayConfig.trades().infiniteTradesEnabled());
    }
}
