/*
 * Full villager state affected by a detrain; resetForDetrain derives the post-detrain record from
 * it.
 */
package art.arcane.pepsied.villagerordinance.villager.reset;

import java.util.Objects;

public record VillagerDetrainState(
    boolean adult,
    String professionId,
    int professionLevel,
    VillagerTradeProgressState tradeProgress,
    VillagerJobSiteState jobSite,
    VillagerSocialState social
) {
    public static final String UNEMPLOYED_PROFESSION_ID = "minecraft:unemployed";
    public static final int NEVER_TRADED_PROFESSION_LEVEL = 1;

    /**
     * Requires every reference component to be non-null and a profession level of at least 1.
     */
    public VillagerDetrainState {
        professionId = Objects.requireNonNull(professionId, "professionId");
        tradeProgress = Objects.requireNonNull(tradeProgress, "tradeProgress");
        jobSite = Objects.requireNonNull(jobSite, "jobSite");
        social = Objects.requireNonNull(social, "social");
        if (professionLevel < 1) {
            throw new IllegalArgumentException("professionLevel must be >= 1");
        }
    }

    /**
     * Sets adult to true and the profession to unemployed at level 1, and resets trade progress
     * and job site. It passes the same social object through, so gossip and discounts survive the
     * detrain.
     */
    public VillagerDetrainState resetForDetrain() {
        return new VillagerDetrainState(
            true,
            UNEMPLOYED_PROFESSION_ID,
            NEVER_TRADED_PROFESSION_LEVEL,
            this.tradeProgress.resetForDetrain(),
            this.jobSite.resetForDetrain(),
            this.social
        );
    }
}
