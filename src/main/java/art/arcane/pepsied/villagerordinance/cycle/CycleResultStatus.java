/*
 * Outcome kinds reported as a CycleResult status.
 */
package art.arcane.pepsied.villagerordinance.cycle;

public enum CycleResultStatus {
    STARTED,
    RUNNING,
    REROLL_REQUESTED,
    STOPPED,
    DENIED_ALREADY_ACTIVE,
    DENIED_DISABLED,
    NO_ACTIVE_SESSION
}
