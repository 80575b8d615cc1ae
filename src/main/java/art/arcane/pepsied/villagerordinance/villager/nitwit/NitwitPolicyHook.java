/*
 * Lifecycle points at which nitwit policy is evaluated; NitwitPolicyService turns each one into
 * message text.
 */
package art.arcane.pepsied.villagerordinance.villager.nitwit;

public enum NitwitPolicyHook {
    SPAWN_OR_JOIN_WORLD,
    MATURATION,
    CHUNK_OR_ENTITY_LOAD
}
