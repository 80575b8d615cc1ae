/*
 * Decides when an auto-cycle session must stop and builds the stop state shown to the player.
 * Context checks cover the trading screen, the villager, session consistency and the time limit.
 * Match checks run the session's compiled condition tree over previewed offers through the shared
 * ConditionEvaluator. Limit and player stops are plain factory methods. Every stop state pairs a
 * reason with a UI message, and only match stops carry a MatchSnapshot that locates the offer.
 */
package art.arcane.pepsied.villagerordinance.cycle;

import art.arcane.pepsied.villagerordinance.condition.ConditionEvaluator;
import art.arcane.pepsied.villagerordinance.condition.ConditionNode;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

public final class CycleEvaluator {
    /**
     * Used both to compile condition payloads and to match offers against a compiled tree.
     */
    private final ConditionEvaluator conditionEvaluator;

    /**
     * Falls back to a freshly constructed default ConditionEvaluator.
     */
    public CycleEvaluator() {
        this(new ConditionEvaluator());
    }

    public CycleEvaluator(ConditionEvaluator conditionEvaluator) {
        this.conditionEvaluator = Objects.requireNonNull(conditionEvaluator, "conditionEvaluator");
    }

    public ConditionNode compile(ConditionTreePayload payload) {
        return conditionEvaluator.compile(payload);
    }

    /**
     * Checks run in a fixed order and only the first failure is returned, so a closed screen is
     * reported even when the villager has also unloaded. The time limit is tested last against the
     * session's stored elapsedTicks, which is only current after refreshElapsed. For example, 1200
     * elapsed with a 1200 limit stops, because the test is >=.
     */
    public Optional<CycleViewState.CycleStopState> evaluateContextStop(CycleSession session, CycleTickContext context) {
        Objects.requireNonNull(session, "session");
        Objects.requireNonNull(context, "context");

        if (!context.guiOpen()) {
            return Optional.of(stopState(
                    CycleViewState.CycleStopReason.GUI_CLOSED,
                    "Auto-cycle stopped because the trading screen closed."));
        }

        if (!context.villagerLoaded()) {
            return Optional.of(stopState(
                    CycleViewState.CycleStopReason.VILLAGER_UNLOADED,
                    "Auto-cycle stopped because the villager unloaded."));
        }

        if (!context.villagerValid()) {
            return Optional.of(stopState(
                    CycleViewState.CycleStopReason.VILLAGER_INVALID,
                    "Auto-cycle stopped because the villager became invalid."));
        }

        if (!context.sessionValid()) {
            return Optional.of(stopState(
                    CycleViewState.CycleStopReason.SESSION_INVALIDATED,
                    "Auto-cycle stopped because villager state became inconsistent."));
        }

        if (session.elapsedTicks() >= session.maxDurationTicks()) {
            return Optional.of(stopState(
                    CycleViewState.CycleStopReason.MAX_TIME_REACHED,
                    "Auto-cycle stopped after reaching the time limit."));
        }

        return Optional.empty();
    }

    public Optional<CycleViewState.CycleStopState> evaluateMatchStop(CycleSession session,
                                                                    Collection<OfferSnapshot> previewedOffers) {
        Objects.requireNonNull(session, "session");
        Objects.requireNonNull(previewedOffers, "previewedOffers");
        // An empty result means no match stop; a match is turned into a stop state that records
        // where the offer sits.
        return conditionEvaluator.matchOfferCollection(previewedOffers, session.conditionTree())
                .map(this::matchStopState);
    }

    public CycleViewState.CycleStopState maxRerollsReachedStop() {
        return stopState(
                CycleViewState.CycleStopReason.MAX_REROLLS_REACHED,
                "Auto-cycle stopped after reaching the reroll limit.");
    }

    public CycleViewState.CycleStopState playerStopped() {
        return stopState(
                CycleViewState.CycleStopReason.PLAYER_STOPPED,
                "Auto-cycle stopped by the player.");
    }

    /**
     * Builds a stop without a match snapshot, as used for every non-match reason here.
     */
    public CycleViewState.CycleStopState stopState(CycleViewState.CycleStopReason reason, String uiMessage) {
        return new CycleViewState.CycleStopState(reason, uiMessage, null);
    }

    /**
     * Relies on matchedOffers holding at least one offer, since get(0) is called on every path.
     */
    private CycleViewState.CycleStopState matchStopState(ConditionEvaluator.OfferCollectionMatch match) {
        // When all requested conditions matched across more than one offer, one summary stop is
        // built from a representative: the first locked offer if there is one, else the first
        // matched offer. For example, matches at row 2 (visible) and row 5 (locked) give
        // MATCHED_LOCKED_OFFER located at row 5.
        if (match.allRequestedConditionsMatched() && match.matchedOffers().size() > 1) {
            OfferSnapshot representative = match.matchedOffers().stream()
                    .filter(OfferSnapshot::isLocked)
                    .findFirst()
                    .orElse(match.matchedOffers().get(0));
            CycleViewState.MatchSnapshot matchSnapshot = new CycleViewState.MatchSnapshot(
                    representative.isLocked(),
                    representative.meta().absoluteRowIndex(),
                    representative.meta().tier(),
                    representative.meta().slotInTier());
            if (representative.isLocked()) {
                return new CycleViewState.CycleStopState(
                        CycleViewState.CycleStopReason.MATCHED_LOCKED_OFFER,
                        "All requested trade conditions matched, including locked previews.",
                        matchSnapshot);
            }

            return new CycleViewState.CycleStopState(
                    CycleViewState.CycleStopReason.MATCHED_VISIBLE_OFFER,
                    "All requested trade conditions matched in visible offers.",
                    matchSnapshot);
        }

        // With a single matched offer, or when not all conditions matched, the first matched offer
        // alone decides the stop and its message.
        return matchStopState(match.matchedOffers().get(0));
    }

    /**
     * The message shows the user-facing row, while the snapshot keeps the absolute row index, tier
     * and slot for locating the offer.
     */
    private CycleViewState.CycleStopState matchStopState(OfferSnapshot offer) {
        CycleViewState.MatchSnapshot match = new CycleViewState.MatchSnapshot(
                offer.isLocked(),
                offer.meta().absoluteRowIndex(),
                offer.meta().tier(),
                offer.meta().slotInTier());
        if (offer.isLocked()) {
            return new CycleViewState.CycleStopState(
                    CycleViewState.CycleStopReason.MATCHED_LOCKED_OFFER,
                    "Matching locked offer preview found at row " + offer.meta().userFacingTradeRow() + ".",
                    match);
        }

        return new CycleViewState.CycleStopState(
                CycleViewState.CycleStopReason.MATCHED_VISIBLE_OFFER,
                "Matching visible offer found at row " + offer.meta().userFacingTradeRow() + ".",
                match);
    }
}
