/*
 * Input for one detrain: the target villager, the acting player, the game tick and the villager's
 * current state.
 */
package art.arcane.pepsied.villagerordinance.villager.reset;

import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;
import java.util.UUID;

public record DetrainRequest(
    VillagerTarget villager,
    UUID playerUuid,
    long gameTick,
    VillagerDetrainState villagerState
) {
    /**
     * Rejects null references and a negative gameTick; a tick of 0 is accepted.
     */
    public DetrainRequest {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(playerUuid, "playerUuid");
        Objects.requireNonNull(villagerState, "villagerState");
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }
    }
}
