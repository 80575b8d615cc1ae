/*
 * Immutable input for starting an auto-cycle, checked when built. It rejects null required fields
 * and negative tick or tier values, and holds its own copy of the previewed offers.
 */
package art.arcane.pepsied.villagerordinance.cycle;

import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.CycleSettings;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public record CycleStartRequest(
    VillagerTarget villager,
    UUID playerUuid,
    ConditionTreePayload conditionTree,
    CycleSettings requestedSettings,
    boolean resumeFromLastStop,
    long gameTick,
    String professionId,
    int highestUnlockedTier,
    List<OfferSnapshot> previewedOffers,
    boolean lockedTradeVisibilityAllowed
) {
    /**
     * The check runs on every construction path, including direct calls to the canonical
     * constructor.
     */
    public CycleStartRequest {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(playerUuid, "playerUuid");
        Objects.requireNonNull(conditionTree, "conditionTree");
        Objects.requireNonNull(requestedSettings, "requestedSettings");
        Objects.requireNonNull(professionId, "professionId");
        if (gameTick < 0L) {
            throw new IllegalArgumentException("gameTick must be >= 0");
        }
        if (highestUnlockedTier < 0) {
            throw new IllegalArgumentException("highestUnlockedTier must be >= 0");
        }
        // List.copyOf rejects a null list or null elements, so the stored list is always non-null
        // and cannot be modified.
        previewedOffers = List.copyOf(previewedOffers);
    }

    /**
     * The explicit null check gives a named message before the copy, and any Collection is
     * accepted and turned into a List.
     */
    public static CycleStartRequest create(
        VillagerTarget villager,
        UUID playerUuid,
        ConditionTreePayload conditionTree,
        CycleSettings requestedSettings,
        boolean resumeFromLastStop,
        long gameTick,
        String professionId,
        int highestUnlockedTier,
        Collection<OfferSnapshot> previewedOffers,
        boolean lockedTradeVisibilityAllowed
    ) {
        Objects.requireNonNull(previewedOffers, "previewedOffers");
        return new CycleStartRequest(
            villager,
            playerUuid,
            conditionTree,
            requestedSettings,
            resumeFromLastStop,
            gameTick,
            professionId,
            highestUnlockedTier,
            List.copyOf(previewedOffers),
            lockedTradeVisibilityAllowed
        );
    }

    /**
     * Same as the full factory, with resumeFromLastStop set to false, so the manager always starts
     * a fresh session.
     */
    public static CycleStartRequest create(
        VillagerTarget villager,
        UUID playerUuid,
        ConditionTreePayload conditionTree,
        CycleSettings requestedSettings,
        long gameTick,
        String professionId,
        int highestUnlockedTier,
        Collection<OfferSnapshot> previewedOffers,
        boolean lockedTradeVisibilityAllowed
    ) {
        return create(
            villager,
            playerUuid,
            conditionTree,
            requestedSettings,
            false,
            gameTick,
            professionId,
            highestUnlockedTier,
            previewedOffers,
            lockedTradeVisibilityAllowed
        );
    }
}
