/*
 * Tracks loaded wandering traders by UUID and, when exhaustedWanderingTradersSettle is on, turns
 * each one that is not trading and has used up every offer into a class_1646 villager with reset
 * trade data, the trader's inventory, particles and a sound. tick drops traders that fail the
 * level or method_5805/method_31481 checks, and also drops the entry after a successful
 * settlement. A failed conversion keeps the trader tracked, so the next tick tries again.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.VillagerOrdinance;
import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3852;
import net.minecraft.class_3854;
import net.minecraft.class_3989;
import net.minecraft.class_4140;

public final class WanderingTraderSettlementRuntime {
    /**
     * Number of class_2398.field_11211 particles sent by method_14199 when a trader settles.
     */
    private static final int SETTLEMENT_PARTICLE_COUNT = 24;

    private final Map<UUID, class_3989> trackedTraders = new ConcurrentHashMap<>();

    public void handleWanderingTraderLoad(class_3989 trader) {
        class_3989 nonNullTrader = Objects.requireNonNull(trader, "trader");
        this.trackedTraders.put(nonNullTrader.method_5667(), nonNullTrader);
    }

    public void handleWanderingTraderUnload(class_3989 trader) {
        this.trackedTraders.remove(Objects.requireNonNull(trader, "trader").method_5667());
    }

    public void tick() {
        GameplayConfigModel gameplayConfig = VillagerOrdinanceConfigState.gameplay();
        for (Map.Entry<UUID, class_3989> entry : this.trackedTraders.entrySet()) {
            class_3989 trader = entry.getValue();
            // Pruning runs even while settling is switched off, so dead traders do not stay in the
            // map; the pattern binding supplies the server level used for settlement.
            if (!(trader.method_37908() instanceof class_3218 serverLevel)
                || !trader.method_5805()
                || trader.method_31481()) {
                this.trackedTraders.remove(entry.getKey());
                continue;
            }

            if (!gameplayConfig.villagers().exhaustedWanderingTradersSettle()) {
                continue;
            }

            if (!shouldSettle(trader)) {
                continue;
            }

            if (settleTrader(serverLevel, trader)) {
                this.trackedTraders.remove(entry.getKey());
            }
        }
    }

    public void clear() {
        // Only forgets tracking; no trader is changed.
        this.trackedTraders.clear();
    }

    // A trader settles only when it is not trading and every offer is used up.
    private boolean shouldSettle(class_3989 trader) {
        if (trader.method_8257() != null) {
            return false;
        }

        class_1916 offers = trader.method_8264();
        // An empty offer list does not count as used up, so a trader with no offers never settles.
        if (offers.isEmpty()) {
            return false;
        }

        for (class_1914 offer : offers) {
            if (!offer.method_8255()) {
                return false;
            }
        }

        return true;
    }

    private boolean settleTrader(class_3218 serverLevel, class_3989 trader) {
        // method_29243 with class_1299.field_6077 and false yields the new villager or null; null
        // logs a warning and returns false.
        class_1646 villager = trader.method_29243(class_1299.field_6077, false);
        if (villager == null) {
            VillagerOrdinance.LOGGER.warn("Failed to settle wandering trader {}", trader.method_5667());
            return false;
        }

        // The trade state is reset both before and after the inventory copy and method_19179, so
        // the villager ends with those values whatever the steps in between set.
        this.resetSettledVillagerTradeState(serverLevel, villager);
        villager.method_18868().method_18875(class_4140.field_18439);
        villager.method_18868().method_18875(class_4140.field_25160);
        villager.method_18868().method_18875(class_4140.field_19386);
        // The trader's method_5618 value is floored at zero, so -100 becomes 0.
        villager.method_5614(Math.max(0, trader.method_5618()));
        villager.method_5971();
        this.copyTraderInventory(trader, villager);
        villager.method_19179(serverLevel);
        this.resetSettledVillagerTradeState(serverLevel, villager);

        // Centred one block above the villager, with spreads 0.35, 0.45 and 0.35 and 0.02 as the
        // last argument.
        serverLevel.method_14199(
            class_2398.field_11211,
            villager.method_23317(),
            villager.method_23318() + 1.0D,
            villager.method_23321(),
            SETTLEMENT_PARTICLE_COUNT,
            0.35D,
            0.45D,
            0.35D,
            0.02D
        );
        serverLevel.method_8396(null, villager.method_24515(), class_3417.field_19152, villager.method_5634(), 1.0F, 1.0F);

        VillagerOrdinance.LOGGER.debug("Settled wandering trader {} into villager {}", trader.method_5667(), villager.method_5667());
        return true;
    }

    private void copyTraderInventory(class_3989 trader, class_1646 villager) {
        // Copies only as many slots as both inventories have; with 10 and 8 slots, trader slots 8
        // and 9 are not copied. Each slot receives method_7972 of the trader's stack, and
        // method_5431 runs once after the loop.
        int slotCount = Math.min(trader.method_35199().method_5439(), villager.method_35199().method_5439());
        for (int slot = 0; slot < slotCount; slot++) {
            class_1799 stack = trader.method_35199().method_5438(slot);
            villager.method_35199().method_5447(slot, stack.method_7972());
        }
        villager.method_35199().method_5431();
    }

    private void resetSettledVillagerTradeState(class_3218 serverLevel, class_1646 villager) {
        // The type comes from class_3854.method_16930 applied to method_23753 at the villager's
        // block position, with profession class_3852.field_17051 at level 1. Then method_19625
        // gets 0 and an empty class_1916 replaces the offers.
        villager.method_7195(villager.method_7231()
            .method_16922(class_3854.method_16930(serverLevel.method_23753(villager.method_24515())))
            .method_16921(class_3852.field_17051)
            .method_16920(1));
        villager.method_19625(0);
        villager.method_16917(new class_1916());
    }
}
