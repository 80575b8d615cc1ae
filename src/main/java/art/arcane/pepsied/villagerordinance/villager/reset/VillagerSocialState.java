/*
 * Gossip and discount values that are kept through a detrain. gossipEntries is copied into an
 * unmodifiable list, and a null list or null entry throws.
 */
package art.arcane.pepsied.villagerordinance.villager.reset;

import java.util.List;

public record VillagerSocialState(
    List<String> gossipEntries,
    int reputationDiscount,
    int cureDiscount
) {
    public VillagerSocialState {
        gossipEntries = List.copyOf(gossipEntries);
    }
}
