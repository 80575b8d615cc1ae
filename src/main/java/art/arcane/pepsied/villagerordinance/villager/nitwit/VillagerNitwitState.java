/*
 * Profession snapshot used for nitwit decisions. Conversion builds a new record that keeps the
 * adult flag and replaces the profession and level.
 */
package art.arcane.pepsied.villagerordinance.villager.nitwit;

import java.util.Objects;

public record VillagerNitwitState(
    boolean adult,
    String professionId,
    int professionLevel
) {
    public static final String NITWIT_PROFESSION_ID = "minecraft:nitwit";
    public static final String UNEMPLOYED_PROFESSION_ID = "minecraft:unemployed";
    public static final int UNEMPLOYED_PROFESSION_LEVEL = 1;

    /**
     * Levels start at 1, so 0 or any negative level throws.
     */
    public VillagerNitwitState {
        professionId = Objects.requireNonNull(professionId, "professionId");
        if (professionLevel < 1) {
            throw new IllegalArgumentException("professionLevel must be >= 1");
        }
    }

    /**
     * Exact, case-sensitive match; for example, "nitwit" without the namespace does not count as a
     * nitwit.
     */
    public boolean isNitwit() {
        return NITWIT_PROFESSION_ID.equals(this.professionId);
    }

    public VillagerNitwitState convertToUnemployed() {
        return new VillagerNitwitState(this.adult, UNEMPLOYED_PROFESSION_ID, UNEMPLOYED_PROFESSION_LEVEL);
    }
}
