/*
 * Holds the server-side limits for auto-cycling, built from the gameplay config, and clamps a
 * player's requested cycle settings to those limits. A policy supplies the delay, reroll cap and
 * duration for a session. It also decides how many rerolls may run within a single game tick.
 */
package art.arcane.pepsied.villagerordinance.cycle;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;
import art.arcane.pepsied.villagerordinance.network.model.CycleSettings;

import java.util.Objects;

public record AutoCyclePolicy(boolean enabled,
                              int maxRerolls,
                              long maxDurationTicks,
                              int rerollDelayTicks,
                              boolean superchargedEnabled,
                              boolean dynamicRerollsPerTickEnabled,
                              int rerollsPerTick) {
    /**
     * Rejects out-of-range values at construction, so every policy allows at least one reroll, one
     * tick of duration and one reroll per tick, and has a non-negative delay.
     */
    public AutoCyclePolicy {
        if (maxRerolls < 1) {
            throw new IllegalArgumentException("maxRerolls must be >= 1");
        }
        if (maxDurationTicks < 1L) {
            throw new IllegalArgumentException("maxDurationTicks must be >= 1");
        }
        if (rerollDelayTicks < 0) {
            throw new IllegalArgumentException("rerollDelayTicks must be >= 0");
        }
        if (rerollsPerTick < 1) {
            throw new IllegalArgumentException("rerollsPerTick must be >= 1");
        }
    }

    public static AutoCyclePolicy fromGameplay(GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        GameplayConfigModel.AutoCycleRules rules = gameplayConfig.autoCycle();
        // Dynamic rerolls per tick count only when supercharging is on; with supercharging off
        // this flag is forced false whatever the config says.
        return new AutoCyclePolicy(rules.enabled(),
                rules.maxRerolls(),
                rules.maxTimeTicks(),
                rules.rerollDelayTicks(),
                rules.superchargedEnabled(),
                rules.superchargedEnabled() && rules.dynamicSuperchargedRerollsPerTick(),
                rules.rerollsPerTick());
    }

    public CycleSettings applyTo(CycleSettings requestedSettings) {
        Objects.requireNonNull(requestedSettings, "requestedSettings");
        // The server delay always replaces the requested one. Rerolls take the smaller of request
        // and cap, with a floor of 1. Duration takes the smaller of request and cap, with a floor
        // of 20 ticks. For example, a request of 500 rerolls against a cap of 200 gives 200, and a
        // requested duration of 5 against a cap of 1200 gives 20.
        return new CycleSettings(rerollDelayTicks,
                Math.max(1, Math.min(requestedSettings.maxRerolls(), maxRerolls)),
                Math.max(20L, Math.min(requestedSettings.maxDurationTicks(), maxDurationTicks)));
    }

    /**
     * Returns 1 when supercharging is off. Otherwise it returns Integer.MAX_VALUE in dynamic mode,
     * which sets no per-tick bound here, or the configured rerollsPerTick.
     */
    public int effectiveRerollsPerTick() {
        if (!superchargedEnabled) {
            return 1;
        }

        return dynamicRerollsPerTickEnabled ? Integer.MAX_VALUE : rerollsPerTick;
    }
}
