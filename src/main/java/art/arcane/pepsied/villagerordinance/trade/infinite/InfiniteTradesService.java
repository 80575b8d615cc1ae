/*
 * Keeps each traded offer usable after successful trades while infinite trades are enabled, and
 * keeps a running InfiniteTradeState for each villager and offer row. applySuccessfulTrade takes
 * the offer state as it is after the trade, calls restoreUsable on it and records the trade in a
 * concurrent map keyed by villager UUID plus row index. stateFor, reset, resetVillager and clear
 * read or drop those entries. When the policy is disabled, the offer state passes through
 * unchanged and nothing is recorded.
 */
package art.arcane.pepsied.villagerordinance.trade.infinite;

import art.arcane.pepsied.villagerordinance.trade.runtime.TradeOfferRuntimeState;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class InfiniteTradesService {

    /**
     * A ConcurrentHashMap lets trades on different offers be recorded from several threads;
     * compute below updates one key atomically.
     */
    private final Map<OfferKey, InfiniteTradeState> states = new ConcurrentHashMap<>();

    public InfiniteTradeResult applySuccessfulTrade(SuccessfulTradeRequest request, InfiniteTradesPolicy policy) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(policy, "policy");

        // Disabled path: both change flags are false, the tally is empty, and tallies recorded
        // earlier stay in the map.
        if (!policy.enabled()) {
            return new InfiniteTradeResult(
                InfiniteTradeStatus.BYPASSED_DISABLED,
                "Infinite trades are disabled, so successful trades follow normal stock exhaustion rules.",
                request.postTradeOfferState(),
                Optional.empty(),
                request.postTradeOfferState().usable(),
                false,
                false
            );
        }

        OfferKey key = OfferKey.of(request);
        TradeOfferRuntimeState originalState = request.postTradeOfferState();
        // restoreUsable runs on every enabled trade, not only on exhausted offers. Exhaustion
        // counts as prevented only if the offer was exhausted before and is usable after.
        TradeOfferRuntimeState resultingState = originalState.restoreUsable();
        boolean preventedStockExhaustion = originalState.stockExhausted() && resultingState.usable();
        // Change is judged by equals, so a restore that yields an equal state reports no change
        // and picks the second message.
        boolean changedOfferState = !originalState.equals(resultingState);
        // compute either starts a tally at one trade or advances the existing one, atomically per
        // key. Trades that needed no restore are counted too.
        InfiniteTradeState nextState = states.compute(
            key,
            (ignored, current) -> current == null
                ? new InfiniteTradeState(
                request.playerUuid(),
                request.gameTick(),
                1,
                preventedStockExhaustion ? 1 : 0
            )
                : current.next(request.playerUuid(), request.gameTick(), preventedStockExhaustion)
        );

        String message = changedOfferState
            ? "Infinite trades restored the offer to a usable state without invoking restock logic."
            : "Infinite trades left the offer usable and did not touch restock logic.";

        return new InfiniteTradeResult(
            InfiniteTradeStatus.APPLIED,
            message,
            resultingState,
            Optional.of(nextState),
            resultingState.usable(),
            preventedStockExhaustion,
            changedOfferState
        );
    }

    /**
     * The row index is validated here, so a negative row throws IllegalArgumentException instead
     * of returning empty.
     */
    public Optional<InfiniteTradeState> stateFor(UUID villagerUuid, int absoluteRowIndex) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        if (absoluteRowIndex < 0) {
            throw new IllegalArgumentException("absoluteRowIndex must be >= 0");
        }
        return Optional.ofNullable(states.get(new OfferKey(villagerUuid, absoluteRowIndex)));
    }

    public void reset(UUID villagerUuid, int absoluteRowIndex) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        if (absoluteRowIndex < 0) {
            throw new IllegalArgumentException("absoluteRowIndex must be >= 0");
        }
        states.remove(new OfferKey(villagerUuid, absoluteRowIndex));
    }

    public void resetVillager(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        // removeIf on the key-set view drops the entries for every row of this villager from the
        // map itself.
        states.keySet().removeIf(key -> key.villagerUuid().equals(villagerUuid));
    }

    public void clear() {
        states.clear();
    }

    /**
     * Record equality makes the same villager UUID and row map to one entry; the constructor
     * rejects a null UUID and negative rows.
     */
    private record OfferKey(UUID villagerUuid, int absoluteRowIndex) {
        private OfferKey {
            Objects.requireNonNull(villagerUuid, "villagerUuid");
            if (absoluteRowIndex < 0) {
                throw new IllegalArgumentException("absoluteRowIndex must be >= 0");
            }
        }

        /**
         * The row comes from the post-trade offer state, so a negative row there makes
         * applySuccessfulTrade throw before anything is recorded.
         */
        private static OfferKey of(SuccessfulTradeRequest request) {
            return new OfferKey(request.villager().villagerUuid(), request.postTradeOfferState().absoluteRowIndex());
        }
    }
}
