/*
 * Turns a POI debug snapshot into the network-facing PoiDebugState and applies requested debug
 * actions to produce a new snapshot. applyAction checks the policy first, then the snapshot's
 * supported set, and only then dispatches to the matching snapshot transition. Every path, denied
 * or applied, rebuilds the state through buildState, so the caller gets a current action list. The
 * service holds no fields, and the records it works on are never changed in place; results carry
 * new objects.
 */
package art.arcane.pepsied.villagerordinance.poi;

import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState.PoiAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PoiDebugService {
    /**
     * Copies the snapshot's descriptive fields one to one and replaces its unordered supported set
     * with the ordered, policy-filtered list from availableActions.
     */
    public PoiDebugState buildState(PoiDebugSnapshot snapshot, PoiDebugPolicy policy) {
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(policy, "policy");
        return new PoiDebugState(
                snapshot.villager(),
                snapshot.hasValidJobSite(),
                snapshot.workstationMatchesProfession(),
                snapshot.workstationOwnerDescription(),
                snapshot.linkedBedDescription(),
                snapshot.restockFailureReason(),
                snapshot.professionDebugText(),
                availableActions(snapshot, policy)
        );
    }

    /**
     * Denials return the request's original snapshot with actionApplied false; success returns the
     * snapshot from the matching transition. Example: with actions enabled and supportedActions
     * {FORCE_RESCAN}, a FORCE_UNLINK_BED request is denied as unsupported, while FORCE_RESCAN
     * yields APPLIED with the rescan-marked snapshot.
     */
    public PoiActionResult applyAction(PoiActionRequest request, PoiDebugPolicy policy) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(policy, "policy");

        // The policy is checked before the supported set, so a disabled server reports
        // DENIED_ACTIONS_DISABLED even for an action the villager does not support.
        if (!policy.actionsEnabled()) {
            PoiDebugState state = buildState(request.snapshot(), policy);
            return new PoiActionResult(
                    PoiActionStatus.DENIED_ACTIONS_DISABLED,
                    "POI debug actions are disabled by the server configuration.",
                    request.snapshot(),
                    state,
                    false
            );
        }

        // Keeps unsupported actions away from the switch below. Because the unlink transitions
        // remove their own action, repeating an unlink on a returned snapshot is denied here.
        if (!request.snapshot().supportedActions().contains(request.action())) {
            PoiDebugState state = buildState(request.snapshot(), policy);
            return new PoiActionResult(
                    PoiActionStatus.DENIED_UNSUPPORTED_ACTION,
                    "The requested POI debug action is not supported for this villager state.",
                    request.snapshot(),
                    state,
                    false
            );
        }

        // The switch covers every PoiAction constant with no default, so adding a constant to
        // PoiAction stops this from compiling until a case is added.
        PoiDebugSnapshot updatedSnapshot = switch (request.action()) {
            case FORCE_UNLINK_WORKSTATION -> request.snapshot().forceUnlinkWorkstation();
            case FORCE_UNLINK_BED -> request.snapshot().forceUnlinkBed();
            case FORCE_RESCAN -> request.snapshot().markRescanRequested();
            case REEVALUATE_POI -> request.snapshot().markReevaluationRequested();
        };
        // Built from the updated snapshot, so the returned action list no longer offers an action
        // the transition removed.
        PoiDebugState state = buildState(updatedSnapshot, policy);
        return new PoiActionResult(
                PoiActionStatus.APPLIED,
                actionMessage(request.action()),
                updatedSnapshot,
                state,
                true
        );
    }

    /**
     * When actions are disabled the list is empty, so clients see nothing to offer.
     */
    private List<PoiAction> availableActions(PoiDebugSnapshot snapshot, PoiDebugPolicy policy) {
        if (!policy.actionsEnabled()) {
            return List.of();
        }

        // A fixed display order, independent of the snapshot set's iteration order, which
        // Set.copyOf does not define.
        List<PoiAction> orderedActions = new ArrayList<>();
        addIfSupported(orderedActions, snapshot, PoiAction.FORCE_UNLINK_WORKSTATION);
        addIfSupported(orderedActions, snapshot, PoiAction.FORCE_RESCAN);
        addIfSupported(orderedActions, snapshot, PoiAction.REEVALUATE_POI);
        addIfSupported(orderedActions, snapshot, PoiAction.FORCE_UNLINK_BED);
        // The returned list is unmodifiable.
        return List.copyOf(orderedActions);
    }

    private void addIfSupported(
            List<PoiAction> orderedActions,
            PoiDebugSnapshot snapshot,
            PoiAction action
    ) {
        if (snapshot.supportedActions().contains(action)) {
            orderedActions.add(action);
        }
    }

    /**
     * Confirmation text for each action. It is exhaustive in the same way as the switch in
     * applyAction.
     */
    private String actionMessage(PoiAction action) {
        return switch (action) {
            case FORCE_UNLINK_WORKSTATION -> "Workstation unlink action applied.";
            case FORCE_UNLINK_BED -> "Bed unlink action applied.";
            case FORCE_RESCAN -> "POI rescan action applied.";
            case REEVALUATE_POI -> "POI reevaluation action applied.";
        };
    }
}
