/*
 * Gives a LockedTradeCacheService a cache for one villager and runs
 * VillagerResetService.applyDetrain twice on one request. With DetrainPolicy(false) the status
 * must be DENIED_DISABLED and the cache must stay. With DetrainPolicy(true) the status must be
 * APPLIED and the cache must be gone with reason DETRAINED. The returned state must be unemployed
 * at level 1 with trade progress and job site cleared, while the social state is unchanged.
 */
package art.arcane.pepsied.villagerordinance.villager.reset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.cycle.CycleSessionManager;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheInvalidationReason;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheService;
import art.arcane.pepsied.villagerordinance.persistence.VillagerPersistentState;
import art.arcane.pepsied.villagerordinance.trade.infinite.InfiniteTradesService;
import art.arcane.pepsied.villagerordinance.trade.restock.ForcedRestockService;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DetrainPolicyTest {
    @Test
    void disabledDetrainTouchesNothingAndAnAppliedOneClearsCachesButKeepsSocialState() {
        UUID villagerUuid = UUID.randomUUID();
        LockedTradeCacheService caches = new LockedTradeCacheService();
        // The cache is loaded through persistent state, so the service has an entry that
        // detraining can invalidate.
        caches.restorePersistentState(VillagerPersistentState.forLockedTradeCache(LockedTradeCache.create(villagerUuid, "minecraft:librarian", 2, List.of())));
        VillagerResetService service = new VillagerResetService(caches, new CycleSessionManager(), new InfiniteTradesService(), new ForcedRestockService());
        // This same object goes into the expected result, so the equality check shows the social
        // state passed through unchanged.
        VillagerSocialState social = new VillagerSocialState(List.of("gossip"), 3, 2);
        VillagerDetrainState baby = new VillagerDetrainState(false, "minecraft:librarian", 3,
                new VillagerTradeProgressState(40, List.of(), 2, 1, 100L, true), new VillagerJobSiteState(true, true), social);
        DetrainRequest request = new DetrainRequest(new VillagerTarget(villagerUuid, 1, new VillagerTarget.WorldPosition("minecraft:overworld", 0, 64, 0)),
                UUID.randomUUID(), 10L, baby);

        assertEquals(DetrainStatus.DENIED_DISABLED, service.applyDetrain(request, new DetrainPolicy(false)).status());
        // The denied call must leave the cache in place, so its later removal comes from the
        // applied call alone.
        assertTrue(caches.cacheFor(villagerUuid).isPresent());
        DetrainResult applied = service.applyDetrain(request, new DetrainPolicy(true));
        assertEquals(DetrainStatus.APPLIED, applied.status());
        assertTrue(caches.cacheFor(villagerUuid).isEmpty());
        assertEquals(LockedTradeCacheInvalidationReason.DETRAINED, caches.lastInvalidationReason(villagerUuid).orElseThrow());
        // Trade progress drops to zero or false (40 to 0, 2 and 1 to 0, 100L to 0L, true to
        // false), both job site flags become false, and the first field turns from false to true.
        assertEquals(new VillagerDetrainState(true, "minecraft:unemployed", 1, new VillagerTradeProgressState(0, List.of(), 0, 0, 0L, false),
                new VillagerJobSiteState(false, false), social), applied.villagerState());
    }
}
