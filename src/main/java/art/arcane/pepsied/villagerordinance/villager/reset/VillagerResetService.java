/*
 * Applies a detrain when DetrainPolicy allows it. It clears the villager's entries in four
 * services, keyed by the villager's UUID, then returns the rebuilt state with all reset flags set.
 * The no-argument constructor creates its own instance of each service, while the four-argument
 * constructor takes instances from the caller.
 */
package art.arcane.pepsied.villagerordinance.villager.reset;

import art.arcane.pepsied.villagerordinance.cycle.CycleSessionManager;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheInvalidationReason;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheService;
import art.arcane.pepsied.villagerordinance.trade.infinite.InfiniteTradesService;
import art.arcane.pepsied.villagerordinance.trade.restock.ForcedRestockService;

import java.util.Objects;
import java.util.UUID;

public final class VillagerResetService {
    private final LockedTradeCacheService lockedTradeCacheService;
    private final CycleSessionManager cycleSessionManager;
    private final InfiniteTradesService infiniteTradesService;
    private final ForcedRestockService forcedRestockService;

    public VillagerResetService() {
        this(
            new LockedTradeCacheService(),
            new CycleSessionManager(),
            new InfiniteTradesService(),
            new ForcedRestockService()
        );
    }

    public VillagerResetService(
        final LockedTradeCacheService lockedTradeCacheService,
        final CycleSessionManager cycleSessionManager,
        final InfiniteTradesService infiniteTradesService,
        final ForcedRestockService forcedRestockService
    ) {
        this.lockedTradeCacheService = Objects.requireNonNull(lockedTradeCacheService, "lockedTradeCacheService");
        this.cycleSessionManager = Objects.requireNonNull(cycleSessionManager, "cycleSessionManager");
        this.infiniteTradesService = Objects.requireNonNull(infiniteTradesService, "infiniteTradesService");
        this.forcedRestockService = Objects.requireNonNull(forcedRestockService, "forcedRestockService");
    }

    public DetrainResult applyDetrain(
        final DetrainRequest request,
        final DetrainPolicy policy
    ) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(policy, "policy");

        // A disabled policy returns before any service is touched and echoes the incoming state
        // unchanged.
        if (!policy.enabled()) {
            return new DetrainResult(
                DetrainStatus.DENIED_DISABLED,
                "Detrain is disabled by the server configuration.",
                request.villagerState(),
                false,
                false,
                false
            );
        }

        // All four resets use the target villager's UUID, not the requesting player's UUID.
        final UUID villagerUuid = request.villager().villagerUuid();
        // The resets run before the state is rebuilt, so if any of them throws, no result is
        // returned.
        this.lockedTradeCacheService.invalidate(villagerUuid, LockedTradeCacheInvalidationReason.DETRAINED);
        this.cycleSessionManager.reset(villagerUuid);
        this.infiniteTradesService.resetVillager(villagerUuid);
        this.forcedRestockService.reset(villagerUuid);

        // resetForDetrain keeps the social component, which is why the message says gossip and
        // discounts are preserved.
        final VillagerDetrainState resetState = request.villagerState().resetForDetrain();
        // All three flags are true because the four reset calls above have completed.
        return new DetrainResult(
            DetrainStatus.APPLIED,
            "Detrain reset profession-bound villager state while preserving gossip and discounts.",
            resetState,
            true,
            true,
            true
        );
    }
}
