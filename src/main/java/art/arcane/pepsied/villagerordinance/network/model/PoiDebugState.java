/*
 * Debug view of a villager's job site, bed link and restock state, along with the POI actions on
 * offer. The constructor requires every string field. It copies availableActions with List.copyOf,
 * which gives an unmodifiable list and throws on a null list or null element.
 */
package art.arcane.pepsied.villagerordinance.network.model;

import java.util.List;
import java.util.Objects;

public record PoiDebugState(
    VillagerTarget villager,
    boolean hasValidJobSite,
    boolean workstationMatchesProfession,
    String workstationOwnerDescription,
    String linkedBedDescription,
    String restockFailureReason,
    String professionDebugText,
    List<PoiAction> availableActions
) {
    public PoiDebugState {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(workstationOwnerDescription, "workstationOwnerDescription");
        Objects.requireNonNull(linkedBedDescription, "linkedBedDescription");
        Objects.requireNonNull(restockFailureReason, "restockFailureReason");
        Objects.requireNonNull(professionDebugText, "professionDebugText");
        availableActions = List.copyOf(availableActions);
    }

    public enum PoiAction {
        FORCE_UNLINK_WORKSTATION,
        FORCE_RESCAN,
        REEVALUATE_POI,
        FORCE_UNLINK_BED
    }
}
