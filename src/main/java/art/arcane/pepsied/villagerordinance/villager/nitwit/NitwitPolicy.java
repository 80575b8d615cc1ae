/*
 * Copies the two nitwit switches from the gameplay config's villager section into an immutable
 * record that NitwitPolicyService reads.
 */
package art.arcane.pepsied.villagerordinance.villager.nitwit;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;
import art.arcane.pepsied.villagerordinance.config.NitwitPolicyConfigModel;

import java.util.Objects;

public record NitwitPolicy(
    boolean convertExistingNitwitsToUnemployed,
    boolean preventNewNitwits
) {
    /**
     * Reads both booleans from the config when called, so the record keeps those values even if
     * the config changes later.
     */
    public static NitwitPolicy fromGameplay(final GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        final NitwitPolicyConfigModel config = gameplayConfig.villagers().nitwitPolicy();
        return new NitwitPolicy(config.convertExistingNitwitsToUnemployed(), config.preventNewNitwits());
    }
}
