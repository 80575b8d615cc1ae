/*
 * Outcome of a nitwit evaluation: its status, a readable message, the resulting state and whether
 * a conversion happened.
 */
package art.arcane.pepsied.villagerordinance.villager.nitwit;

import java.util.Objects;

public record NitwitPolicyResult(
    NitwitPolicyStatus status,
    String message,
    VillagerNitwitState villagerState,
    boolean converted
) {
    /**
     * All three reference components must be non-null.
     */
    public NitwitPolicyResult {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(message, "message");
        Objects.requireNonNull(villagerState, "villagerState");
    }
}
