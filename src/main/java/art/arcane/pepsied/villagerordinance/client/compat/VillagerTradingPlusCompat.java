/*
 * Lets a click on a trade tile in VillagerOrdinanceMerchantScreen run an automatic trade when the
 * config of an external trading mod, read by reflection, turns it on. handleTradeTileClick picks a
 * mode from that config and the held control and shift keys, then selects the offer and
 * quick-moves input slots 0 and 1. It then repeats transact, which sends synthesized slot clicks
 * to move cost items from the last 36 menu slots into slots 0 and 1, take the result from slot 2,
 * and put leftovers back. Each reflective handle is built lazily on first use and cached in a
 * volatile field, beside a volatile flag that records a failed lookup so it is not tried again.
 */
package art.arcane.pepsied.villagerordinance.client.compat;

import art.arcane.pepsied.villagerordinance.client.screen.VillagerOrdinanceMerchantScreen;
import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_465;
import net.minecraft.class_492;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class VillagerTradingPlusCompat {
    /**
     * Loaded with Class.forName, so when the class is absent the config lookup fails and every
     * click mode resolves to DISABLED.
     */
    private static final String VILLAGER_TRADING_CLASS_NAME = "cc.cassian.trading.VillagerTrading";

    /**
     * Two candidate names for the click-action enum; resolveActionClass tries the first and falls
     * back to the second.
     */
    private static final String CLICK_TYPE_CLASS_NAME = "net.minecraft.world.inventory.ClickType";
    private static final String CONTAINER_INPUT_CLASS_NAME = "net.minecraft.world.inventory.ContainerInput";
    /**
     * Each handle/flag pair works the same way: a non-null handle is reused, a set flag
     * short-circuits to null, and concurrent first calls may each build a handle, with the last
     * write kept.
     */
    private static volatile VillagerTradingPlusAccess villagerTradingPlusAccess;
    private static volatile boolean villagerTradingPlusAccessUnavailable;
    private static volatile MerchantScreenAccess merchantScreenAccess;
    private static volatile boolean merchantScreenAccessUnavailable;
    private static volatile Method sameStackDataMethod;
    private static volatile boolean sameStackDataMethodUnavailable;
    private static volatile InputKeyAccess inputKeyAccess;
    private static volatile boolean inputKeyAccessUnavailable;

    private VillagerTradingPlusCompat() {
    }

    /**
     * Lets the screen ask whether a tile click would be handled before it does its own handling;
     * true for TRADE_ONCE and TRADE_ALL.
     */
    public static boolean shouldInterceptTradeTileClick() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft == null) {
            return false;
        }

        VillagerTradingPlusCompat.TradeClickMode mode = currentTradeClickMode(minecraft);
        return mode != VillagerTradingPlusCompat.TradeClickMode.DISABLED;
    }

    /**
     * Returns true once the trade has been selected, even if no trade is carried out because the
     * screen handle could not be built; false means the caller should handle the click itself.
     */
    public static boolean handleTradeTileClick(VillagerOrdinanceMerchantScreen screen, int tradeIndex) {
        Objects.requireNonNull(screen, "screen");

        class_310 minecraft = class_310.method_1551();
        // The field_1761 object is needed later by selectTrade, so the method bails out early if
        // it or field_1724 is missing.
        if (minecraft == null || minecraft.field_1724 == null || minecraft.field_1761 == null) {
            return false;
        }

        VillagerTradingPlusCompat.TradeClickMode mode = currentTradeClickMode(minecraft);
        if (mode == VillagerTradingPlusCompat.TradeClickMode.DISABLED) {
            return false;
        }

        class_1728 menu = screen.method_17577();
        class_1916 offers = menu.method_17438();
        // An index outside the offer list, including any negative one, is rejected before
        // offers.get could throw.
        if (tradeIndex < 0 || tradeIndex >= offers.size()) {
            return false;
        }

        class_1914 recipe = offers.get(tradeIndex);
        selectTrade(screen, menu, tradeIndex);
        // Clearing the inputs and trading both rely on synthesized clicks, so both are skipped
        // when the screen handle is unavailable.
        if (merchantScreenAccess() != null) {
            clearInputSlots(screen);
            trade(screen, menu, recipe, mode == VillagerTradingPlusCompat.TradeClickMode.TRADE_ALL);
        }

        return true;
    }

    /**
     * Package-private and free of client state so the key logic can be tested directly.
     */
    static VillagerTradingPlusCompat.TradeClickMode resolveTradeClickMode(
        boolean enabled,
        boolean swapShift,
        boolean controlDown,
        boolean shiftDown
    ) {
        // Holding control always turns the feature off for that click, whatever the shift settings
        // are.
        if (!enabled || controlDown) {
            return VillagerTradingPlusCompat.TradeClickMode.DISABLED;
        }

        // With swapShift false, a plain click trades once and a shift-click trades all; with
        // swapShift true it is the other way round. Example: swapShift true, shift held gives true
        // == true, so TRADE_ONCE.
        boolean tradeOnlyOne = shiftDown == swapShift;
        return tradeOnlyOne
            ? VillagerTradingPlusCompat.TradeClickMode.TRADE_ONCE
            : VillagerTradingPlusCompat.TradeClickMode.TRADE_ALL;
    }

    /**
     * Reads the config on every call, so a change to the external mod's fields takes effect at the
     * next click.
     */
    private static VillagerTradingPlusCompat.TradeClickMode currentTradeClickMode(class_310 minecraft) {
        Objects.requireNonNull(minecraft, "minecraft");
        VillagerTradingPlusCompat.VillagerTradingPlusAccess access = villagerTradingPlusAccess();
        if (access == null) {
            return VillagerTradingPlusCompat.TradeClickMode.DISABLED;
        }

        // readConfig turns a failed field read into (false, false), which resolves to DISABLED.
        VillagerTradingPlusCompat.VillagerTradingPlusConfig config = access.readConfig();
        return resolveTradeClickMode(
            config.enabled(),
            config.swapShift(),
            modifierKeyDown(minecraft, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL),
            modifierKeyDown(minecraft, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT)
        );
    }

    /**
     * Selects the trade in three places: the menu through method_7650, the screen's shopItem field
     * through reflection, and field_1761.method_2900 with the menu's field_7763 and the index.
     */
    private static void selectTrade(VillagerOrdinanceMerchantScreen screen, class_1728 menu, int tradeIndex) {
        menu.method_7650(tradeIndex);
        VillagerTradingPlusCompat.MerchantScreenAccess access = merchantScreenAccess();
        if (access != null) {
            access.writeSelectedTradeIndex(screen, tradeIndex);
        }

        class_310 minecraft = class_310.method_1551();
        if (minecraft != null && minecraft.field_1761 != null) {
            minecraft.field_1761.method_2900(menu.field_7763, tradeIndex);
        }
    }

    /**
     * Quick-moves whatever sits in input slots 0 and 1 so that inputSlotsAreEmpty can pass before
     * the first transaction.
     */
    private static void clearInputSlots(VillagerOrdinanceMerchantScreen screen) {
        slotClick(screen, 0, VillagerTradingPlusCompat.MenuAction.QUICK_MOVE);
        slotClick(screen, 1, VillagerTradingPlusCompat.MenuAction.QUICK_MOVE);
    }

    /**
     * Checks every precondition again before each transaction, so the loop stops as soon as the
     * carried stack or slots 0 to 2 are non-empty, the costs can no longer be met, or no room is
     * found for the result.
     */
    private static void trade(
        VillagerOrdinanceMerchantScreen screen,
        class_1728 menu,
        class_1914 recipe,
        boolean tradeAll
    ) {
        int safeguard = 0;
        while (!recipe.method_8255()
            && menu.method_34255().method_7960()
            && inputSlotsAreEmpty(menu)
            && hasEnoughItemsInInventory(menu, recipe)
            && canReceiveOutput(menu, recipe.method_8250())) {
            transact(screen, menu, recipe);
            // In TRADE_ONCE mode the loop runs once; in TRADE_ALL the counter is incremented after
            // each transaction, so at most 51 transactions run, since the 51st raises it to 51,
            // which exceeds 50.
            if (!tradeAll || ++safeguard > 50) {
                break;
            }
        }
    }

    /**
     * Slot 2 is checked too because collectResult takes the result out of it; anything left there
     * blocks further trades.
     */
    private static boolean inputSlotsAreEmpty(class_1728 menu) {
        return menu.method_7611(0).method_7677().method_7960()
            && menu.method_7611(1).method_7677().method_7960()
            && menu.method_7611(2).method_7677().method_7960();
    }

    /**
     * Checks each cost on its own, so two costs of the same item are each compared against the
     * full inventory count rather than their sum.
     */
    private static boolean hasEnoughItemsInInventory(class_1728 menu, class_1914 recipe) {
        return hasEnoughItemsInInventory(menu, recipe.method_19272()) && hasEnoughItemsInInventory(menu, recipe.method_8247());
    }

    /**
     * Sums mergeable stacks over the last 36 menu slots until the cost count is covered. Example:
     * cost 20 with matching stacks of 16 and 8 gives 4 after the first and -4 after the second, so
     * true. A cost count of zero returns true at the first non-null slot.
     */
    private static boolean hasEnoughItemsInInventory(class_1728 menu, class_1799 stack) {
        int remaining = stack.method_7947();
        for (int slotIndex = menu.field_7761.size() - 36; slotIndex < menu.field_7761.size(); slotIndex++) {
            class_1799 currentStack = menu.method_7611(slotIndex).method_7677();
            if (currentStack == null) {
                continue;
            }

            if (areItemStacksMergeable(stack, currentStack)) {
                remaining -= currentStack.method_7947();
            }

            if (remaining <= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true at the first null or empty slot among the last 36, so any free slot counts as
     * room for the whole result.
     */
    private static boolean canReceiveOutput(class_1728 menu, class_1799 stack) {
        int remaining = stack.method_7947();
        for (int slotIndex = menu.field_7761.size() - 36; slotIndex < menu.field_7761.size(); slotIndex++) {
            class_1799 currentStack = menu.method_7611(slotIndex).method_7677();
            if (currentStack == null || currentStack.method_7960()) {
                return true;
            }

            // A matching stack counts only when the result count plus that stack's count fits
            // within the result's method_7914 limit; its free space is then subtracted.
            if (areItemStacksMergeable(stack, currentStack) && stack.method_7914() >= stack.method_7947() + currentStack.method_7947()) {
                remaining -= currentStack.method_7914() - currentStack.method_7947();
            }

            if (remaining <= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * The order matters: both costs are placed first, then the result is collected, with the
     * put-back slots excluded, and only then are leftovers in slots 0 and 1 clicked back to the
     * slots they came from.
     */
    private static void transact(VillagerOrdinanceMerchantScreen screen, class_1728 menu, class_1914 recipe) {
        class_1799 costA = recipe.method_19272();
        class_1799 costB = recipe.method_8247();
        // A value of -1 means no put-back is needed; any other value is the inventory slot whose
        // stack went over the cost.
        int putBack0 = fillSlot(screen, menu, 0, costA);
        int putBack1 = fillSlot(screen, menu, 1, costB);
        collectResult(screen, menu, 2, recipe.method_8250(), putBack0, putBack1);
        if (putBack0 != -1) {
            slotClick(screen, 0, VillagerTradingPlusCompat.MenuAction.PICKUP);
            slotClick(screen, putBack0, VillagerTradingPlusCompat.MenuAction.PICKUP);
        }
        if (putBack1 != -1) {
            slotClick(screen, 1, VillagerTradingPlusCompat.MenuAction.PICKUP);
            slotClick(screen, putBack1, VillagerTradingPlusCompat.MenuAction.PICKUP);
        }

        // A final REFRESH click on slot 0; mouseButton gives it the special button value.
        slotClick(screen, 0, VillagerTradingPlusCompat.MenuAction.REFRESH);
    }

    /**
     * Clicks each matching stack from the last 36 slots onto the target slot until the cost count
     * is reached. It returns the last source slot when the stacks placed exceed the cost, so the
     * caller can return the extra, and -1 when the count is met exactly or never reached.
     */
    private static int fillSlot(VillagerOrdinanceMerchantScreen screen, class_1728 menu, int slot, class_1799 stack) {
        int remaining = stack.method_7947();
        for (int slotIndex = menu.field_7761.size() - 36; slotIndex < menu.field_7761.size(); slotIndex++) {
            class_1799 currentStack = menu.method_7611(slotIndex).method_7677();
            if (currentStack == null) {
                continue;
            }

            boolean needPutBack = false;
            if (areItemStacksMergeable(stack, currentStack)) {
                // When the cost count plus the source count exceeds the item's method_7914 limit,
                // the placement cannot all fit, so the source slot is clicked again to drop what
                // is still held.
                if (stack.method_7947() + currentStack.method_7947() > stack.method_7914()) {
                    needPutBack = true;
                }

                remaining -= currentStack.method_7947();
                slotClick(screen, slotIndex, VillagerTradingPlusCompat.MenuAction.PICKUP);
                slotClick(screen, slot, VillagerTradingPlusCompat.MenuAction.PICKUP);
            }

            if (needPutBack) {
                slotClick(screen, slotIndex, VillagerTradingPlusCompat.MenuAction.PICKUP);
            }

            // Example: cost 10 and a matching stack of 16 leaves -6, so that slot index is
            // returned for the put-back.
            if (remaining <= 0) {
                return remaining < 0 ? slotIndex : -1;
            }
        }

        return -1;
    }

    /**
     * Clicks the result slot, then clicks matching stacks that have free space until that space
     * covers the result count. Failing that, it clicks the first null or empty slot not in
     * forbiddenSlots.
     */
    private static void collectResult(
        VillagerOrdinanceMerchantScreen screen,
        class_1728 menu,
        int slot,
        class_1799 stack,
        int... forbiddenSlots
    ) {
        int remaining = stack.method_7947();
        slotClick(screen, slot, VillagerTradingPlusCompat.MenuAction.PICKUP);

        for (int slotIndex = menu.field_7761.size() - 36; slotIndex < menu.field_7761.size(); slotIndex++) {
            class_1799 currentStack = menu.method_7611(slotIndex).method_7677();
            if (currentStack == null || currentStack.method_7960()) {
                continue;
            }

            // Free space is counted from each stack's own limit. Example: a result of 8 and a
            // matching stack at 60 of 64 takes 4, leaving 4 to place elsewhere.
            if (areItemStacksMergeable(stack, currentStack) && currentStack.method_7947() < currentStack.method_7914()) {
                remaining -= currentStack.method_7914() - currentStack.method_7947();
                slotClick(screen, slotIndex, VillagerTradingPlusCompat.MenuAction.PICKUP);
            }

            if (remaining <= 0) {
                return;
            }
        }

        // The forbidden slots are the put-back sources from fillSlot, kept free so the leftovers
        // in slots 0 and 1 can return to them.
        for (int slotIndex = menu.field_7761.size() - 36; slotIndex < menu.field_7761.size(); slotIndex++) {
            if (isForbidden(forbiddenSlots, slotIndex)) {
                continue;
            }

            class_1799 currentStack = menu.method_7611(slotIndex).method_7677();
            if (currentStack == null || currentStack.method_7960()) {
                slotClick(screen, slotIndex, VillagerTradingPlusCompat.MenuAction.PICKUP);
                return;
            }
        }
    }

    private static boolean isForbidden(int[] forbiddenSlots, int slot) {
        for (int forbiddenSlot : forbiddenSlots) {
            if (forbiddenSlot == slot) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stacks match when their method_7909 values are identical, their method_7919 values are equal
     * whenever first.method_7963 is true, and sameStackData agrees; a null stack never matches.
     */
    private static boolean areItemStacksMergeable(class_1799 first, class_1799 second) {
        if (first == null || second == null) {
            return false;
        }

        return first.method_7909() == second.method_7909()
            && (!first.method_7963() || first.method_7919() == second.method_7919())
            && sameStackData(first, second);
    }

    /**
     * Does nothing when the screen handle is unavailable, so callers can issue clicks without
     * checking.
     */
    private static void slotClick(VillagerOrdinanceMerchantScreen screen, int slot, VillagerTradingPlusCompat.MenuAction action) {
        VillagerTradingPlusCompat.MerchantScreenAccess access = merchantScreenAccess();
        if (access == null) {
            return;
        }

        access.slotClick(screen, slot, action);
    }

    private static VillagerTradingPlusCompat.VillagerTradingPlusAccess villagerTradingPlusAccess() {
        VillagerTradingPlusCompat.VillagerTradingPlusAccess access = villagerTradingPlusAccess;
        if (access != null) {
            return access;
        }
        if (villagerTradingPlusAccessUnavailable) {
            return null;
        }

        try {
            access = VillagerTradingPlusCompat.VillagerTradingPlusAccess.create();
            villagerTradingPlusAccess = access;
            return access;
        } catch (ReflectiveOperationException | LinkageError exception) {
            villagerTradingPlusAccessUnavailable = true;
            return null;
        }
    }

    private static VillagerTradingPlusCompat.MerchantScreenAccess merchantScreenAccess() {
        VillagerTradingPlusCompat.MerchantScreenAccess access = merchantScreenAccess;
        if (access != null) {
            return access;
        }
        if (merchantScreenAccessUnavailable) {
            return null;
        }

        try {
            access = VillagerTradingPlusCompat.MerchantScreenAccess.create();
            merchantScreenAccess = access;
            return access;
        } catch (ReflectiveOperationException | IllegalStateException exception) {
            merchantScreenAccessUnavailable = true;
            return null;
        }
    }

    /**
     * Either key of the pair counts, and an unavailable key handle reads as not pressed.
     */
    private static boolean modifierKeyDown(class_310 minecraft, int primaryKey, int secondaryKey) {
        if (minecraft == null) {
            return false;
        }

        class_1041 window = minecraft.method_22683();
        VillagerTradingPlusCompat.InputKeyAccess access = inputKeyAccess();
        return access != null && (access.isKeyDown(window, primaryKey) || access.isKeyDown(window, secondaryKey));
    }

    /**
     * When neither comparison method is found this returns true, so matching then rests on the
     * item and damage checks alone.
     */
    private static boolean sameStackData(class_1799 first, class_1799 second) {
        Method method = sameStackDataMethod();
        if (method == null) {
            return true;
        }

        try {
            // The resolved method is static, hence the null receiver.
            return (boolean) method.invoke(null, first, second);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to compare item stack data", exception);
        }
    }

    private static Method sameStackDataMethod() {
        Method method = sameStackDataMethod;
        if (method != null) {
            return method;
        }
        if (sameStackDataMethodUnavailable) {
            return null;
        }

        // Tries isSameItemSameComponents first and falls back to isSameItemSameTags; only when
        // both lookups fail is the flag set.
        try {
            method = RuntimeReflectionResolver.resolveDeclaredMethod(
                class_1799.class,
                "isSameItemSameComponents",
                class_1799.class,
                class_1799.class
            );
        } catch (IllegalStateException missingComponentsMethod) {
            try {
                method = RuntimeReflectionResolver.resolveDeclaredMethod(
                    class_1799.class,
                    "isSameItemSameTags",
                    class_1799.class,
                    class_1799.class
                );
            } catch (IllegalStateException missingTagsMethod) {
                sameStackDataMethodUnavailable = true;
                return null;
            }
        }

        sameStackDataMethod = method;
        return method;
    }

    @Environment(EnvType.CLIENT)
    private enum MenuAction {
        PICKUP,
        QUICK_MOVE,
        REFRESH
    }

    /**
     * Package-private so resolveTradeClickMode's result can be checked outside this class.
     */
    @Environment(EnvType.CLIENT)
    enum TradeClickMode {
        DISABLED,
        TRADE_ONCE,
        TRADE_ALL
    }

    @Environment(EnvType.CLIENT)
    private record VillagerTradingPlusConfig(
        boolean enabled,
        boolean swapShift
    ) {
    }

    /**
     * Holds the external config object and its two public fields, so each readConfig only reads
     * two booleans.
     */
    @Environment(EnvType.CLIENT)
    private record VillagerTradingPlusAccess(
        Object configInstance,
        Field enabledField,
        Field swapShiftField
    ) {
        private VillagerTradingPlusAccess {
            Objects.requireNonNull(configInstance, "configInstance");
            Objects.requireNonNull(enabledField, "enabledField");
            Objects.requireNonNull(swapShiftField, "swapShiftField");
        }

        /**
         * CONFIG must be a public static field; the enabled and swapshift fields are looked up on
         * the runtime class of its value, not on the declared field type.
         */
        static VillagerTradingPlusCompat.VillagerTradingPlusAccess create() throws ReflectiveOperationException {
            Class<?> villagerTradingClass = Class.forName(VILLAGER_TRADING_CLASS_NAME);
            Field configField = villagerTradingClass.getField("CONFIG");
            Object configInstance = configField.get(null);
            Class<?> configClass = configInstance.getClass();
            return new VillagerTradingPlusCompat.VillagerTradingPlusAccess(
                configInstance,
                configClass.getField("enabled"),
                configClass.getField("swapshift")
            );
        }

        VillagerTradingPlusCompat.VillagerTradingPlusConfig readConfig() {
            try {
                return new VillagerTradingPlusCompat.VillagerTradingPlusConfig(
                    enabledField.getBoolean(configInstance),
                    swapShiftField.getBoolean(configInstance)
                );
            } catch (ReflectiveOperationException exception) {
                // A failed read disables the feature for that click instead of throwing into the
                // screen's click handling.
                return new VillagerTradingPlusCompat.VillagerTradingPlusConfig(false, false);
            }
        }
    }

    /**
     * Holds the screen's shopItem field, the slotClicked method, and the three enum constants
     * passed as the click action.
     */
    @Environment(EnvType.CLIENT)
    private record MerchantScreenAccess(
        Field selectedTradeField,
        Method slotClickedMethod,
        Object pickupAction,
        Object quickMoveAction,
        Object refreshAction
    ) {
        private MerchantScreenAccess {
            Objects.requireNonNull(selectedTradeField, "selectedTradeField");
            Objects.requireNonNull(slotClickedMethod, "slotClickedMethod");
            Objects.requireNonNull(pickupAction, "pickupAction");
            Objects.requireNonNull(quickMoveAction, "quickMoveAction");
            Objects.requireNonNull(refreshAction, "refreshAction");
        }

        static VillagerTradingPlusCompat.MerchantScreenAccess create() throws ReflectiveOperationException {
            Class<?> slotClass = RuntimeReflectionResolver.resolveClass("net.minecraft.world.inventory.Slot");
            // Either enum name may fail; if both do, the exception reaches merchantScreenAccess
            // and marks the handle unavailable.
            Class<?> actionClass = VillagerTradingPlusCompat.resolveActionClass();
            return new VillagerTradingPlusCompat.MerchantScreenAccess(
                RuntimeReflectionResolver.resolveDeclaredField(class_492.class, "shopItem"),
                RuntimeReflectionResolver.resolveDeclaredMethod(
                    class_465.class,
                    "slotClicked",
                    slotClass,
                    int.class,
                    int.class,
                    actionClass
                ),
                VillagerTradingPlusCompat.resolveAction(actionClass, VillagerTradingPlusCompat.MenuAction.PICKUP),
                VillagerTradingPlusCompat.resolveAction(actionClass, VillagerTradingPlusCompat.MenuAction.QUICK_MOVE),
                VillagerTradingPlusCompat.resolveAction(actionClass, VillagerTradingPlusCompat.MenuAction.REFRESH)
            );
        }

        void writeSelectedTradeIndex(Object screen, int tradeIndex) {
            try {
                selectedTradeField.setInt(screen, tradeIndex);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Failed to update merchant selected trade index", exception);
            }
        }

        void slotClick(Object screen, int slot, VillagerTradingPlusCompat.MenuAction action) {
            try {
                // The Slot argument is passed as null, so slotClicked works from the slot number,
                // button and action alone.
                slotClickedMethod.invoke(screen, null, slot, VillagerTradingPlusCompat.mouseButton(action), actionObject(action));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Failed to synthesize merchant slot click", exception);
            }
        }

        private Object actionObject(VillagerTradingPlusCompat.MenuAction action) {
            return switch (action) {
                case PICKUP -> pickupAction;
                case QUICK_MOVE -> quickMoveAction;
                case REFRESH -> refreshAction;
            };
        }
    }

    /**
     * Covers both isKeyDown signatures: one taking the class_1041 window and one taking a long
     * handle that windowHandleMethod reads from it.
     */
    @Environment(EnvType.CLIENT)
    private record InputKeyAccess(
        Method isKeyDownMethod,
        Method windowHandleMethod,
        boolean usesWindowObject
    ) {
        private InputKeyAccess {
            Objects.requireNonNull(isKeyDownMethod, "isKeyDownMethod");
        }

        static VillagerTradingPlusCompat.InputKeyAccess create() throws ReflectiveOperationException {
            try {
                // When the window-object form exists, windowHandleMethod stays null and is never
                // called.
                return new VillagerTradingPlusCompat.InputKeyAccess(class_3675.class.getMethod("isKeyDown", class_1041.class, int.class), null, true);
            } catch (NoSuchMethodException usesWindowHandleInstead) {
                return new VillagerTradingPlusCompat.InputKeyAccess(
                    class_3675.class.getMethod("isKeyDown", long.class, int.class),
                    class_1041.class.getMethod("getWindow"),
                    false
                );
            }
        }

        boolean isKeyDown(class_1041 window, int keyCode) {
            try {
                // In the handle form, getWindow's result is read as a Number and boxed as a Long
                // to fit the long parameter.
                Object firstArgument = usesWindowObject
                    ? window
                    : Long.valueOf(((Number) Objects.requireNonNull(windowHandleMethod, "windowHandleMethod").invoke(window)).longValue());
                return (boolean) isKeyDownMethod.invoke(null, firstArgument, keyCode);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Failed to query modifier key state", exception);
            }
        }
    }

    /**
     * A failure of the second lookup is not caught here and travels up to
     * MerchantScreenAccess.create.
     */
    private static Class<?> resolveActionClass() {
        try {
            return RuntimeReflectionResolver.resolveClass(CLICK_TYPE_CLASS_NAME);
        } catch (IllegalStateException exception) {
            return RuntimeReflectionResolver.resolveClass(CONTAINER_INPUT_CLASS_NAME);
        }
    }

    private static VillagerTradingPlusCompat.InputKeyAccess inputKeyAccess() {
        VillagerTradingPlusCompat.InputKeyAccess access = inputKeyAccess;
        if (access != null) {
            return access;
        }
        if (inputKeyAccessUnavailable) {
            return null;
        }

        try {
            access = VillagerTradingPlusCompat.InputKeyAccess.create();
            inputKeyAccess = access;
            return access;
        } catch (ReflectiveOperationException exception) {
            inputKeyAccessUnavailable = true;
            return null;
        }
    }

    /**
     * Maps each local action to a constant of the same name, except REFRESH, which maps to SWAP.
     */
    private static Object resolveAction(Class<?> actionClass, VillagerTradingPlusCompat.MenuAction action) {
        return switch (action) {
            case PICKUP -> Enum.valueOf(actionClass.asSubclass(Enum.class), "PICKUP");
            case QUICK_MOVE -> Enum.valueOf(actionClass.asSubclass(Enum.class), "QUICK_MOVE");
            case REFRESH -> Enum.valueOf(actionClass.asSubclass(Enum.class), "SWAP");
        };
    }

    // REFRESH is sent as a swap click with an out-of-range hotbar button
    private static int mouseButton(VillagerTradingPlusCompat.MenuAction action) {
        // PICKUP and QUICK_MOVE are sent with button 0.
        return action == VillagerTradingPlusCompat.MenuAction.REFRESH ? 99 : 0;
    }
}
