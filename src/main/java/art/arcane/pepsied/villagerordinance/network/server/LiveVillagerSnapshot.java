/*
 * Bundles a live villager entity with the values read from it: its target, profession id, highest
 * unlocked tier, visible and previewed offers, POI debug snapshot and detrain state.
 * NearestMatchRollbackManager scores the previewed offers, keys candidates by the target's UUID,
 * and reads the entity's current offers when it captures a match.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.poi.PoiDebugSnapshot;
import art.arcane.pepsied.villagerordinance.villager.reset.VillagerDetrainState;

import java.util.List;
import java.util.Objects;

import net.minecraft.class_1646;

record LiveVillagerSnapshot(
        class_1646 villager,
        VillagerTarget target,
        String professionId,
        int highestUnlockedTier,
        List<OfferSnapshot> visibleOffers,
        List<OfferSnapshot> previewedOffers,
        PoiDebugSnapshot poiDebugSnapshot,
        VillagerDetrainState detrainState
) {
    LiveVillagerSnapshot {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(professionId, "professionId");
        // Both offer lists are stored unmodifiable. A null list or a null element throws
        // NullPointerException here, while the other reference components are only null-checked.
        visibleOffers = List.copyOf(visibleOffers);
        previewedOffers = List.copyOf(previewedOffers);
        Objects.requireNonNull(poiDebugSnapshot, "poiDebugSnapshot");
        Objects.requireNonNull(detrainState, "detrainState");
    }
}
