/*
 * One villager row in the village trade browser, with its distance, trading flags and visible
 * offers. Names are trimmed before the blank check, so a name of only spaces is rejected.
 */
package art.arcane.pepsied.villagerordinance.network.model;

import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;

import java.util.List;
import java.util.Objects;

public record VillageTradeBrowserEntry(
    VillagerTarget villager,
    String displayName,
    String professionId,
    int villagerLevel,
    int distanceBlocks,
    boolean busy,
    boolean remoteTradingDisabled,
    boolean pathfindToPlayerEnabled,
    boolean stuckLongRangeTradeAllowed,
    boolean stuckLongRangeTradeProbeEnabled,
    boolean enRouteToViewer,
    List<OfferSnapshot> visibleOffers
) {
    public VillageTradeBrowserEntry {
        villager = Objects.requireNonNull(villager, "villager");
        displayName = Objects.requireNonNull(displayName, "displayName").trim();
        professionId = Objects.requireNonNull(professionId, "professionId").trim();
        visibleOffers = List.copyOf(Objects.requireNonNull(visibleOffers, "visibleOffers"));
        if (displayName.isBlank()) {
            throw new IllegalArgumentException("displayName must not be blank");
        }
        if (professionId.isBlank()) {
            throw new IllegalArgumentException("professionId must not be blank");
        }
        if (villagerLevel < 1) {
            throw new IllegalArgumentException("villagerLevel must be >= 1");
        }
        if (distanceBlocks < 0) {
            throw new IllegalArgumentException("distanceBlocks must be >= 0");
        }
    }

    /**
     * Opening a remote trade requires three things: the villager is not busy, it has at least one
     * visible offer, and either remote trading is enabled or one of the two stuck long-range flags
     * is set.
     */
    public boolean canOpenRemoteTrade() {
        return !busy
            && !visibleOffers.isEmpty()
            && (!remoteTradingDisabled || stuckLongRangeTradeAllowed || stuckLongRangeTradeProbeEnabled);
    }

    /**
     * Same as canOpenRemoteTrade, except that pathfindToPlayerEnabled also satisfies the last
     * clause. An entry with remote trading disabled and only pathfinding on can request an action
     * but cannot open a remote trade.
     */
    public boolean canRequestTradeAction() {
        return !busy
            && !visibleOffers.isEmpty()
            && (
            !remoteTradingDisabled
                || pathfindToPlayerEnabled
                || stuckLongRangeTradeAllowed
                || stuckLongRangeTradeProbeEnabled
        );
    }
}
