/*
 * Saves a villager into an item stack and reads it back. The entity's saved tag and an optional
 * persistent state are stored under one custom root compound on the stack, with the state encoded
 * as a string. Reading returns empty when the root or the villager compound is missing, and
 * writing replaces the root with a fresh one. Before a respawn, reboundTo re-keys the state and
 * its locked trade cache to the new entity's UUID. displayName names the item after a custom name,
 * a profession or a plain villager.
 */
package art.arcane.pepsied.villagerordinance.item;

import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;
import art.arcane.pepsied.villagerordinance.persistence.VillagerPersistentState;
import art.arcane.pepsied.villagerordinance.persistence.VillagerPersistentStateCodec;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public record VillagerPickupItemData(class_2487 villagerTag, Optional<VillagerPersistentState> persistentState) {
    private static final String ROOT_TAG = "VillagerOrdinancePickup";
    private static final String VILLAGER_TAG_KEY = "Villager";
    private static final String PERSISTENT_STATE_KEY = "PersistentState";

    public VillagerPickupItemData {
        // The tag is copied on entry, so later changes to the caller's compound cannot reach the
        // record.
        villagerTag = Objects.requireNonNull(villagerTag, "villagerTag").method_10553();
        persistentState = Objects.requireNonNull(persistentState, "persistentState");
    }

    public static VillagerPickupItemData capture(class_1646 villager, Optional<VillagerPersistentState> persistentState) {
        Objects.requireNonNull(villager, "villager");
        return new VillagerPickupItemData(Minecraft12111Compat.saveEntityWithoutId(villager), persistentState);
    }

    public static Optional<VillagerPickupItemData> read(class_1799 stack) {
        Objects.requireNonNull(stack, "stack");

        class_2487 root = Minecraft12111Compat.readCustomTag(stack, ROOT_TAG);
        if (root == null) {
            return Optional.empty();
        }

        // In NBT numbering, type 10 is a compound and type 8 is a string. A villager entry of any
        // other type counts as no data.
        if (!root.method_10573(VILLAGER_TAG_KEY, 10)) {
            return Optional.empty();
        }

        class_2487 villagerTag = root.method_10562(VILLAGER_TAG_KEY).method_10553();
        // A missing state string gives an empty Optional, and a present one is decoded as it
        // stands.
        Optional<VillagerPersistentState> persistentState = root.method_10573(PERSISTENT_STATE_KEY, 8)
                ? Optional.of(VillagerPersistentStateCodec.decode(root.method_10558(PERSISTENT_STATE_KEY)))
                : Optional.empty();
        return Optional.of(new VillagerPickupItemData(villagerTag, persistentState));
    }

    public void write(class_1799 stack) {
        Objects.requireNonNull(stack, "stack");

        class_2487 root = new class_2487();
        // The tag is copied again, so the stack never shares the record's compound.
        root.method_10566(VILLAGER_TAG_KEY, villagerTag.method_10553());
        persistentState.ifPresent(state -> root.method_10582(PERSISTENT_STATE_KEY, VillagerPersistentStateCodec.encode(state)));
        Minecraft12111Compat.writeCustomTag(stack, ROOT_TAG, root);
    }

    public VillagerPickupItemData reboundTo(UUID newVillagerUuid) {
        Objects.requireNonNull(newVillagerUuid, "newVillagerUuid");
        return new VillagerPickupItemData(
                villagerTag.method_10553(),
                persistentState.map(state -> rebindPersistentState(state, newVillagerUuid)));
    }

    /**
     * Chooses in order: a string CustomName parsed as a component and given fixed formatting; else
     * a profession id other than minecraft:none, for example minecraft:farmer gives the key
     * entity.minecraft.villager.farmer; else the generic villager key. A profession string that
     * fails to parse falls through to the generic key.
     */
    public class_2561 displayName() {
        class_2561 customName = villagerTag.method_10573("CustomName", 8)
                ? Minecraft12111Compat.parseComponentJson(villagerTag.method_10558("CustomName"))
                : null;
        if (customName != null) {
            return customName.method_27661().method_27692(class_124.field_1068);
        }

        class_2487 villagerData = villagerTag.method_10562("VillagerData");
        class_2960 professionId = villagerData.method_10573("profession", 8)
                ? class_2960.method_12829(villagerData.method_10558("profession"))
                : null;
        if (professionId != null && !"minecraft:none".equals(professionId.toString())) {
            return class_2561.method_43471("entity.minecraft.villager." + professionId.method_12832());
        }

        return class_2561.method_43471("entity.minecraft.villager");
    }

    /**
     * Rebuilds the locked trade cache under the new UUID and keeps its profession, tier and
     * previewed offers. The preview deck, condition tree and match candidates are carried over
     * unchanged.
     */
    private static VillagerPersistentState rebindPersistentState(VillagerPersistentState persistentState, UUID newVillagerUuid) {
        Optional<LockedTradeCache> reboundCache = persistentState.lockedTradeCache()
                .map(cache -> LockedTradeCache.create(
                        newVillagerUuid,
                        cache.professionId(),
                        cache.highestUnlockedTier(),
                        cache.previewedOffers()));
        return new VillagerPersistentState(
                newVillagerUuid,
                reboundCache,
                persistentState.persistentPreviewDeck(),
                persistentState.storedConditionTree(),
                persistentState.nearestMatchCandidates());
    }
}
