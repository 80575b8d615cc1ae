/*
 * Limits on manual trade rerolls for each villager: how many may be used and how many ticks must
 * pass between them. The factory takes both from the gameplay configuration's autoCycle section.
 */
package art.arcane.pepsied.villagerordinance.reroll;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;

import java.util.Objects;

public record ManualRerollPolicy(
        int maxRerolls,
        int rerollDelayTicks
) {
    /**
     * A delay of zero lets a villager reroll again on the same tick, because the service compares
     * with a strict less-than.
     */
    public ManualRerollPolicy {
        if (maxRerolls < 1) {
            throw new IllegalArgumentException("maxRerolls must be >= 1");
        }
        if (rerollDelayTicks < 0) {
            throw new IllegalArgumentException("rerollDelayTicks must be >= 0");
        }
    }

    /**
     * Config values go through the constructor checks, so an out-of-range setting throws here.
     */
    public static ManualRerollPolicy fromGameplay(GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        return new ManualRerollPolicy(
                gameplayConfig.autoCycle().maxRerolls(),
                gameplayConfig.autoCycle().rerollDelayTicks()
        );
    }
}
