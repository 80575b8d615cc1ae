/*
 * Per-villager manual reroll record: who rerolled last, how many rerolls have been used and the
 * tick of the last one.
 */
package art.arcane.pepsied.villagerordinance.reroll;

import java.util.Objects;
import java.util.UUID;

public record ManualRerollState(
        UUID lastPlayerUuid,
        int rerollsUsed,
        long lastRerollGameTick
) {
    public ManualRerollState {
        Objects.requireNonNull(lastPlayerUuid, "lastPlayerUuid");
        if (rerollsUsed < 0) {
            throw new IllegalArgumentException("rerollsUsed must be >= 0");
        }
        if (lastRerollGameTick < 0L) {
            throw new IllegalArgumentException("lastRerollGameTick must be >= 0");
        }
    }

    /**
     * Cooldown end is last tick plus delay. For example, last tick 100 with delay 20 gives 120,
     * and a request at 120 is allowed.
     */
    public long nextAllowedGameTick(ManualRerollPolicy policy) {
        Objects.requireNonNull(policy, "policy");
        return lastRerollGameTick + policy.rerollDelayTicks();
    }

    /**
     * Returns a new record with the count raised by one. The player and tick are replaced, not
     * combined.
     */
    public ManualRerollState next(UUID playerUuid, long gameTick) {
        return new ManualRerollState(playerUuid, rerollsUsed + 1, gameTick);
    }
}
