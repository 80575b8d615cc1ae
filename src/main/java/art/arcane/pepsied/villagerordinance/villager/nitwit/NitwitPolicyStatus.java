/*
 * Kinds of outcome from NitwitPolicyService; both statuses other than NO_ACTION come with
 * converted set to true.
 */
package art.arcane.pepsied.villagerordinance.villager.nitwit;

public enum NitwitPolicyStatus {
    NO_ACTION,
    CONVERTED_EXISTING_NITWIT,
    PREVENTED_NEW_NITWIT
}
