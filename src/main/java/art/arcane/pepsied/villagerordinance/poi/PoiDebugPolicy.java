/*
 * Holds the single switch that decides whether POI debug actions are offered and applied. The
 * factory reads it from the gameplay configuration's poiDebug section.
 */
package art.arcane.pepsied.villagerordinance.poi;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;

import java.util.Objects;

public record PoiDebugPolicy(
        boolean actionsEnabled
) {
    public static PoiDebugPolicy fromGameplay(GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        return new PoiDebugPolicy(gameplayConfig.poiDebug().actionsEnabled());
    }
}
