/*
 * Immutable picture of a villager's POI links and diagnostic texts, together with the set of debug
 * actions valid for it. Each transition returns a new snapshot. The two unlink methods overwrite
 * link descriptions and drop their own action from the set. The rescan and reevaluation markers
 * only change text and keep the set. Every transition appends a sentence to professionDebugText,
 * so repeated transitions pile up notes.
 */
package art.arcane.pepsied.villagerordinance.poi;

import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState.PoiAction;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public record PoiDebugSnapshot(
        VillagerTarget villager,
        boolean hasValidJobSite,
        boolean workstationMatchesProfession,
        String workstationOwnerDescription,
        String linkedBedDescription,
        String restockFailureReason,
        String professionDebugText,
        Set<PoiAction> supportedActions
) {
    /**
     * Every reference field must be non-null; the two booleans need no check.
     */
    public PoiDebugSnapshot {
        villager = Objects.requireNonNull(villager, "villager");
        workstationOwnerDescription = Objects.requireNonNull(workstationOwnerDescription, "workstationOwnerDescription");
        linkedBedDescription = Objects.requireNonNull(linkedBedDescription, "linkedBedDescription");
        restockFailureReason = Objects.requireNonNull(restockFailureReason, "restockFailureReason");
        professionDebugText = Objects.requireNonNull(professionDebugText, "professionDebugText");
        // Set.copyOf also rejects null elements and stores an unmodifiable copy, so later changes
        // to the caller's set do not show here. Its iteration order is unspecified.
        supportedActions = Set.copyOf(Objects.requireNonNull(supportedActions, "supportedActions"));
    }

    /**
     * Replaces only the action set. The argument passes through the constructor's copy, so the
     * caller may keep modifying its own set.
     */
    public PoiDebugSnapshot withSupportedActions(Set<PoiAction> actions) {
        return new PoiDebugSnapshot(
                villager,
                hasValidJobSite,
                workstationMatchesProfession,
                workstationOwnerDescription,
                linkedBedDescription,
                restockFailureReason,
                professionDebugText,
                actions
        );
    }

    /**
     * Works on a mutable scratch copy because the stored set is unmodifiable. Removing an action
     * that is not present leaves the set unchanged.
     */
    public PoiDebugSnapshot withoutAction(PoiAction action) {
        LinkedHashSet<PoiAction> actions = new LinkedHashSet<>(supportedActions);
        actions.remove(action);
        return withSupportedActions(actions);
    }

    /**
     * Clears the workstation side: both job-site flags become false and the owner and restock
     * texts are replaced, while the bed description is kept. FORCE_UNLINK_WORKSTATION is then
     * removed, so the service denies a second unlink.
     */
    public PoiDebugSnapshot forceUnlinkWorkstation() {
        return new PoiDebugSnapshot(
                villager,
                false,
                false,
                "Workstation forcibly unlinked from villager.",
                linkedBedDescription,
                "No valid workstation is linked after forced unlink.",
                professionDebugText + " Workstation link manually cleared.",
                supportedActions
        ).withoutAction(PoiAction.FORCE_UNLINK_WORKSTATION);
    }

    /**
     * Mirrors the workstation unlink for the bed. Only the bed description and debug text change,
     * and FORCE_UNLINK_BED is removed.
     */
    public PoiDebugSnapshot forceUnlinkBed() {
        return new PoiDebugSnapshot(
                villager,
                hasValidJobSite,
                workstationMatchesProfession,
                workstationOwnerDescription,
                "Bed forcibly unlinked from villager.",
                restockFailureReason,
                professionDebugText + " Bed link manually cleared.",
                supportedActions
        ).withoutAction(PoiAction.FORCE_UNLINK_BED);
    }

    /**
     * Records the rescan in restockFailureReason and the debug text without touching links or the
     * action set, so FORCE_RESCAN stays available.
     */
    public PoiDebugSnapshot markRescanRequested() {
        return new PoiDebugSnapshot(
                villager,
                hasValidJobSite,
                workstationMatchesProfession,
                workstationOwnerDescription,
                linkedBedDescription,
                "POI rescan requested by server action.",
                professionDebugText + " Rescan requested.",
                supportedActions
        );
    }

    /**
     * Only appends to the debug text; the restock reason, links and actions stay as they were.
     */
    public PoiDebugSnapshot markReevaluationRequested() {
        return new PoiDebugSnapshot(
                villager,
                hasValidJobSite,
                workstationMatchesProfession,
                workstationOwnerDescription,
                linkedBedDescription,
                restockFailureReason,
                professionDebugText + " POI reevaluation requested.",
                supportedActions
        );
    }
}
