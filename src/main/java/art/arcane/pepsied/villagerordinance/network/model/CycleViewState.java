/*
 * Display snapshot of a villager reroll cycle: its counters and limits, its status, the last stop
 * with an optional match location, and nearest-match scoring. Each nested record checks its own
 * fields in its compact constructor, so any instance that exists already meets its non-negative
 * and upper-bound rules. sanitizeLockedOfferVisibility hides locked-offer details by delegating to
 * CycleStopState.redactLockedMatch. It rebuilds the outer record only when that call returns a
 * different stop. lastStop may be null, meaning no stop is recorded, but nearestMatch may not.
 */
package art.arcane.pepsied.villagerordinance.network.model;

import java.util.Objects;

public record CycleViewState(
    VillagerTarget villager,
    boolean active,
    int rerollsUsed,
    long elapsedTicks,
    int tickDelay,
    boolean dynamicRerollsPerTick,
    int rerollsPerTick,
    int maxRerolls,
    long maxDurationTicks,
    CycleStatus status,
    boolean tradeViewSyncDeferred,
    CycleStopState lastStop,
    NearestMatchProgress nearestMatch
) {
    /**
     * rerollsPerTick may be zero, while maxRerolls and maxDurationTicks must be at least one, as
     * in CycleSettings. rerollsUsed and elapsedTicks are not compared against those limits.
     */
    public CycleViewState {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(status, "status");
        // nearestMatch is required. A caller with no scoring data can pass
        // NearestMatchProgress.empty(...).
        nearestMatch = Objects.requireNonNull(nearestMatch, "nearestMatch");
        if (rerollsUsed < 0) {
            throw new IllegalArgumentException("rerollsUsed must be >= 0");
        }
        if (elapsedTicks < 0L) {
            throw new IllegalArgumentException("elapsedTicks must be >= 0");
        }
        if (tickDelay < 0) {
            throw new IllegalArgumentException("tickDelay must be >= 0");
        }
        if (rerollsPerTick < 0) {
            throw new IllegalArgumentException("rerollsPerTick must be >= 0");
        }
        if (maxRerolls < 1) {
            throw new IllegalArgumentException("maxRerolls must be >= 1");
        }
        if (maxDurationTicks < 1L) {
            throw new IllegalArgumentException("maxDurationTicks must be >= 1");
        }
    }

    public enum CycleStatus {
        IDLE,
        RUNNING,
        STOPPED
    }

    public enum CycleStopReason {
        PLAYER_STOPPED,
        GUI_CLOSED,
        VILLAGER_UNLOADED,
        VILLAGER_INVALID,
        SESSION_INVALIDATED,
        MAX_REROLLS_REACHED,
        MAX_TIME_REACHED,
        MATCHED_VISIBLE_OFFER,
        MATCHED_LOCKED_OFFER,
        MATCHED_HIDDEN_OFFER
    }

    public record CycleStopState(
        CycleStopReason reason,
        String uiMessage,
        MatchSnapshot match
    ) {
        /**
         * match is not checked and may be null.
         */
        public CycleStopState {
            Objects.requireNonNull(reason, "reason");
            Objects.requireNonNull(uiMessage, "uiMessage");
        }

        /**
         * Returns this unchanged unless the stop reveals a locked offer, either through reason
         * MATCHED_LOCKED_OFFER or through a match flagged lockedOffer. In that case it returns a
         * generic MATCHED_HIDDEN_OFFER stop with a fixed message and no match, so the row, tier
         * and slot are dropped. Returning the same instance lets callers detect "unchanged" by
         * reference.
         */
        public CycleStopState redactLockedMatch() {
            if (reason != CycleStopReason.MATCHED_LOCKED_OFFER
                && (match == null || !match.lockedOffer())) {
                return this;
            }
            return new CycleStopState(
                CycleStopReason.MATCHED_HIDDEN_OFFER,
                "Matching offer found.",
                null
            );
        }
    }

    /**
     * Location of a matched offer. Row and slot are stored zero-based, and all three values must
     * be non-negative.
     */
    public record MatchSnapshot(boolean lockedOffer, int absoluteRowIndex, int tier, int slotInTier) {
        public MatchSnapshot {
            if (absoluteRowIndex < 0) {
                throw new IllegalArgumentException("absoluteRowIndex must be >= 0");
            }
            if (tier < 0) {
                throw new IllegalArgumentException("tier must be >= 0");
            }
            if (slotInTier < 0) {
                throw new IllegalArgumentException("slotInTier must be >= 0");
            }
        }

        /**
         * Converts the zero-based row to one-based for display; an absoluteRowIndex of 0 shows as
         * row 1.
         */
        public int userFacingTradeRow() {
            return absoluteRowIndex + 1;
        }

        /**
         * Tier is returned exactly as stored, unlike row and slot, which both get +1.
         */
        public int userFacingTier() {
            return tier;
        }

        /**
         * A slotInTier of 2 shows as slot 3.
         */
        public int userFacingSlotInTier() {
            return slotInTier + 1;
        }
    }

    /**
     * Scoring summary for the closest candidate. Each matched value must lie between zero and its
     * total.
     */
    public record NearestMatchProgress(
        boolean rollbackEnabled,
        boolean candidateStored,
        boolean rollbackAvailable,
        double matchedScore,
        double totalScore,
        int matchedFields,
        int totalFields,
        int matchedConditions,
        int totalConditions
    ) {
        public NearestMatchProgress {
            if (matchedScore < 0.0D) {
                throw new IllegalArgumentException("matchedScore must be >= 0");
            }
            if (totalScore < 0.0D) {
                throw new IllegalArgumentException("totalScore must be >= 0");
            }
            if (matchedFields < 0) {
                throw new IllegalArgumentException("matchedFields must be >= 0");
            }
            if (totalFields < 0) {
                throw new IllegalArgumentException("totalFields must be >= 0");
            }
            if (matchedConditions < 0) {
                throw new IllegalArgumentException("matchedConditions must be >= 0");
            }
            if (totalConditions < 0) {
                throw new IllegalArgumentException("totalConditions must be >= 0");
            }
            // Small tolerance for floating-point rounding in the summed scores
            if (matchedScore > totalScore + 0.000000001D) {
                // With the tolerance, a matchedScore of 1.0000000005 against a totalScore of 1.0
                // passes, while 1.00001 throws.
                throw new IllegalArgumentException("matchedScore cannot exceed totalScore");
            }
            if (matchedFields > totalFields) {
                throw new IllegalArgumentException("matchedFields cannot exceed totalFields");
            }
            if (matchedConditions > totalConditions) {
                throw new IllegalArgumentException("matchedConditions cannot exceed totalConditions");
            }
        }

        /**
         * Zero progress with no stored candidate and no rollback available. Only rollbackEnabled
         * comes from the caller, and all-zero values pass every constructor check.
         */
        public static NearestMatchProgress empty(boolean rollbackEnabled) {
            return new NearestMatchProgress(rollbackEnabled, false, false, 0.0D, 0.0D, 0, 0, 0, 0);
        }
    }

    /**
     * Returns this when locked trades may be shown or no stop is recorded. Otherwise it redacts
     * the stop, and the reference comparison below avoids allocating when redaction left the stop
     * untouched. Every other field is copied as is, so the counters and nearestMatch are not
     * redacted.
     */
    public CycleViewState sanitizeLockedOfferVisibility(boolean lockedTradeVisibilityAllowed) {
        if (lockedTradeVisibilityAllowed || lastStop == null) {
            return this;
        }

        CycleStopState sanitizedStopState = lastStop.redactLockedMatch();
        if (sanitizedStopState == lastStop) {
            return this;
        }

        return new CycleViewState(
            villager,
            active,
            rerollsUsed,
            elapsedTicks,
            tickDelay,
            dynamicRerollsPerTick,
            rerollsPerTick,
            maxRerolls,
            maxDurationTicks,
            status,
            tradeViewSyncDeferred,
            sanitizedStopState,
            nearestMatch
        );
    }
}
