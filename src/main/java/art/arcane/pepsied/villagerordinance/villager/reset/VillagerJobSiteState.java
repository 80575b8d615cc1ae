/*
 * Job-site claim and memory flags; a detrain sets both to false whatever their current values.
 */
package art.arcane.pepsied.villagerordinance.villager.reset;

public record VillagerJobSiteState(
    boolean jobSiteClaimed,
    boolean hasJobSiteMemory
) {
    public VillagerJobSiteState resetForDetrain() {
        return new VillagerJobSiteState(false, false);
    }
}
