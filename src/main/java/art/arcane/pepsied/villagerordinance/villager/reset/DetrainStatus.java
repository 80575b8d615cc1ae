/*
 * Status from VillagerResetService.applyDetrain, chosen only by DetrainPolicy.enabled.
 */
package art.arcane.pepsied.villagerordinance.villager.reset;

public enum DetrainStatus {
    APPLIED,
    DENIED_DISABLED
}
