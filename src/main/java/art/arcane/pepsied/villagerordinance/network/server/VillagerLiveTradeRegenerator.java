/*
 * Rebuilds, replaces or adjusts the offer list of a live villager on the server, then pushes the
 * result to the player trading with it. Each public-facing operation changes the offers. It then
 * calls applyTradingPlayerPrices, which invokes UPDATE_SPECIAL_PRICES for the trading player.
 * Last, it calls resendTradingPlayerOffers, which sends the offers, level and xp to a class_3222
 * whose open container is a class_1728. Refreshing that menu needs three reflective handles. They
 * are resolved on first use and cached in static volatile fields; a failed lookup marks refresh as
 * unavailable, and later calls then skip it.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;
import art.arcane.pepsied.villagerordinance.trade.runtime.TradeOfferRuntimeState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1725;
import net.minecraft.class_1728;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_3222;
import net.minecraft.class_3850;

final class VillagerLiveTradeRegenerator {
    /**
     * Resolved in either the plain form or the form with a trailing class_3218, so it is invoked
     * through VillagerRuntimeCompat.invokeVillagerMethod, which appends the level when that form
     * was found; if neither form resolves, the resolver's exception surfaces during class
     * initialization.
     */
    private static final Method UPDATE_TRADES = VillagerRuntimeCompat.resolveVillagerMethodWithOptionalServerLevel("updateTrades");
    /**
     * Resolved with exactly one class_1657 parameter and invoked directly, so no level argument is
     * appended.
     */
    private static final Method UPDATE_SPECIAL_PRICES = resolveVillagerMethod("updateSpecialPrices", class_1657.class);
    /**
     * Null until the first successful lookup; volatile so a record stored by one thread is seen by
     * others without locking, and concurrent first calls may each resolve and store an equivalent
     * record.
     */
    private static volatile MerchantMenuRefreshAccess merchantMenuRefreshAccess;
    /**
     * Once set, merchantMenuRefreshAccess returns null without retrying, so menu refresh is
     * skipped for the rest of the run.
     */
    private static volatile boolean merchantMenuRefreshUnavailable;

    /**
     * Builds a new offer list by running UPDATE_TRADES once per level from 1 up to the original
     * level, all into one empty list, then puts back the original data and xp. Example:
     * originalLevel 3 gives three passes, with method_16920(1), (2) and (3) set in turn, and each
     * pass appends to the same rebuiltOffers; a stored level below 1 is treated as 1, so at least
     * one pass runs.
     */
    void reroll(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        class_3850 originalData = villager.method_7231();
        int originalLevel = Math.max(1, originalData.method_16925());
        int originalXp = Math.max(0, villager.method_19269());
        class_1916 originalOffers = villager.method_8264();
        class_1916 rebuiltOffers = new class_1916();
        try {
            for (int level = 1; level <= originalLevel; level++) {
                villager.method_7195(originalData.method_16920(level));
                // The same list is set on every pass so offers from all levels accumulate in
                // rebuiltOffers.
                villager.method_16917(rebuiltOffers);
                VillagerRuntimeCompat.invokeVillagerMethod(villager, UPDATE_TRADES);
            }

            // The loop left the data at the last level's value, so the saved original is set again
            // before the rebuilt list and saved xp are installed.
            villager.method_7195(originalData);
            villager.method_16917(rebuiltOffers);
            villager.method_19625(originalXp);
            applyTradingPlayerPrices(villager);
            resendTradingPlayerOffers(villager, originalLevel, originalXp);
        } catch (ReflectiveOperationException exception) {
            villager.method_7195(originalData);
            villager.method_16917(originalOffers);
            villager.method_19625(originalXp);
            throw new IllegalStateException("Failed to regenerate live villager offers", exception);
        }
    }

    /**
     * Installs a list built by copyOffers from the given offers, with method_19276 run on each
     * entry, and then sets the data again at the current level and the saved xp. Pricing for the
     * trading player is applied after that, and the offers are resent. A reflective pricing
     * failure is rethrown as IllegalStateException, and the new offers stay installed.
     */
    void overrideOffers(class_1646 villager, class_1916 offers) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(offers, "offers");

        int originalLevel = Math.max(1, villager.method_7231().method_16925());
        int originalXp = Math.max(0, villager.method_19269());
        class_1916 copiedOffers = copyOffers(offers);
        resetSpecialPrices(copiedOffers);
        villager.method_16917(copiedOffers);
        // Uses the level clamped to at least 1, so a stored level of 0 is written back via
        // method_16920(1).
        villager.method_7195(villager.method_7231().method_16920(originalLevel));
        villager.method_19625(originalXp);
        try {
            applyTradingPlayerPrices(villager);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to apply trading-player prices after overriding offers", exception);
        }
        resendTradingPlayerOffers(villager, originalLevel, originalXp);
    }

    /**
     * Picks one offer by absoluteRowIndex, which must lie in 0 to size-1 of the current offers or
     * IllegalArgumentException is thrown. The offer goes through method_19275 first, then
     * method_8244 once per recorded use: uses 3 gives three calls, and uses 0 or less gives none.
     * method_8254 runs when the state is out of stock or uses reach maxUses, for example uses 5
     * with maxUses 5.
     */
    void applyOfferRuntimeState(class_1646 villager, TradeOfferRuntimeState state) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(state, "state");

        class_1916 offers = villager.method_8264();
        if (state.absoluteRowIndex() < 0 || state.absoluteRowIndex() >= offers.size()) {
            throw new IllegalArgumentException("absoluteRowIndex is outside the current villager offers");
        }

        class_1914 offer = offers.get(state.absoluteRowIndex());
        offer.method_19275();
        for (int use = 0; use < state.uses(); use++) {
            offer.method_8244();
        }
        if (state.outOfStock() || state.uses() >= state.maxUses()) {
            offer.method_8254();
        }

        syncTradingPlayerOffers(villager);
    }

    /**
     * Resends the current offers with level clamped to at least 1 and xp to at least 0, without
     * touching prices.
     */
    void syncTradingPlayerOffers(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        resendTradingPlayerOffers(
                villager,
                Math.max(1, villager.method_7231().method_16925()),
                Math.max(0, villager.method_19269())
        );
    }

    /**
     * The reset via resetSpecialPrices must come before applyTradingPlayerPrices so pricing is
     * computed on the reset offers; reflective failures become IllegalStateException before any
     * resend happens.
     */
    void refreshTradingPlayerPricesAndOffers(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        try {
            resetSpecialPrices(villager.method_8264());
            applyTradingPlayerPrices(villager);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to refresh trading-player prices after changing villager offers", exception);
        }
        syncTradingPlayerOffers(villager);
    }

    /**
     * With no trading player there is nothing to price for, so it returns without invoking;
     * reflective failures propagate to the caller, which wraps them or restores saved state.
     */
    private void applyTradingPlayerPrices(class_1646 villager) throws ReflectiveOperationException {
        class_1657 tradingPlayer = villager.method_8257();
        if (tradingPlayer == null) {
            return;
        }

        UPDATE_SPECIAL_PRICES.invoke(villager, tradingPlayer);
    }

    /**
     * Sends only when the trading player is a class_3222 whose open container (field_7512) is a
     * class_1728, and otherwise returns silently; the send uses that container's field_7763 with
     * the given level and xp, then refreshes the menu.
     */
    private void resendTradingPlayerOffers(class_1646 villager, int professionLevel, int villagerXp) {
        class_1657 tradingPlayer = villager.method_8257();
        if (!(tradingPlayer instanceof class_3222 serverPlayer) || !(serverPlayer.field_7512 instanceof class_1728 merchantMenu)) {
            return;
        }

        serverPlayer.method_17354(
                serverPlayer.field_7512.field_7763,
                villager.method_8264(),
                professionLevel,
                villagerXp,
                villager.method_19270(),
                villager.method_20708()
        );
        refreshMerchantMenu(serverPlayer, merchantMenu);
    }

    /**
     * Returns a new list holding method_53881 of each offer, in the same order; an empty input
     * gives an empty list.
     */
    private class_1916 copyOffers(class_1916 offers) {
        class_1916 copiedOffers = new class_1916();
        for (class_1914 offer : offers) {
            copiedOffers.add(offer.method_53881());
        }
        return copiedOffers;
    }

    /**
     * Runs method_19276 on each offer in place, so the passed list itself is changed.
     */
    private void resetSpecialPrices(class_1916 offers) {
        for (class_1914 offer : offers) {
            offer.method_19276();
        }
    }

    private static Method resolveVillagerMethod(String name, Class<?>... parameterTypes) {
        return RuntimeReflectionResolver.resolveDeclaredMethod(class_1646.class, name, parameterTypes);
    }

    private static Field resolveMerchantMenuField(String name) {
        return RuntimeReflectionResolver.resolveDeclaredField(class_1728.class, name);
    }

    private static Field resolveMerchantContainerField(String name) {
        return RuntimeReflectionResolver.resolveDeclaredField(class_1725.class, name);
    }

    private static Method resolveMerchantMenuMethod(String name, Class<?>... parameterTypes) {
        return RuntimeReflectionResolver.resolveDeclaredMethod(class_1728.class, name, parameterTypes);
    }

    /**
     * Reads the int selectionHint from the menu's tradeContainer and passes it straight back to
     * setSelectionHint, then calls method_7623 on the open container. When the handles could not
     * be resolved, nothing is refreshed; a failing read or invoke is rethrown as
     * IllegalStateException.
     */
    private void refreshMerchantMenu(class_3222 serverPlayer, class_1728 merchantMenu) {
        Objects.requireNonNull(serverPlayer, "serverPlayer");
        Objects.requireNonNull(merchantMenu, "merchantMenu");

        MerchantMenuRefreshAccess refreshAccess = merchantMenuRefreshAccess();
        if (refreshAccess == null) {
            return;
        }

        class_1725 tradeContainer = (class_1725) readField(merchantMenu, refreshAccess.tradeContainerField());
        int selectionHint = readIntField(tradeContainer, refreshAccess.selectionHintField());
        try {
            refreshAccess.setSelectionHintMethod().invoke(merchantMenu, selectionHint);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to refresh MerchantMenu#setSelectionHint", exception);
        }
        serverPlayer.field_7512.method_7623();
    }

    /**
     * Turns a reflective read failure into IllegalStateException whose message names the field as
     * DeclaringClass#name.
     */
    private Object readField(Object target, Field field) {
        try {
            return field.get(target);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "Failed to read " + field.getDeclaringClass().getSimpleName() + "#" + field.getName(),
                    exception
            );
        }
    }

    /**
     * Requires a Number value; null fails on intValue and any other type fails the cast.
     */
    private int readIntField(Object target, Field field) {
        return ((Number) readField(target, field)).intValue();
    }

    /**
     * Returns the cached record, or null once a lookup has failed; otherwise it resolves all three
     * handles and caches the record only when all succeed. An IllegalStateException from any of
     * the three lookups sets the unavailable flag instead of propagating.
     */
    private static MerchantMenuRefreshAccess merchantMenuRefreshAccess() {
        MerchantMenuRefreshAccess refreshAccess = merchantMenuRefreshAccess;
        if (refreshAccess != null) {
            return refreshAccess;
        }
        if (merchantMenuRefreshUnavailable) {
            return null;
        }

        try {
            refreshAccess = new MerchantMenuRefreshAccess(
                    resolveMerchantMenuField("tradeContainer"),
                    resolveMerchantContainerField("selectionHint"),
                    resolveMerchantMenuMethod("setSelectionHint", int.class)
            );
            merchantMenuRefreshAccess = refreshAccess;
            return refreshAccess;
        } catch (IllegalStateException exception) {
            merchantMenuRefreshUnavailable = true;
            return null;
        }
    }

    /**
     * Bundles the three handles so they are cached and published together; the compact constructor
     * rejects null for each one.
     */
    private record MerchantMenuRefreshAccess(
            Field tradeContainerField,
            Field selectionHintField,
            Method setSelectionHintMethod
    ) {
        private MerchantMenuRefreshAccess {
            Objects.requireNonNull(tradeContainerField, "tradeContainerField");
            Objects.requireNonNull(selectionHintField, "selectionHintField");
            Objects.requireNonNull(setSelectionHintMethod, "setSelectionHintMethod");
        }
    }
}
