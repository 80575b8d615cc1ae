/*
 * Exercises PoiDebugService with one enabled and one disabled PoiDebugPolicy. buildState must list
 * the snapshot's supported actions in the service's own fixed order, and list none when actions
 * are disabled. applyAction must refuse an action the snapshot does not offer. A successful
 * workstation unlink must return a new state with no valid job site and with that action removed
 * from the list.
 */
package art.arcane.pepsied.villagerordinance.poi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState.PoiAction;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PoiDebugPolicyTest {
    private final PoiDebugService service = new PoiDebugService();
    private final PoiDebugPolicy enabled = new PoiDebugPolicy(true);
    private final PoiDebugPolicy disabled = new PoiDebugPolicy(false);

    @Test
    void actionsAreOrderedHiddenWhenDisabledAndUnsupportedOnesDenied() {
        // Set.of has no defined iteration order, so the expected list proves that the service
        // sorts the actions itself: workstation, rescan, re-evaluate, bed.
        PoiDebugSnapshot snapshot = snapshot(Set.of(PoiAction.FORCE_UNLINK_BED, PoiAction.REEVALUATE_POI, PoiAction.FORCE_RESCAN,
                PoiAction.FORCE_UNLINK_WORKSTATION));
        assertEquals(List.of(PoiAction.FORCE_UNLINK_WORKSTATION, PoiAction.FORCE_RESCAN, PoiAction.REEVALUATE_POI, PoiAction.FORCE_UNLINK_BED),
                service.buildState(snapshot, enabled).availableActions());
        assertTrue(service.buildState(snapshot, disabled).availableActions().isEmpty());

        PoiDebugSnapshot noBed = snapshot(Set.of(PoiAction.FORCE_RESCAN));
        // This snapshot offers only a rescan, so the bed unlink is refused even with actions
        // enabled, and actionApplied stays false.
        PoiActionResult unsupported = service.applyAction(new PoiActionRequest(5L, noBed, PoiAction.FORCE_UNLINK_BED), enabled);
        assertEquals(PoiActionStatus.DENIED_UNSUPPORTED_ACTION, unsupported.status());
        assertFalse(unsupported.actionApplied());
        // A disabled server answers "disabled" before it looks at support.
        assertEquals(PoiActionStatus.DENIED_ACTIONS_DISABLED,
                service.applyAction(new PoiActionRequest(5L, noBed, PoiAction.FORCE_UNLINK_BED), disabled).status());

        PoiActionResult unlinked = service.applyAction(new PoiActionRequest(5L, snapshot, PoiAction.FORCE_UNLINK_WORKSTATION), enabled);
        assertEquals(PoiActionStatus.APPLIED, unlinked.status());
        assertFalse(unlinked.state().hasValidJobSite());
        // The three remaining actions keep their relative order once the workstation unlink is
        // gone.
        assertEquals(List.of(PoiAction.FORCE_RESCAN, PoiAction.REEVALUATE_POI, PoiAction.FORCE_UNLINK_BED), unlinked.state().availableActions());
    }

    private static PoiDebugSnapshot snapshot(Set<PoiAction> actions) {
        VillagerTarget target = new VillagerTarget(UUID.randomUUID(), 7, new VillagerTarget.WorldPosition("minecraft:overworld", 0, 64, 0));
        return new PoiDebugSnapshot(target, true, true, "Job site", "Bed", "None", "Profession", actions);
    }
}
