/*
 * Applies manual trade rerolls for villagers and tracks each villager's reroll count and cooldown.
 * attempt checks in order that offers were previewed, that the cooldown has passed and that the
 * limit is not reached. On success it rebuilds the villager's locked trade cache, builds a trade
 * view from the cache's visible offers and stores the new state. State lives in a concurrent map
 * keyed by villager UUID. Within this class, entries are removed only by reset or clear.
 */
package art.arcane.pepsied.villagerordinance.reroll;

import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheService;
import art.arcane.pepsied.villagerordinance.trade.TradeViewSyncService;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ManualRerollService {
    private final LockedTradeCacheService lockedTradeCacheService;
    private final TradeViewSyncService tradeViewSyncService;
    /**
     * A missing entry means no reroll has been applied since the last reset or clear.
     */
    private final Map<UUID, ManualRerollState> rerollStates = new ConcurrentHashMap<>();

    public ManualRerollService(
            LockedTradeCacheService lockedTradeCacheService,
            TradeViewSyncService tradeViewSyncService
    ) {
        this.lockedTradeCacheService = Objects.requireNonNull(lockedTradeCacheService, "lockedTradeCacheService");
        this.tradeViewSyncService = Objects.requireNonNull(tradeViewSyncService, "tradeViewSyncService");
    }

    /**
     * Example with maxRerolls 3 and delay 20. A first attempt at tick 100 applies and stores
     * (player, 1, 100). An attempt at tick 110 is denied with 10 ticks left, and one at tick 120
     * applies as count 2. Once the count is 3, any attempt after the cooldown is denied for the
     * limit.
     */
    public ManualRerollResult attempt(ManualRerollRequest request, ManualRerollPolicy policy) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(policy, "policy");

        // Checked before any state lookup, so an empty preview is rejected even during a cooldown.
        // The reported tick is the stored last reroll tick, or the request's tick when there is no
        // state.
        if (request.previewedOffers().isEmpty()) {
            return denied(
                    ManualRerollStatus.DENIED_NO_PREVIEW_OFFERS,
                    "Manual reroll requires at least one preview offer.",
                    request,
                    currentAllowedTick(request, null)
            );
        }

        ManualRerollState currentState = rerollStates.get(request.villager().villagerUuid());
        // The cooldown is checked before the limit, so a villager at the limit reports cooldown
        // until the delay has passed.
        if (currentState != null && request.gameTick() < currentState.nextAllowedGameTick(policy)) {
            return denied(
                    ManualRerollStatus.DENIED_COOLDOWN,
                    "Manual reroll is still on cooldown for " + (currentState.nextAllowedGameTick(policy) - request.gameTick()) + " ticks.",
                    request,
                    currentState,
                    currentState.nextAllowedGameTick(policy)
            );
        }

        // The limit applies only to stored state, so a villager with no entry is never denied
        // here. The tick reported for this denial is the last reroll tick, not the end of the
        // cooldown.
        if (currentState != null && currentState.rerollsUsed() >= policy.maxRerolls()) {
            return denied(
                    ManualRerollStatus.DENIED_MAX_REROLLS,
                    "Manual reroll limit of " + policy.maxRerolls() + " has been reached for this villager.",
                    request,
                    currentState,
                    currentAllowedTick(request, currentState)
            );
        }

        // Uses the request's profession, tier and previewed offers. If this or the view build
        // throws, nothing is stored.
        LockedTradeCache rebuiltCache = lockedTradeCacheService.rebuildCache(
                request.villager().villagerUuid(),
                request.professionId(),
                request.highestUnlockedTier(),
                request.previewedOffers()
        );
        // Built from the rebuilt cache's visible offers, with the request's locked-trade
        // visibility flag passed through.
        TradeViewState tradeViewState = tradeViewSyncService.buildTradeViewState(
                request.villager(),
                rebuiltCache.visibleOffers(),
                request.lockedTradeVisibilityAllowed(),
                false,
                Optional.of(rebuiltCache)
        );
        // A first reroll starts at count 1. Later ones add one to the stored count and record the
        // new player and tick.
        ManualRerollState nextState = currentState == null
                ? new ManualRerollState(request.playerUuid(), 1, request.gameTick())
                : currentState.next(request.playerUuid(), request.gameTick());
        // Stored only after the rebuild and view succeed, so denials leave the previous state as
        // it was.
        rerollStates.put(request.villager().villagerUuid(), nextState);

        // Computed from the new state, which is this tick plus the delay.
        return new ManualRerollResult(
                ManualRerollStatus.APPLIED,
                "Manual reroll applied successfully.",
                nextState,
                nextState.nextAllowedGameTick(policy),
                Optional.of(rebuiltCache),
                Optional.of(tradeViewState)
        );
    }

    /**
     * Empty when the villager has no recorded reroll.
     */
    public Optional<ManualRerollState> stateFor(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        return Optional.ofNullable(rerollStates.get(villagerUuid));
    }

    /**
     * Removing the entry restores that villager's full reroll allowance and ends its cooldown.
     */
    public void reset(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        rerollStates.remove(villagerUuid);
    }

    /**
     * Drops state for every villager.
     */
    public void clear() {
        rerollStates.clear();
    }

    /**
     * Used by the no-preview denial, which runs before attempt fetches the state; the stored state
     * may be null.
     */
    private ManualRerollResult denied(
            ManualRerollStatus status,
            String message,
            ManualRerollRequest request,
            long nextAllowedGameTick
    ) {
        return denied(status, message, request, rerollStates.get(request.villager().villagerUuid()), nextAllowedGameTick);
    }

    private ManualRerollResult denied(
            ManualRerollStatus status,
            String message,
            ManualRerollRequest request,
            ManualRerollState state,
            long nextAllowedGameTick
    ) {
        return new ManualRerollResult(
                status,
                message,
                state,
                nextAllowedGameTick,
                Optional.empty(),
                Optional.empty()
        );
    }

    /**
     * Without state this is the request's tick; with state it is the last reroll tick, not the end
     * of the cooldown.
     */
    private long currentAllowedTick(ManualRerollRequest request, ManualRerollState state) {
        return state == null ? request.gameTick() : state.lastRerollGameTick();
    }
}
