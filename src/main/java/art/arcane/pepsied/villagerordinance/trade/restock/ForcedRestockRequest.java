/*
 * Snapshot of the villager and world conditions when a player asks for a forced restock;
 * ForcedRestockService.apply checks its window, job-site and workstation flags and the trade state
 * in a fixed order. The constructor rejects null references and a negative gameTick or dayTime.
 */
package art.arcane.pepsied.villagerordinance.trade.restock;

import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;
import java.util.UUID;

public record ForcedRestockRequest(
    VillagerTarget villager,
    UUID playerUuid,
    String professionId,
    long gameTick,
    long dayTime,
    boolean vanillaRestockAvailable,
    boolean restockWindowOpen,
    boolean villagerHasValidJobSite,
    boolean workstationMatchesProfession,
    boolean villagerWorking,
    VillagerTradeRuntimeState tradeState
) {
    public ForcedRestockRequest {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(playerUuid, "playerUuid");
        Objects.requireNonNull(professionId, "professionId");
        Objects.requireNonNull(tradeState, "tradeState");
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }
        if (dayTime < 0L) {
            throw new IllegalArgumentException("dayTime must be >= 0");
        }
    }
}
