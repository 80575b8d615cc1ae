/*
 * Builds a fixed, hard-coded VillagerOrdinanceScreenData sample without any server data. Of the
 * four offers, two are VISIBLE and two are LOCKED. All four go into a fresh
 * LockedTradeCacheService for the sample villager, but only the two visible offers are passed to
 * buildTradeViewState, so the locked ones reach it only through the cache argument. The cycle and
 * POI states are literal values tied to the same VillagerTarget.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferMeta;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCacheService;
import art.arcane.pepsied.villagerordinance.trade.TradeViewSyncService;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class VillagerOrdinancePreviewFactory {
    /**
     * The constructor is private and the class has only static members, so it is used only through
     * create.
     */
    private VillagerOrdinancePreviewFactory() {
    }

    /**
     * Each call builds new objects, including a new cache service and a new TradeViewSyncService,
     * so no state is shared between calls.
     */
    public static VillagerOrdinanceScreenData create() {
        VillagerTarget villager = new VillagerTarget(
                UUID.fromString("11111111-2222-3333-4444-555555555555"),
                42,
                new VillagerTarget.WorldPosition("minecraft:overworld", 128, 64, -32)
        );

        // The arguments are visibility, absolute row, tier, slot in tier, the sell item and count,
        // the two buy items and counts, the enchantments, and the base price. Here the base price
        // of 18 equals the first buy count.
        OfferSnapshot visibleMending = offer(
                OfferVisibility.VISIBLE,
                0,
                1,
                0,
                "minecraft:enchanted_book",
                1,
                "minecraft:emerald",
                18,
                "minecraft:book",
                1,
                List.of(new EnchantmentSnapshot("minecraft:mending", 1)),
                18
        );

        // The second buy uses "minecraft:air" with a count of 0, which makes offer set that
        // snapshot's third flag to true.
        OfferSnapshot visibleGlass = offer(
                OfferVisibility.VISIBLE,
                1,
                1,
                1,
                "minecraft:glass",
                4,
                "minecraft:emerald",
                1,
                "minecraft:air",
                0,
                List.of(),
                1
        );

        OfferSnapshot lockedEfficiency = offer(
                OfferVisibility.LOCKED,
                3,
                2,
                0,
                "minecraft:enchanted_book",
                1,
                "minecraft:emerald",
                26,
                "minecraft:book",
                1,
                List.of(new EnchantmentSnapshot("minecraft:efficiency", 5)),
                26
        );

        OfferSnapshot lockedUnbreaking = offer(
                OfferVisibility.LOCKED,
                4,
                3,
                0,
                "minecraft:enchanted_book",
                1,
                "minecraft:emerald",
                30,
                "minecraft:book",
                1,
                List.of(new EnchantmentSnapshot("minecraft:unbreaking", 3)),
                30
        );

        LockedTradeCacheService lockedTradeCacheService = new LockedTradeCacheService();
        // All four offers are passed here, locked ones included, keyed by the villager's UUID.
        lockedTradeCacheService.rebuildCache(
                villager.villagerUuid(),
                "minecraft:librarian",
                1,
                List.of(visibleMending, visibleGlass, lockedEfficiency, lockedUnbreaking)
        );

        TradeViewState tradeViewState = new TradeViewSyncService().buildTradeViewState(
                villager,
                List.of(visibleMending, visibleGlass),
                true,
                false,
                lockedTradeCacheService
        );

        // The stop state's MatchSnapshot of true, 4, 3, 0 matches lockedUnbreaking's row 4, tier 3
        // and slot 0, which its message also describes as tier 3.
        CycleViewState cycleViewState = new CycleViewState(
                villager,
                true,
                42,
                860L,
                20,
                false,
                0,
                512,
                6000L,
                CycleViewState.CycleStatus.RUNNING,
                false,
                new CycleViewState.CycleStopState(
                        CycleViewState.CycleStopReason.MATCHED_LOCKED_OFFER,
                        "Matching locked offer preview found in tier 3.",
                        new CycleViewState.MatchSnapshot(true, 4, 3, 0)
                ),
                new CycleViewState.NearestMatchProgress(true, true, true, 18.0D, 26.0D, 2, 3, 1, 2)
        );

        PoiDebugState poiDebugState = new PoiDebugState(
                villager,
                true,
                false,
                "Lectern currently contested by another villager.",
                "Bed linked at 124, 64, -28.",
                "Restock window closed for the current work cycle.",
                "Profession is Librarian but workstation ownership is unstable.",
                List.of(
                        PoiDebugState.PoiAction.FORCE_UNLINK_WORKSTATION,
                        PoiDebugState.PoiAction.FORCE_RESCAN,
                        PoiDebugState.PoiAction.REEVALUATE_POI
                )
        );

        return new VillagerOrdinanceScreenData(tradeViewState, cycleViewState, poiDebugState);
    }

    /**
     * Sell and first-buy snapshots always get false as their third argument. The second buy gets
     * true only when secondBuyCount is 0. The last two OfferSnapshot arguments are fixed at false
     * and 0 for every offer.
     */
    private static OfferSnapshot offer(
            OfferVisibility visibility,
            int absoluteRowIndex,
            int tier,
            int slotInTier,
            String sellItemId,
            int sellCount,
            String firstBuyItemId,
            int firstBuyCount,
            String secondBuyItemId,
            int secondBuyCount,
            List<EnchantmentSnapshot> enchantments,
            int basePrice
    ) {
        return new OfferSnapshot(
                new OfferMeta(visibility, absoluteRowIndex, tier, slotInTier),
                new ItemStackSnapshot(sellItemId, sellCount, false),
                new ItemStackSnapshot(firstBuyItemId, firstBuyCount, false),
                new ItemStackSnapshot(secondBuyItemId, secondBuyCount, secondBuyCount == 0),
                enchantments,
                basePrice,
                false,
                0
        );
    }
}
