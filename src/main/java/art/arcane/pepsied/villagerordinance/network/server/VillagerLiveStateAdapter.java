/*
 * Keeps an in-memory preview of each villager's trades for tiers it has not unlocked yet, and
 * turns a live villager into a LiveVillagerSnapshot holding visible offers, previewed offers, POI
 * debug data and detrain state. A preview is built by raising the villager's data tier by tier,
 * invoking updateTrades reflectively, recording the appended offers, then restoring data, offers
 * and xp. The storedPreviews map, keyed by villager UUID, is the shared state. It is read and
 * written by the snapshot, reroll, level-up and rollback paths, and serialized through the
 * PersistentPreviewStore methods. LockedTradeCacheService holds the derived cache, which is
 * rebuilt whenever the stored preview or the live offers drift, and VillagerLiveTradeRegenerator
 * replaces or rerolls the live offer list.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferMeta;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheService;
import art.arcane.pepsied.villagerordinance.persistence.PersistentPreviewDeck;
import art.arcane.pepsied.villagerordinance.persistence.PersistentPreviewEntry;
import art.arcane.pepsied.villagerordinance.persistence.PersistentPreviewStore;
import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;
import art.arcane.pepsied.villagerordinance.poi.PoiDebugSnapshot;
import art.arcane.pepsied.villagerordinance.trade.runtime.TradeOfferRuntimeState;
import art.arcane.pepsied.villagerordinance.villager.reset.VillagerDetrainState;
import art.arcane.pepsied.villagerordinance.villager.reset.VillagerJobSiteState;
import art.arcane.pepsied.villagerordinance.villager.reset.VillagerSocialState;
import art.arcane.pepsied.villagerordinance.villager.reset.VillagerTradeProgressState;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import net.minecraft.class_4136;
import net.minecraft.class_4139;
import net.minecraft.class_4140;
import net.minecraft.class_4158;
import net.minecraft.class_4208;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

final class VillagerLiveStateAdapter implements PersistentPreviewStore {
    /**
     * Resolved once when the class loads and shared by all three simulation loops; a reflective
     * failure inside them makes that simulation return null.
     */
    private static final Method UPDATE_TRADES = VillagerRuntimeCompat.resolveVillagerMethodWithOptionalServerLevel("updateTrades");
    /**
     * Upper bound for every preview and simulation. A live tier at or above it leaves nothing to
     * preview, so completeFullPreview and snapshotCompletedPreviewDeck return early.
     */
    private static final int MAX_PREVIEWED_TIER = 5;
    private final LockedTradeCacheService lockedTradeCacheService;
    private final VillagerLiveTradeRegenerator liveTradeRegenerator;
    /**
     * Holds one preview deck per villager UUID, with the profession id it was built for. Entries
     * are dropped when the profession changes, when the villager has no offers, or when a reroll
     * falls back to a plain reroll. A ConcurrentHashMap lets the persistence methods read and
     * write it without external locking.
     */
    private final Map<UUID, StoredPreview> storedPreviews = new ConcurrentHashMap<>();

    VillagerLiveStateAdapter(
            LockedTradeCacheService lockedTradeCacheService,
            VillagerLiveTradeRegenerator liveTradeRegenerator
    ) {
        this.lockedTradeCacheService = Objects.requireNonNull(lockedTradeCacheService, "lockedTradeCacheService");
        this.liveTradeRegenerator = Objects.requireNonNull(liveTradeRegenerator, "liveTradeRegenerator");
    }

    /**
     * Only drops stored previews; caches held by lockedTradeCacheService stay as they are.
     */
    void clear() {
        clearPersistentPreviews();
    }

    @Override
    public Optional<PersistentPreviewDeck> snapshotPersistentPreview(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        return Optional.ofNullable(storedPreviews.get(villagerUuid))
                .map(storedPreview -> new PersistentPreviewDeck(
                        storedPreview.professionId(),
                        storedPreview.preview().entries().stream()
                                .map(entry -> new PersistentPreviewEntry(
                                        Minecraft12111Compat.serializeMerchantOffer(entry.offer()),
                                        entry.tier(),
                                        entry.slotInTier()
                                ))
                                .toList()
                ));
    }

    @Override
    public List<UUID> villagerUuidsWithPersistentPreview() {
        // Sorts by the UUID's string form rather than UUID.compareTo, which compares signed longs.
        // The result is a plain textual order that does not depend on map iteration.
        return storedPreviews.keySet().stream()
                .sorted((left, right) -> left.toString().compareTo(right.toString()))
                .toList();
    }

    @Override
    public void restorePersistentPreview(UUID villagerUuid, PersistentPreviewDeck previewDeck) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(previewDeck, "previewDeck");
        storedPreviews.put(
                villagerUuid,
                new StoredPreview(
                        previewDeck.professionId(),
                        new SimulatedPreview(
                                previewDeck.entries().stream()
                                        .map(entry -> new SimulatedPreviewEntry(
                                                Minecraft12111Compat.deserializeMerchantOffer(entry.offerTag()),
                                                entry.tier(),
                                                entry.slotInTier()
                                        ))
                                        .toList(),
                                0
                        )
                )
        );
    }

    @Override
    public void clearPersistentPreviews() {
        storedPreviews.clear();
    }

    void clearPersistentPreview(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        storedPreviews.remove(villagerUuid);
    }

    /**
     * Searches the level whose dimension id string equals the target's first, then every other
     * level, and returns the first villager found. This lets a villager that changed dimension
     * still be resolved by UUID.
     */
    Optional<LiveVillagerSnapshot> resolve(MinecraftServer server, VillagerTarget target) {
        Objects.requireNonNull(server, "server");
        Objects.requireNonNull(target, "target");

        class_3218 preferredLevel = null;
        for (class_3218 level : server.method_3738()) {
            if (level.method_27983().method_29177().toString().equals(target.worldPosition().dimensionId())) {
                preferredLevel = level;
                break;
            }
        }

        Optional<LiveVillagerSnapshot> preferred = preferredLevel == null
                ? Optional.empty()
                : resolve(preferredLevel, target);
        if (preferred.isPresent()) {
            return preferred;
        }

        for (class_3218 level : server.method_3738()) {
            // Compares dimension keys by reference so the preferred level is not searched twice.
            if (preferredLevel != null && level.method_27983() == preferredLevel.method_27983()) {
                continue;
            }

            Optional<LiveVillagerSnapshot> resolved = resolve(level, target);
            if (resolved.isPresent()) {
                return resolved;
            }
        }
        return Optional.empty();
    }

    private Optional<LiveVillagerSnapshot> resolve(class_3218 level, VillagerTarget target) {
        class_1646 villager = findVillager(level, target);
        return villager == null
                ? Optional.empty()
                : Optional.of(snapshot(villager));
    }

    /**
     * The tier is clamped to at least 1, so a level of 0 counts as tier 1; this also keeps the
     * division in visibleOffers from using zero. ensurePreviewCache may overwrite the live offers
     * before the snapshot is built.
     */
    LiveVillagerSnapshot snapshot(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");

        VillagerTarget target = villagerTarget(villager);
        String professionId = professionId(villager);
        int highestUnlockedTier = Math.max(1, villager.method_7231().method_16925());
        LockedTradeCache previewCache = ensurePreviewCache(villager, professionId, highestUnlockedTier);
        return snapshot(villager, target, professionId, highestUnlockedTier, previewCache);
    }

    LiveVillagerSnapshot rerollAndSnapshot(class_1646 villager) {
        return rerollAndSnapshot(villager, MAX_PREVIEWED_TIER);
    }

    /**
     * Clamps the requested tier into [highestUnlockedTier, MAX_PREVIEWED_TIER]. For example, with
     * live tier 3 a request of 2 becomes 3 and a request of 9 becomes 5. If simulation yields at
     * least one unlocked offer, that deck replaces the live offers and the stored preview.
     * Otherwise the regenerator rerolls and the normal snapshot path rebuilds everything.
     */
    LiveVillagerSnapshot rerollAndSnapshot(class_1646 villager, int maxPreviewTier) {
        Objects.requireNonNull(villager, "villager");

        String professionId = professionId(villager);
        int highestUnlockedTier = Math.max(1, villager.method_7231().method_16925());
        int normalizedMaxPreviewTier = Math.max(
                highestUnlockedTier,
                Math.min(maxPreviewTier, MAX_PREVIEWED_TIER)
        );
        SimulatedPreview simulatedPreview = simulatePreview(
                villager,
                highestUnlockedTier,
                normalizedMaxPreviewTier
        );
        if (simulatedPreview != null
                && !simulatedPreview.entries().isEmpty()
                && simulatedPreview.unlockedOfferCount() >= 1) {
            // The live offers must be overridden before previewedOffers runs. That method reads
            // the villager's current offer list to decide which rows are VISIBLE, so the new
            // unlocked rows have to be in place first.
            storedPreviews.put(villager.method_5667(), new StoredPreview(professionId, simulatedPreview));
            liveTradeRegenerator.overrideOffers(villager, unlockedOffers(simulatedPreview, highestUnlockedTier));

            LockedTradeCache previewCache = lockedTradeCacheService.rebuildCache(
                    villager.method_5667(),
                    professionId,
                    highestUnlockedTier,
                    previewedOffers(villager, simulatedPreview)
            );

            return snapshot(villager, villagerTarget(villager), professionId, highestUnlockedTier, previewCache);
        }

        // The fallback removes the stored preview after the reroll, so snapshot() cannot reuse a
        // deck that no longer matches the new offers.
        liveTradeRegenerator.reroll(villager);
        storedPreviews.remove(villager.method_5667());
        return snapshot(villager);
    }

    /**
     * Extends the preview up to MAX_PREVIEWED_TIER without touching the live offers, stores the
     * result and rebuilds the cache at the unchanged unlocked tier. The input snapshot comes back
     * unchanged when the villager is already at the top tier or no completed preview can be built.
     */
    LiveVillagerSnapshot completeFullPreview(LiveVillagerSnapshot liveSnapshot) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        if (liveSnapshot.highestUnlockedTier() >= MAX_PREVIEWED_TIER) {
            return liveSnapshot;
        }

        SimulatedPreview completedPreview = completePreviewFromCurrentState(liveSnapshot);
        if (completedPreview == null) {
            return liveSnapshot;
        }

        storedPreviews.put(
                liveSnapshot.target().villagerUuid(),
                new StoredPreview(liveSnapshot.professionId(), completedPreview)
        );

        LockedTradeCache previewCache = lockedTradeCacheService.rebuildCache(
                liveSnapshot.target().villagerUuid(),
                liveSnapshot.professionId(),
                liveSnapshot.highestUnlockedTier(),
                previewedOffers(liveSnapshot.villager(), completedPreview)
        );

        return snapshot(
                liveSnapshot.villager(),
                liveSnapshot.target(),
                liveSnapshot.professionId(),
                liveSnapshot.highestUnlockedTier(),
                previewCache
        );
    }

    /**
     * Computes a completed deck without storing it or rebuilding the cache. The simulation still
     * changes the villager temporarily and restores it. Falls back to whatever deck is already
     * stored when completion is not possible.
     */
    Optional<PersistentPreviewDeck> snapshotCompletedPreviewDeck(LiveVillagerSnapshot liveSnapshot) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");

        if (liveSnapshot.highestUnlockedTier() >= MAX_PREVIEWED_TIER) {
            return snapshotPersistentPreview(liveSnapshot.target().villagerUuid());
        }

        SimulatedPreview completedPreview = completePreviewFromCurrentState(liveSnapshot);
        if (completedPreview == null) {
            return snapshotPersistentPreview(liveSnapshot.target().villagerUuid());
        }

        return Optional.of(persistentPreviewDeck(liveSnapshot.professionId(), completedPreview));
    }

    /**
     * Puts the rollback's visible offers back only when shouldOverrideRollbackVisibleOffers allows
     * it. The deck may be null. A deck is kept only if its profession still matches the villager;
     * otherwise it is discarded and the plain snapshot path rebuilds the cache.
     */
    LiveVillagerSnapshot restoreRollbackSnapshot(
            class_1646 villager,
            class_1916 visibleOffers,
            PersistentPreviewDeck previewDeck
    ) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(visibleOffers, "visibleOffers");

        class_1916 currentOffers = villager.method_8264();
        boolean overrideVisibleOffers = shouldOverrideRollbackVisibleOffers(
                currentOffers.size(),
                visibleOffers.size()
        );
        if (overrideVisibleOffers) {
            liveTradeRegenerator.overrideOffers(villager, visibleOffers);
        }

        if (previewDeck != null) {
            restorePersistentPreview(villager.method_5667(), previewDeck);
            String professionId = professionId(villager);
            int highestUnlockedTier = Math.max(1, villager.method_7231().method_16925());
            // Read back after restorePersistentPreview so the cache is built from the deserialized
            // offers held in the map.
            StoredPreview storedPreview = storedPreviews.get(villager.method_5667());
            if (storedPreview != null && storedPreview.professionId().equals(professionId)) {
                LockedTradeCache previewCache = lockedTradeCacheService.rebuildCache(
                        villager.method_5667(),
                        professionId,
                        highestUnlockedTier,
                        previewedOffers(villager, storedPreview.preview())
                );
                return snapshot(villager, villagerTarget(villager), professionId, highestUnlockedTier, previewCache);
            }

            // A deck for another profession would otherwise keep steering later snapshots toward
            // trades the villager cannot have.
            clearPersistentPreview(villager.method_5667());
        }
        return snapshot(villager);
    }

    /**
     * Restores only when the rollback has rows and the live list is empty or the same length.
     * Examples as (current, rollback): (0,4) is true, (4,4) is true, (6,4) is false and (3,0) is
     * false. Negative counts throw.
     */
    static boolean shouldOverrideRollbackVisibleOffers(int currentVisibleOfferCount, int rollbackVisibleOfferCount) {
        if (currentVisibleOfferCount < 0) {
            throw new IllegalArgumentException("currentVisibleOfferCount must be >= 0");
        }
        if (rollbackVisibleOfferCount < 0) {
            throw new IllegalArgumentException("rollbackVisibleOfferCount must be >= 0");
        }

        return rollbackVisibleOfferCount > 0
                && (currentVisibleOfferCount == 0 || currentVisibleOfferCount == rollbackVisibleOfferCount);
    }

    private LiveVillagerSnapshot snapshot(class_1646 villager, VillagerTarget target, String professionId, int highestUnlockedTier, LockedTradeCache previewCache) {
        List<OfferSnapshot> visibleOffers = visibleOffers(villager, highestUnlockedTier, previewCache);
        // Visible rows come from the live offers, and previewed rows are the cache's rows with the
        // visible ones laid over them by row index.
        List<OfferSnapshot> previewedOffers = mergeCurrentVisibleOffers(previewCache, visibleOffers);
        PoiDebugSnapshot poiDebugSnapshot = poiDebugSnapshot(villager, target, professionId, highestUnlockedTier);
        VillagerDetrainState detrainState = detrainState(villager, professionId);
        return new LiveVillagerSnapshot(villager, target, professionId, highestUnlockedTier, visibleOffers, previewedOffers, poiDebugSnapshot, detrainState);
    }

    /**
     * The fast path looks up the entity id only in the target's dimension and checks the UUID,
     * since an entity id alone may now belong to another entity. Otherwise it falls back to a UUID
     * lookup in this level. Returns null for a null level or a non-villager.
     */
    private class_1646 findVillager(class_3218 level, VillagerTarget target) {
        if (level == null) {
            return null;
        }
        if (level.method_27983().method_29177().toString().equals(target.worldPosition().dimensionId())
                && level.method_8469(target.entityId()) instanceof class_1646 villager
                && villager.method_5667().equals(target.villagerUuid())) {
            return villager;
        }
        return level.method_14190(target.villagerUuid()) instanceof class_1646 otherVillager ? otherVillager : null;
    }

    /**
     * Built from the villager's current position and dimension, so it can differ from the target
     * that was used to find it.
     */
    private VillagerTarget villagerTarget(class_1646 villager) {
        class_2338 blockPos = villager.method_24515();
        return new VillagerTarget(
                villager.method_5667(),
                villager.method_5628(),
                new VillagerTarget.WorldPosition(
                        villager.method_37908().method_27983().method_29177().toString(),
                        blockPos.method_10263(),
                        blockPos.method_10264(),
                        blockPos.method_10260()
                )
        );
    }

    /**
     * An unregistered profession yields "minecraft:unknown" through resourceLocationString.
     */
    private String professionId(class_1646 villager) {
        return resourceLocationString(class_7923.field_41195.method_10221(villager.method_7231().method_16924()));
    }

    /**
     * When the cache's visible count equals the live count, each row reuses the cache meta at the
     * same index marked VISIBLE; only the count is compared here, not the items. Otherwise rows
     * are split evenly: with 7 offers at tier 3 there are ceil(7/3)=3 per tier, so row 4 gets tier
     * 2 slot 1 and row 6 gets tier 3 slot 0. The min clamp puts overflow rows into the top tier.
     */
    private List<OfferSnapshot> visibleOffers(class_1646 villager, int highestUnlockedTier, LockedTradeCache previewCache) {
        class_1916 offers = villager.method_8264();
        if (offers.isEmpty()) {
            return List.of();
        }

        List<OfferSnapshot> cachedVisibleOffers = previewCache.unlockToTier(highestUnlockedTier).visibleOffers();
        boolean useCachedMeta = cachedVisibleOffers.size() == offers.size();
        int offersPerTier = Math.max(1, (int) Math.ceil((double) offers.size() / highestUnlockedTier));
        List<OfferSnapshot> snapshots = new ArrayList<>(offers.size());
        for (int absoluteRowIndex = 0; absoluteRowIndex < offers.size(); absoluteRowIndex++) {
            class_1914 offer = offers.get(absoluteRowIndex);
            OfferMeta meta;
            if (useCachedMeta) {
                meta = cachedVisibleOffers.get(absoluteRowIndex).meta()
                        .withVisibility(OfferVisibility.VISIBLE);
            } else {
                int tier = Math.min(highestUnlockedTier, (absoluteRowIndex / offersPerTier) + 1);
                int slotInTier = absoluteRowIndex - ((tier - 1) * offersPerTier);
                meta = new OfferMeta(
                        OfferVisibility.VISIBLE,
                        absoluteRowIndex,
                        tier,
                        slotInTier
                );
            }
            snapshots.add(offerSnapshot(offer, meta));
        }
        return List.copyOf(snapshots);
    }

    /**
     * Reuses the cache only when the profession matches, the cache has previewed at least up to
     * the live tier and is not ahead of it, and its unlocked rows still match the live offers. A
     * profession change drops the stored preview, and every other miss rebuilds the cache from
     * rebuildPreviewedOffers.
     */
    private LockedTradeCache ensurePreviewCache(class_1646 villager, String professionId, int highestUnlockedTier) {
        UUID villagerUuid = villager.method_5667();
        Optional<LockedTradeCache> existing = lockedTradeCacheService.cacheFor(villagerUuid);
        if (existing.isPresent()) {
            LockedTradeCache cache = existing.get();
            if (!cache.professionId().equals(professionId)) {
                storedPreviews.remove(villagerUuid);
            } else if (cache.maxPreviewedTier() >= highestUnlockedTier && cache.highestUnlockedTier() <= highestUnlockedTier) {
                boolean unlockedTierAdvanced = highestUnlockedTier > cache.highestUnlockedTier();
                if (unlockedTierAdvanced) {
                    // When the tier has risen since the cache was built, this may overwrite the
                    // live offers for the new tiers with stored preview rows before the match
                    // check below.
                    synchronizeStoredPreviewAfterLevelUp(villager, cache.highestUnlockedTier());
                }
                // When the service returns nothing, the fetched cache object is unlocked locally
                // instead.
                LockedTradeCache effectiveCache = lockedTradeCacheService.unlockToTier(villagerUuid, highestUnlockedTier)
                    .orElseGet(() -> cache.unlockToTier(highestUnlockedTier));
                if (cacheMatchesLiveVisibleOffers(villager, highestUnlockedTier, effectiveCache)) {
                    return effectiveCache;
                }
            }
        }

        List<OfferSnapshot> rebuiltPreviewedOffers = rebuildPreviewedOffers(villager, professionId, highestUnlockedTier);
        return lockedTradeCacheService.rebuildCache(
                villagerUuid,
                professionId,
                highestUnlockedTier,
                rebuiltPreviewedOffers
        );
    }

    /**
     * Runs after the villager's tier has risen. It keeps the live rows of the tiers that were
     * unlocked before, appends the stored preview rows of the newly unlocked tiers, pushes the
     * result to the villager and rebuilds the cache. For example, with 2 entries per tier and a
     * rise from tier 2 to 3, rows 0-3 stay live and rows 4-5 come from the preview. It returns
     * false without changing anything when the tier did not rise, the preview is missing or for
     * another profession, or the count guard fails.
     */
    boolean synchronizeStoredPreviewAfterLevelUp(class_1646 villager, int previousHighestUnlockedTier) {
        Objects.requireNonNull(villager, "villager");
        if (previousHighestUnlockedTier < 0) {
            throw new IllegalArgumentException("previousHighestUnlockedTier must be >= 0");
        }

        int highestUnlockedTier = Math.max(1, villager.method_7231().method_16925());
        if (highestUnlockedTier <= previousHighestUnlockedTier) {
            return false;
        }

        String professionId = professionId(villager);
        StoredPreview storedPreview = storedPreviews.get(villager.method_5667());
        if (storedPreview == null || !storedPreview.professionId().equals(professionId)) {
            return false;
        }

        class_1916 actualOffers = villager.method_8264();
        int previousVisibleCount = unlockedOfferCount(storedPreview.preview(), previousHighestUnlockedTier);
        int currentVisibleCount = unlockedOfferCount(storedPreview.preview(), highestUnlockedTier);
        if (!shouldSynchronizeStoredPreviewAfterLevelUp(
                previousVisibleCount,
                currentVisibleCount,
                actualOffers.size(),
                storedPreview.preview().entries().size()
        )) {
            return false;
        }

        // Keep the live offers of the tiers already unlocked and append the stored preview rows of the new tiers.
        class_1916 mergedOffers = new class_1916();
        for (int absoluteRowIndex = 0; absoluteRowIndex < previousVisibleCount; absoluteRowIndex++) {
            mergedOffers.add(copyOffer(actualOffers.get(absoluteRowIndex)));
        }
        for (int absoluteRowIndex = previousVisibleCount; absoluteRowIndex < currentVisibleCount; absoluteRowIndex++) {
            mergedOffers.add(copyOffer(storedPreview.preview().entries().get(absoluteRowIndex).offer()));
        }
        // Checked before anything is written to the villager, so a short merge never replaces the
        // live offers.
        if (mergedOffers.size() != currentVisibleCount) {
            return false;
        }

        liveTradeRegenerator.overrideOffers(villager, mergedOffers);
        // The rebuilt cache is not returned here; callers fetch it from the service.
        lockedTradeCacheService.rebuildCache(
                villager.method_5667(),
                professionId,
                highestUnlockedTier,
                previewedOffers(villager, storedPreview.preview())
        );
        return true;
    }

    /**
     * Tries sources in order. Empty live offers drop the preview and return nothing. A stored
     * preview that exactly matches the live rows is used as is. Next comes a stored preview
     * repaired after an unexpected level-up, which also overwrites the live offers, then a stored
     * preview long enough to cover the live rows. After that, a fresh simulation whose unlocked
     * count equals the live count is stored and used; it is not applied to the live offers.
     */
    private List<OfferSnapshot> rebuildPreviewedOffers(class_1646 villager, String professionId, int highestUnlockedTier) {
        class_1916 actualOffers = villager.method_8264();
        if (actualOffers.isEmpty()) {
            storedPreviews.remove(villager.method_5667());
            return List.of();
        }

        StoredPreview storedPreview = storedPreviews.get(villager.method_5667());
        if (storedPreview != null
                && storedPreview.professionId().equals(professionId)
                && storedPreviewMatchesCurrentVisibleOffers(villager, highestUnlockedTier, storedPreview.preview())) {
            return previewedOffers(villager, storedPreview.preview());
        }
        if (storedPreview != null && storedPreview.professionId().equals(professionId)) {
            class_1916 repairedLevelUpOffers = repairStoredPreviewAfterUnexpectedLevelUp(
                    villager,
                    highestUnlockedTier,
                    storedPreview.preview()
            );
            if (repairedLevelUpOffers != null) {
                liveTradeRegenerator.overrideOffers(villager, repairedLevelUpOffers);
                return previewedOffers(villager, storedPreview.preview());
            }
            if (shouldFallbackToStoredPreviewAfterRebuildFailure(
                    actualOffers.size(),
                    storedPreview.preview().entries().size()
            )) {
                return previewedOffers(villager, storedPreview.preview());
            }
        }

        // Rebuilding from scratch requires the simulated unlocked count to match the live count
        // exactly, so previewedOffers can mark precisely the live rows VISIBLE.
        SimulatedPreview simulatedPreview = simulatePreview(villager, highestUnlockedTier);
        if (simulatedPreview != null
                && !simulatedPreview.entries().isEmpty()
                && simulatedPreview.unlockedOfferCount() == actualOffers.size()) {
            storedPreviews.put(villager.method_5667(), new StoredPreview(professionId, simulatedPreview));
            return previewedOffers(villager, simulatedPreview);
        }
        if (storedPreview != null
                && storedPreview.professionId().equals(professionId)
                && shouldFallbackToStoredPreviewAfterRebuildFailure(
                actualOffers.size(),
                storedPreview.preview().entries().size()
        )) {
            return previewedOffers(villager, storedPreview.preview());
        }

        // With an empty cache, visibleOffers' cached count (0) differs from the non-empty live
        // count, so rows get the even-split tier and slot meta and nothing is previewed beyond
        // them.
        storedPreviews.remove(villager.method_5667());
        return List.copyOf(
                visibleOffers(
                        villager,
                        highestUnlockedTier,
                        LockedTradeCache.create(villager.method_5667(), professionId, highestUnlockedTier, List.of())
                )
        );
    }

    /**
     * Requires the live count to equal the number of preview entries at or below the live tier. It
     * then compares row by row, giving both sides the stored tier and slot meta so that only items
     * and base price decide the match.
     */
    private boolean storedPreviewMatchesCurrentVisibleOffers(
            class_1646 villager,
            int highestUnlockedTier,
            SimulatedPreview simulatedPreview
    ) {
        class_1916 actualOffers = villager.method_8264();
        int visibleOfferCount = unlockedOfferCount(simulatedPreview, highestUnlockedTier);
        if (actualOffers.size() != visibleOfferCount) {
            return false;
        }

        List<OfferSnapshot> currentVisibleOffers = new ArrayList<>(visibleOfferCount);
        List<OfferSnapshot> storedVisibleOffers = new ArrayList<>(visibleOfferCount);
        for (int absoluteRowIndex = 0; absoluteRowIndex < visibleOfferCount; absoluteRowIndex++) {
            SimulatedPreviewEntry entry = simulatedPreview.entries().get(absoluteRowIndex);
            OfferMeta meta = new OfferMeta(
                    OfferVisibility.VISIBLE,
                    absoluteRowIndex,
                    entry.tier(),
                    entry.slotInTier()
            );
            currentVisibleOffers.add(offerSnapshot(actualOffers.get(absoluteRowIndex), meta));
            storedVisibleOffers.add(offerSnapshot(entry.offer(), meta));
        }
        return sameVisibleTradeIdentities(currentVisibleOffers, storedVisibleOffers);
    }

    /**
     * Handles live rows that partly drifted from the preview while the count still matches. It
     * keeps the longest earlier tier-boundary prefix whose rows still match and takes the
     * remaining rows from the preview. For example, with tiers of 2 at live tier 3, rows 0-3
     * matching and rows 4-5 differing, the candidates are 2 and 4, 4 wins, and rows 4-5 come from
     * the preview. It returns null when the counts differ, there are no offers, all rows already
     * match or no prefix matches.
     */
    private class_1916 repairStoredPreviewAfterUnexpectedLevelUp(
            class_1646 villager,
            int highestUnlockedTier,
            SimulatedPreview simulatedPreview
    ) {
        class_1916 actualOffers = villager.method_8264();
        int currentVisibleCount = actualOffers.size();
        int storedVisibleCount = unlockedOfferCount(simulatedPreview, highestUnlockedTier);
        if (currentVisibleCount < 1
                || currentVisibleCount != storedVisibleCount
                || simulatedPreview.entries().size() < currentVisibleCount) {
            return null;
        }

        List<OfferSnapshot> currentVisibleOffers = new ArrayList<>(currentVisibleCount);
        List<OfferSnapshot> storedVisibleOffers = new ArrayList<>(currentVisibleCount);
        for (int absoluteRowIndex = 0; absoluteRowIndex < currentVisibleCount; absoluteRowIndex++) {
            SimulatedPreviewEntry entry = simulatedPreview.entries().get(absoluteRowIndex);
            OfferMeta meta = new OfferMeta(
                    OfferVisibility.VISIBLE,
                    absoluteRowIndex,
                    entry.tier(),
                    entry.slotInTier()
            );
            currentVisibleOffers.add(offerSnapshot(actualOffers.get(absoluteRowIndex), meta));
            storedVisibleOffers.add(offerSnapshot(entry.offer(), meta));
        }

        // Only boundaries of lower tiers that leave at least one row on each side are candidates.
        List<Integer> candidatePreviousVisibleCounts = new ArrayList<>();
        for (int tier = 1; tier < highestUnlockedTier; tier++) {
            int previousVisibleCount = unlockedOfferCount(simulatedPreview, tier);
            if (previousVisibleCount > 0 && previousVisibleCount < currentVisibleCount) {
                candidatePreviousVisibleCounts.add(previousVisibleCount);
            }
        }
        int repairPrefixCount = findStoredPreviewRepairPrefixCount(
                currentVisibleOffers,
                storedVisibleOffers,
                candidatePreviousVisibleCounts
        );
        if (repairPrefixCount < 0) {
            return null;
        }

        class_1916 repairedOffers = new class_1916();
        for (int absoluteRowIndex = 0; absoluteRowIndex < repairPrefixCount; absoluteRowIndex++) {
            repairedOffers.add(copyOffer(actualOffers.get(absoluteRowIndex)));
        }
        for (int absoluteRowIndex = repairPrefixCount; absoluteRowIndex < currentVisibleCount; absoluteRowIndex++) {
            repairedOffers.add(copyOffer(simulatedPreview.entries().get(absoluteRowIndex).offer()));
        }
        return repairedOffers.size() == currentVisibleCount ? repairedOffers : null;
    }

    /**
     * Produces one row per preview entry; tier and slot always come from the preview. Rows covered
     * by the live list use the live offer and are VISIBLE, and later rows use the preview's offer
     * and are LOCKED. For example, with 10 entries and 4 live offers, rows 0-3 are visible live
     * trades and rows 4-9 are locked previews. Live offers beyond the preview's length are left
     * out.
     */
    private List<OfferSnapshot> previewedOffers(class_1646 villager, SimulatedPreview simulatedPreview) {
        class_1916 actualOffers = villager.method_8264();
        List<OfferSnapshot> previewedOffers = new ArrayList<>(simulatedPreview.entries().size());
        for (int absoluteRowIndex = 0; absoluteRowIndex < simulatedPreview.entries().size(); absoluteRowIndex++) {
            SimulatedPreviewEntry entry = simulatedPreview.entries().get(absoluteRowIndex);
            class_1914 sourceOffer = absoluteRowIndex < actualOffers.size()
                    ? actualOffers.get(absoluteRowIndex)
                    : entry.offer();
            OfferVisibility visibility = absoluteRowIndex < actualOffers.size() ? OfferVisibility.VISIBLE : OfferVisibility.LOCKED;
            previewedOffers.add(offerSnapshot(
                    sourceOffer,
                    new OfferMeta(
                            visibility,
                            absoluteRowIndex,
                            entry.tier(),
                            entry.slotInTier()
                    )
            ));
        }
        return List.copyOf(previewedOffers);
    }

    /**
     * Keeps preview order and selects by tier alone, so for tiers [1,1,2,2,3] at tier 2 it returns
     * the first four offers. Each offer goes through copyOffer rather than being added as is.
     */
    private class_1916 unlockedOffers(SimulatedPreview simulatedPreview, int highestUnlockedTier) {
        class_1916 unlockedOffers = new class_1916();
        for (SimulatedPreviewEntry entry : simulatedPreview.entries()) {
            if (entry.tier() <= highestUnlockedTier) {
                unlockedOffers.add(copyOffer(entry.offer()));
            }
        }
        return unlockedOffers;
    }

    /**
     * Requires the new tier to add rows, the live list to still hold every previously unlocked
     * row, and the preview to cover the new count. As (prev, cur, actual, stored): (4,6,6,10) is
     * true, while (4,4,6,10), (4,6,3,10) and (4,6,6,5) are false. Negative arguments throw.
     */
    static boolean shouldSynchronizeStoredPreviewAfterLevelUp(
            int previousVisibleCount,
            int currentVisibleCount,
            int actualOfferCount,
            int storedPreviewEntryCount
    ) {
        if (previousVisibleCount < 0) {
            throw new IllegalArgumentException("previousVisibleCount must be >= 0");
        }
        if (currentVisibleCount < 0) {
            throw new IllegalArgumentException("currentVisibleCount must be >= 0");
        }
        if (actualOfferCount < 0) {
            throw new IllegalArgumentException("actualOfferCount must be >= 0");
        }
        if (storedPreviewEntryCount < 0) {
            throw new IllegalArgumentException("storedPreviewEntryCount must be >= 0");
        }

        return currentVisibleCount > previousVisibleCount
                && actualOfferCount >= previousVisibleCount
                && storedPreviewEntryCount >= currentVisibleCount;
    }

    /**
     * True only when there are live offers and the preview has at least as many entries: (4,10) is
     * true, while (0,10) and (6,4) are false. Negative arguments throw.
     */
    static boolean shouldFallbackToStoredPreviewAfterRebuildFailure(int actualOfferCount, int storedPreviewEntryCount) {
        if (actualOfferCount < 0) {
            throw new IllegalArgumentException("actualOfferCount must be >= 0");
        }
        if (storedPreviewEntryCount < 0) {
            throw new IllegalArgumentException("storedPreviewEntryCount must be >= 0");
        }

        return actualOfferCount > 0 && storedPreviewEntryCount >= actualOfferCount;
    }

    /**
     * Compares pairwise in list order after an equal-size check, so two empty lists count as the
     * same.
     */
    static boolean sameVisibleTradeIdentities(List<OfferSnapshot> currentVisibleOffers, List<OfferSnapshot> storedVisibleOffers) {
        Objects.requireNonNull(currentVisibleOffers, "currentVisibleOffers");
        Objects.requireNonNull(storedVisibleOffers, "storedVisibleOffers");
        if (currentVisibleOffers.size() != storedVisibleOffers.size()) {
            return false;
        }
        for (int offerIndex = 0; offerIndex < currentVisibleOffers.size(); offerIndex++) {
            if (!sameTradeIdentity(currentVisibleOffers.get(offerIndex), storedVisibleOffers.get(offerIndex))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns -1 when the sizes differ or every row already matches, since there is nothing to
     * repair. Otherwise it returns the largest candidate strictly between 0 and the list size
     * whose prefix matches, regardless of candidate order. For example, with candidates [2,4],
     * where prefix 4 fails and prefix 2 matches, the result is 2.
     */
    static int findStoredPreviewRepairPrefixCount(
            List<OfferSnapshot> currentVisibleOffers,
            List<OfferSnapshot> storedVisibleOffers,
            List<Integer> candidatePreviousVisibleCounts
    ) {
        Objects.requireNonNull(currentVisibleOffers, "currentVisibleOffers");
        Objects.requireNonNull(storedVisibleOffers, "storedVisibleOffers");
        Objects.requireNonNull(candidatePreviousVisibleCounts, "candidatePreviousVisibleCounts");
        if (currentVisibleOffers.size() != storedVisibleOffers.size()
                || sameVisibleTradeIdentities(currentVisibleOffers, storedVisibleOffers)) {
            return -1;
        }

        int currentVisibleCount = currentVisibleOffers.size();
        int bestCandidate = -1;
        for (int candidatePreviousVisibleCount : candidatePreviousVisibleCounts) {
            if (candidatePreviousVisibleCount > 0
                    && candidatePreviousVisibleCount < currentVisibleCount
                    && sameVisibleTradeIdentities(
                    currentVisibleOffers.subList(0, candidatePreviousVisibleCount),
                    storedVisibleOffers.subList(0, candidatePreviousVisibleCount)
            )) {
                bestCandidate = Math.max(bestCandidate, candidatePreviousVisibleCount);
            }
        }
        return bestCandidate;
    }

    /**
     * Builds the live rows against the unlocked cache. If the counts differ, visibleOffers falls
     * back to even-split meta and the size check in sameVisibleTradeIdentities fails anyway.
     */
    private boolean cacheMatchesLiveVisibleOffers(class_1646 villager, int highestUnlockedTier, LockedTradeCache previewCache) {
        LockedTradeCache effectiveCache = previewCache.unlockToTier(highestUnlockedTier);
        List<OfferSnapshot> cachedVisibleOffers = effectiveCache.visibleOffers();
        List<OfferSnapshot> currentVisibleOffers = visibleOffers(villager, highestUnlockedTier, effectiveCache);
        return sameVisibleTradeIdentities(currentVisibleOffers, cachedVisibleOffers);
    }

    /**
     * Row index, tier and slot must be equal. The sell and second-buy items must match fully,
     * including count. The first-buy item is compared without its count, and basePrice must match
     * instead. The remaining fields of the snapshot are not compared.
     */
    static boolean sameTradeIdentity(OfferSnapshot currentOffer, OfferSnapshot cachedOffer) {
        Objects.requireNonNull(currentOffer, "currentOffer");
        Objects.requireNonNull(cachedOffer, "cachedOffer");
        return currentOffer.meta().absoluteRowIndex() == cachedOffer.meta().absoluteRowIndex()
                && currentOffer.meta().tier() == cachedOffer.meta().tier()
                && currentOffer.meta().slotInTier() == cachedOffer.meta().slotInTier()
                && sameFixedItemTradeIdentity(currentOffer.sellItem(), cachedOffer.sellItem())
                && sameFirstBuyTradeIdentity(currentOffer, cachedOffer)
                && sameFixedItemTradeIdentity(currentOffer.secondBuyItem(), cachedOffer.secondBuyItem());
    }

    /**
     * Item id, emptiness and count must be equal, and the serialized NBT must match once any Count
     * key is removed.
     */
    private static boolean sameFixedItemTradeIdentity(ItemStackSnapshot currentItem, ItemStackSnapshot cachedItem) {
        Objects.requireNonNull(currentItem, "currentItem");
        Objects.requireNonNull(cachedItem, "cachedItem");
        return currentItem.itemId().equals(cachedItem.itemId())
                && currentItem.empty() == cachedItem.empty()
                && currentItem.count() == cachedItem.count()
                && sameSerializedItemNbtIgnoringCount(
                currentItem.serializedStackNbt(),
                cachedItem.serializedStackNbt()
        );
    }

    /**
     * The first-buy count is left out here and basePrice stands in for it.
     */
    private static boolean sameFirstBuyTradeIdentity(OfferSnapshot currentOffer, OfferSnapshot cachedOffer) {
        ItemStackSnapshot currentFirstBuy = currentOffer.firstBuyItem();
        ItemStackSnapshot cachedFirstBuy = cachedOffer.firstBuyItem();
        return currentFirstBuy.itemId().equals(cachedFirstBuy.itemId())
                && currentFirstBuy.empty() == cachedFirstBuy.empty()
                && sameSerializedItemNbtIgnoringCount(
                currentFirstBuy.serializedStackNbt(),
                cachedFirstBuy.serializedStackNbt()
        )
                && currentOffer.basePrice() == cachedOffer.basePrice();
    }

    /**
     * An empty string on either side is compared literally, which covers the empty-stack
     * snapshots. Otherwise both strings are parsed into compound tags and the Count key is removed
     * from each, so tags that differ only there count as equal. If either string fails to parse,
     * the raw strings are compared.
     */
    private static boolean sameSerializedItemNbtIgnoringCount(String currentSerializedNbt, String cachedSerializedNbt) {
        Objects.requireNonNull(currentSerializedNbt, "currentSerializedNbt");
        Objects.requireNonNull(cachedSerializedNbt, "cachedSerializedNbt");
        if (currentSerializedNbt.isEmpty() || cachedSerializedNbt.isEmpty()) {
            return currentSerializedNbt.equals(cachedSerializedNbt);
        }

        try {
            class_2487 currentTag = class_2522.method_10718(currentSerializedNbt);
            class_2487 cachedTag = class_2522.method_10718(cachedSerializedNbt);
            currentTag.method_10551("Count");
            cachedTag.method_10551("Count");
            return currentTag.equals(cachedTag);
        } catch (Exception ignored) {
            return currentSerializedNbt.equals(cachedSerializedNbt);
        }
    }

    /**
     * Counts by tier regardless of entry order; for tiers [1,1,2,2,3] at tier 2 the result is 4.
     */
    private int unlockedOfferCount(SimulatedPreview simulatedPreview, int highestUnlockedTier) {
        int unlockedOfferCount = 0;
        for (SimulatedPreviewEntry entry : simulatedPreview.entries()) {
            if (entry.tier() <= highestUnlockedTier) {
                unlockedOfferCount++;
            }
        }
        return unlockedOfferCount;
    }

    private SimulatedPreview simulatePreview(class_1646 villager, int highestUnlockedTier) {
        return simulatePreview(villager, highestUnlockedTier, MAX_PREVIEWED_TIER);
    }

    /**
     * Returns null for the two professions that restockFailureReason reports as unemployed and
     * nitwit, and when the reflective call fails. Any other exception propagates after the finally
     * block restores the villager. unlockedOfferCount counts entries at or below the live tier.
     */
    private SimulatedPreview simulatePreview(class_1646 villager, int highestUnlockedTier, int maxPreviewTier) {
        class_3852 profession = villager.method_7231().method_16924();
        if (profession == class_3852.field_17051 || profession == class_3852.field_17062) {
            return null;
        }

        class_3850 originalData = villager.method_7231();
        class_1916 originalOffers = villager.method_8264();
        int originalXp = villager.method_19269();
        class_1916 simulatedOffers = new class_1916();
        List<SimulatedPreviewEntry> entries = new ArrayList<>();

        // Temporarily levels the villager tier by tier to let it generate trades; its state is restored afterwards.
        try {
            // Uses the same clamp as rerollAndSnapshot, so the simulation never stops below the
            // live tier and never goes past MAX_PREVIEWED_TIER.
            int normalizedMaxPreviewTier = Math.max(highestUnlockedTier, Math.min(maxPreviewTier, MAX_PREVIEWED_TIER));
            for (int tier = 1; tier <= normalizedMaxPreviewTier; tier++) {
                // Switches the villager to the per-tier data from originalData.method_16920(tier)
                // for this pass; the finally block puts originalData back.
                villager.method_7195(originalData.method_16920(tier));
                // The same list is installed on every pass so generated trades accumulate, and
                // updateTrades sees the rows of earlier tiers when it appends the next ones.
                villager.method_16917(simulatedOffers);
                int startingSize = simulatedOffers.size();
                VillagerRuntimeCompat.invokeVillagerMethod(villager, UPDATE_TRADES);
                for (int index = startingSize; index < simulatedOffers.size(); index++) {
                    // Slot numbers restart at 0 for each tier, counted from the list size before
                    // this pass.
                    entries.add(new SimulatedPreviewEntry(simulatedOffers.get(index).method_53881(), tier, index - startingSize));
                }
            }
        } catch (ReflectiveOperationException exception) {
            return null;
        } finally {
            // Data, offers and xp are put back even after a failure, so the villager ends in the
            // same state it started in.
            villager.method_7195(originalData);
            villager.method_16917(originalOffers);
            villager.method_19625(originalXp);
        }

        int unlockedOfferCount = 0;
        for (SimulatedPreviewEntry entry : entries) {
            if (entry.tier() <= highestUnlockedTier) {
                unlockedOfferCount++;
            }
        }

        return new SimulatedPreview(List.copyOf(entries), unlockedOfferCount);
    }

    /**
     * Builds a deck up to MAX_PREVIEWED_TIER by one of two routes. If a stored preview matches the
     * snapshot's previewed rows, it is extended from its highest tier and keeps its unlocked
     * count. Otherwise the live offers seed the deck with the snapshot's tier and slot meta, and
     * tiers above the live tier are simulated. Returns null for unemployed or nitwit professions,
     * drifted offers or reflective failure.
     */
    private SimulatedPreview completePreviewFromCurrentState(LiveVillagerSnapshot liveSnapshot) {
        class_1646 villager = liveSnapshot.villager();
        class_3852 profession = villager.method_7231().method_16924();
        if (profession == class_3852.field_17051 || profession == class_3852.field_17062) {
            return null;
        }

        Optional<SimulatedPreview> storedPreview = matchingStoredPreview(liveSnapshot);
        if (storedPreview.isPresent()) {
            SimulatedPreview existingPreview = storedPreview.get();
            // An empty stored preview falls back to the live tier as its highest tier.
            int currentMaxPreviewTier = existingPreview.entries().stream()
                    .mapToInt(SimulatedPreviewEntry::tier)
                    .max()
                    .orElse(liveSnapshot.highestUnlockedTier());
            if (currentMaxPreviewTier >= MAX_PREVIEWED_TIER) {
                return existingPreview;
            }

            class_3850 originalData = villager.method_7231();
            class_1916 originalOffers = villager.method_8264();
            int originalXp = villager.method_19269();
            // Seeds the simulated list with every stored entry up to the current top tier, so the
            // new tiers are generated on top of them.
            class_1916 simulatedOffers = unlockedOffers(existingPreview, currentMaxPreviewTier);
            List<SimulatedPreviewEntry> entries = new ArrayList<>(existingPreview.entries());

            try {
                for (int tier = currentMaxPreviewTier + 1; tier <= MAX_PREVIEWED_TIER; tier++) {
                    villager.method_7195(originalData.method_16920(tier));
                    villager.method_16917(simulatedOffers);
                    int startingSize = simulatedOffers.size();
                    VillagerRuntimeCompat.invokeVillagerMethod(villager, UPDATE_TRADES);
                    for (int index = startingSize; index < simulatedOffers.size(); index++) {
                        entries.add(new SimulatedPreviewEntry(simulatedOffers.get(index).method_53881(), tier, index - startingSize));
                    }
                }
            } catch (ReflectiveOperationException exception) {
                return null;
            } finally {
                villager.method_7195(originalData);
                villager.method_16917(originalOffers);
                villager.method_19625(originalXp);
            }

            return new SimulatedPreview(List.copyOf(entries), existingPreview.unlockedOfferCount());
        }

        class_3850 originalData = villager.method_7231();
        class_1916 originalOffers = villager.method_8264();
        // Offers that changed since the snapshot was taken would make the seeded tier and slot
        // meta misaligned.
        if (originalOffers.size() != liveSnapshot.visibleOffers().size()) {
            return null;
        }

        int originalXp = villager.method_19269();
        // A copy is used so the appended simulated trades go into a new list instead of growing
        // the villager's own offer list.
        class_1916 simulatedOffers = copyOffers(originalOffers);
        List<SimulatedPreviewEntry> entries = new ArrayList<>(simulatedOffers.size());

        for (int offerIndex = 0; offerIndex < liveSnapshot.visibleOffers().size(); offerIndex++) {
            OfferSnapshot visibleOffer = liveSnapshot.visibleOffers().get(offerIndex);
            entries.add(new SimulatedPreviewEntry(
                    originalOffers.get(offerIndex).method_53881(),
                    visibleOffer.meta().tier(),
                    visibleOffer.meta().slotInTier()
            ));
        }

        try {
            for (int tier = liveSnapshot.highestUnlockedTier() + 1; tier <= MAX_PREVIEWED_TIER; tier++) {
                villager.method_7195(originalData.method_16920(tier));
                villager.method_16917(simulatedOffers);
                int startingSize = simulatedOffers.size();
                VillagerRuntimeCompat.invokeVillagerMethod(villager, UPDATE_TRADES);
                for (int index = startingSize; index < simulatedOffers.size(); index++) {
                    entries.add(new SimulatedPreviewEntry(simulatedOffers.get(index).method_53881(), tier, index - startingSize));
                }
            }
        } catch (ReflectiveOperationException exception) {
            return null;
        } finally {
            villager.method_7195(originalData);
            villager.method_16917(originalOffers);
            villager.method_19625(originalXp);
        }

        // Every live offer is unlocked, so the live count is the unlocked count.
        return new SimulatedPreview(List.copyOf(entries), originalOffers.size());
    }

    /**
     * Recomputes previewed rows from the villager's current offers and the stored preview, then
     * requires the same length and the same trade identity row by row as the snapshot's previewed
     * rows.
     */
    private Optional<SimulatedPreview> matchingStoredPreview(LiveVillagerSnapshot liveSnapshot) {
        Objects.requireNonNull(liveSnapshot, "liveSnapshot");
        StoredPreview storedPreview = storedPreviews.get(liveSnapshot.target().villagerUuid());
        if (storedPreview == null || !storedPreview.professionId().equals(liveSnapshot.professionId())) {
            return Optional.empty();
        }

        List<OfferSnapshot> storedPreviewedOffers = previewedOffers(liveSnapshot.villager(), storedPreview.preview());
        if (storedPreviewedOffers.size() != liveSnapshot.previewedOffers().size()) {
            return Optional.empty();
        }
        for (int offerIndex = 0; offerIndex < storedPreviewedOffers.size(); offerIndex++) {
            if (!sameTradeIdentity(storedPreviewedOffers.get(offerIndex), liveSnapshot.previewedOffers().get(offerIndex))) {
                return Optional.empty();
            }
        }
        return Optional.of(storedPreview.preview());
    }

    /**
     * Uses the same entry conversion as snapshotPersistentPreview, but for a deck that has not
     * been stored.
     */
    private PersistentPreviewDeck persistentPreviewDeck(String professionId, SimulatedPreview simulatedPreview) {
        return new PersistentPreviewDeck(
                professionId,
                simulatedPreview.entries().stream()
                        .map(entry -> new PersistentPreviewEntry(
                                Minecraft12111Compat.serializeMerchantOffer(entry.offer()),
                                entry.tier(),
                                entry.slotInTier()
                        ))
                        .toList()
        );
    }

    /**
     * Keys rows by absolute row index so that a visible row replaces the cached row with the same
     * index and is forced VISIBLE. The TreeMap returns rows in ascending order. For example,
     * cached rows 0-9 plus visible rows 0-3 give 10 rows, with 0-3 taken from the live offers.
     */
    private List<OfferSnapshot> mergeCurrentVisibleOffers(LockedTradeCache previewCache, List<OfferSnapshot> visibleOffers) {
        TreeMap<Integer, OfferSnapshot> offersByRow = new TreeMap<>();
        for (OfferSnapshot previewOffer : previewCache.previewedOffers()) {
            offersByRow.put(previewOffer.meta().absoluteRowIndex(), previewOffer);
        }
        for (OfferSnapshot visibleOffer : visibleOffers) {
            offersByRow.put(visibleOffer.meta().absoluteRowIndex(), visibleOffer.withVisibility(OfferVisibility.VISIBLE));
        }
        return List.copyOf(offersByRow.values());
    }

    /**
     * A job-site type is found only when the remembered position is in the villager's own
     * dimension and the level has a POI type there. The workstation matches when the profession's
     * predicate accepts that type. Rescan and re-evaluate are always offered, and the unlink
     * actions only when the matching memory exists; the LinkedHashSet keeps that order.
     */
    private PoiDebugSnapshot poiDebugSnapshot(class_1646 villager, VillagerTarget target, String professionId, int professionLevel) {
        Optional<class_4208> jobSite = villager.method_18868().method_18904(class_4140.field_18439);
        Optional<class_4208> linkedBed = villager.method_18868().method_18904(class_4140.field_18438);
        Optional<class_6880<class_4158>> jobSiteType = jobSite
                .filter(globalPos -> sameDimension(villager, globalPos))
                .flatMap(globalPos -> serverLevel(villager).method_19494().method_19132(globalPos.comp_2208()));
        boolean hasValidJobSite = jobSiteType.isPresent();
        boolean workstationMatchesProfession = jobSiteType.map(type -> villager.method_7231().method_16924().comp_819().test(type)).orElse(false);
        String workstationOwnerDescription = jobSite
                .map(globalPos -> "Job site @ " + blockPosText(globalPos.comp_2208()) + " in " + globalPos.comp_2207().method_29177())
                .orElse("No workstation linked.");
        String linkedBedDescription = linkedBed
                .map(globalPos -> "Bed @ " + blockPosText(globalPos.comp_2208()) + " in " + globalPos.comp_2207().method_29177())
                .orElse("No linked bed.");
        String restockFailureReason = restockFailureReason(villager, hasValidJobSite, workstationMatchesProfession);
        String professionDebugText = "Profession " + professionId + " at level " + professionLevel;

        LinkedHashSet<PoiDebugState.PoiAction> supportedActions = new LinkedHashSet<>();
        if (jobSite.isPresent()) {
            supportedActions.add(PoiDebugState.PoiAction.FORCE_UNLINK_WORKSTATION);
        }
        supportedActions.add(PoiDebugState.PoiAction.FORCE_RESCAN);
        supportedActions.add(PoiDebugState.PoiAction.REEVALUATE_POI);
        if (linkedBed.isPresent()) {
            supportedActions.add(PoiDebugState.PoiAction.FORCE_UNLINK_BED);
        }

        return new PoiDebugSnapshot(
                target,
                hasValidJobSite,
                workstationMatchesProfession,
                workstationOwnerDescription,
                linkedBedDescription,
                restockFailureReason,
                professionDebugText,
                supportedActions
        );
    }

    /**
     * Builds one runtime state per live offer, clamping one count to at least 0, another to at
     * least 1 and the demand bonus to at least 0. demandBonusTotal sums the clamped demand
     * bonuses. Fields that nothing here tracks are filled with 0, and trade progress is flagged
     * true whenever there are offers.
     */
    private VillagerDetrainState detrainState(class_1646 villager, String professionId) {
        class_1916 offers = villager.method_8264();
        List<TradeOfferRuntimeState> runtimeStates = new ArrayList<>(offers.size());
        int demandBonusTotal = 0;
        for (int absoluteRowIndex = 0; absoluteRowIndex < offers.size(); absoluteRowIndex++) {
            class_1914 offer = offers.get(absoluteRowIndex);
            int demandBonus = Math.max(0, offer.method_21725());
            demandBonusTotal += demandBonus;
            runtimeStates.add(new TradeOfferRuntimeState(
                    absoluteRowIndex,
                    Math.max(0, offer.method_8249()),
                    Math.max(1, offer.method_8248()),
                    demandBonus,
                    offer.method_8255()
            ));
        }

        VillagerTradeProgressState tradeProgress = new VillagerTradeProgressState(
                Math.max(0, villager.method_19269()),
                runtimeStates,
                demandBonusTotal,
                0,
                0L,
                !offers.isEmpty()
        );
        VillagerJobSiteState jobSite = new VillagerJobSiteState(
                villager.method_18868().method_18904(class_4140.field_18439).isPresent(),
                villager.method_18868().method_18896(class_4140.field_18439)
        );
        VillagerSocialState social = new VillagerSocialState(
                gossipEntries(villager.method_21651()),
                0,
                0
        );
        return new VillagerDetrainState(
                !villager.method_6109(),
                professionId,
                Math.max(1, villager.method_7231().method_16925()),
                tradeProgress,
                jobSite,
                social
        );
    }

    /**
     * Flattens every subject and gossip entry into "uuid:type=value" strings and sorts them, so
     * the output does not depend on map iteration order.
     */
    private List<String> gossipEntries(class_4136 gossipContainer) {
        List<String> entries = new ArrayList<>();
        for (Map.Entry<UUID, Object2IntMap<class_4139>> entry : gossipContainer.method_35120().entrySet()) {
            for (Object2IntMap.Entry<class_4139> valueEntry : entry.getValue().object2IntEntrySet()) {
                entries.add(entry.getKey() + ":" + valueEntry.getKey() + "=" + valueEntry.getIntValue());
            }
        }
        entries.sort(String::compareTo);
        return List.copyOf(entries);
    }

    /**
     * Enchantments are sorted by id and their levels clamped to at least 1, giving the same order
     * for equal stacks.
     */
    private List<EnchantmentSnapshot> enchantmentSnapshots(class_1799 stack) {
        List<EnchantmentSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<class_2960, Integer> enchantmentEntry : Minecraft12111Compat.enchantmentIdsAndLevels(stack).entrySet()) {
            snapshots.add(new EnchantmentSnapshot(
                    resourceLocationString(enchantmentEntry.getKey()),
                    Math.max(1, enchantmentEntry.getValue())
            ));
        }
        snapshots.sort(Comparator.comparing(EnchantmentSnapshot::enchantmentId));
        return List.copyOf(snapshots);
    }

    /**
     * Empty stacks all become the same fixed air snapshot with an empty NBT string, which
     * sameSerializedItemNbtIgnoringCount compares literally.
     */
    private ItemStackSnapshot itemStackSnapshot(class_1799 stack) {
        if (stack.method_7960()) {
            return new ItemStackSnapshot("minecraft:air", 0, true, "");
        }
        return new ItemStackSnapshot(
                resourceLocationString(class_7923.field_41178.method_10221(stack.method_7909())),
                Math.max(0, stack.method_7947()),
                false,
                Minecraft12111Compat.serializeItemStack(stack)
        );
    }

    /**
     * The enchantment list is read from the same stack as the first item snapshot; the numeric
     * fields are clamped to at least 0 where shown.
     */
    private OfferSnapshot offerSnapshot(class_1914 offer, OfferMeta meta) {
        return new OfferSnapshot(
                meta,
                itemStackSnapshot(offer.method_8250()),
                itemStackSnapshot(offer.method_19272()),
                itemStackSnapshot(offer.method_8247()),
                enchantmentSnapshots(offer.method_8250()),
                Math.max(0, offer.method_8246().method_7947()),
                offer.method_8255(),
                Math.max(0, offer.method_19279())
        );
    }

    private class_1914 copyOffer(class_1914 offer) {
        return Minecraft12111Compat.copyMerchantOffer(offer);
    }

    /**
     * Returns a new list so that appending to it leaves the villager's own list unchanged.
     */
    private class_1916 copyOffers(class_1916 offers) {
        class_1916 copiedOffers = new class_1916();
        for (class_1914 offer : offers) {
            copiedOffers.add(copyOffer(offer));
        }
        return copiedOffers;
    }

    /**
     * Compares dimension keys with equals, so job sites stored for another dimension are skipped
     * before the POI lookup.
     */
    private boolean sameDimension(class_1646 villager, class_4208 globalPos) {
        return villager.method_37908().method_27983().equals(globalPos.comp_2207());
    }

    /**
     * The cast assumes the villager lives in a server level, which holds on the paths that call it
     * here.
     */
    private class_3218 serverLevel(class_1646 villager) {
        return (class_3218) villager.method_37908();
    }

    private static Method resolveVillagerMethod(String name, Class<?>... parameterTypes) {
        return RuntimeReflectionResolver.resolveDeclaredMethod(class_1646.class, name, parameterTypes);
    }

    /**
     * Checks run in a fixed order, and the first failing one gives the reason. An employed
     * villager with a matching workstation gets the result of its own restock check.
     */
    private String restockFailureReason(class_1646 villager, boolean hasValidJobSite, boolean workstationMatchesProfession) {
        class_3852 profession = villager.method_7231().method_16924();
        if (profession == class_3852.field_17051) {
            return "Villager is unemployed and has no working profession.";
        }
        if (profession == class_3852.field_17062) {
            return "Villager is a nitwit and cannot use job-site restocking.";
        }
        if (!hasValidJobSite) {
            return "Villager has no valid workstation POI.";
        }
        if (!workstationMatchesProfession) {
            return "Villager workstation does not match the active profession.";
        }
        return villager.method_20708() ? "Villager can restock." : "Villager cannot restock right now.";
    }

    private String blockPosText(class_2338 blockPos) {
        return blockPos.method_10263() + ", " + blockPos.method_10264() + ", " + blockPos.method_10260();
    }

    /**
     * Null ids become "minecraft:unknown" so snapshots never carry a null id.
     */
    private String resourceLocationString(class_2960 location) {
        return location == null ? "minecraft:unknown" : location.toString();
    }

    /**
     * Entries are ordered by tier, then slot. unlockedOfferCount is the number of entries at or
     * below the live tier when the preview was built, and it is 0 for decks restored from
     * persistence.
     */
    private record SimulatedPreview(List<SimulatedPreviewEntry> entries, int unlockedOfferCount) {
    }

    private record SimulatedPreviewEntry(class_1914 offer, int tier, int slotInTier) {
    }

    /**
     * The profession id lets every reader discard a preview once the villager's profession has
     * changed.
     */
    private record StoredPreview(String professionId, SimulatedPreview preview) {
    }
}
