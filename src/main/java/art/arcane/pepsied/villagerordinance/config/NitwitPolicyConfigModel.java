/*
 * Holds two independent nitwit policy flags, and defaults() turns both of them off.
 */
package art.arcane.pepsied.villagerordinance.config;

public record NitwitPolicyConfigModel(
        boolean convertExistingNitwitsToUnemployed,
        boolean preventNewNitwits
) {
    public static NitwitPolicyConfigModel defaults() {
        return new NitwitPolicyConfigModel(false, false);
    }
}
