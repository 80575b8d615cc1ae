/*
 * Input for one nitwit policy evaluation: the target, the hook, the tick, the current state and
 * two flags from the caller.
 */
package art.arcane.pepsied.villagerordinance.villager.nitwit;

import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record NitwitPolicyRequest(
    VillagerTarget villager,
    NitwitPolicyHook hook,
    long gameTick,
    VillagerNitwitState villagerState,
    boolean newNitwitWouldAppear,
    boolean preventionAllowed
) {
    /**
     * Rejects null references and negative ticks, while tick 0 is allowed. The two booleans are
     * not checked here; the service combines them with the policy flags.
     */
    public NitwitPolicyRequest {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(hook, "hook");
        Objects.requireNonNull(villagerState, "villagerState");
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }
    }
}
