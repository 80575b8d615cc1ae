/*
 * Holds the limits for a reroll cycle and checks them when built: a tick delay of zero is allowed,
 * but there must be at least one reroll and at least one tick of duration.
 */
package art.arcane.pepsied.villagerordinance.network.model;

public record CycleSettings(int tickDelay, int maxRerolls, long maxDurationTicks) {
    public CycleSettings {
        if (tickDelay < 0) {
            throw new IllegalArgumentException("tickDelay must be >= 0");
        }
        if (maxRerolls < 1) {
            throw new IllegalArgumentException("maxRerolls must be >= 1");
        }
        if (maxDurationTicks < 1L) {
            throw new IllegalArgumentException("maxDurationTicks must be >= 1");
        }
    }
}
