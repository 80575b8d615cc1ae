/*
 * Shows nearby villagers and their visible trade offers as a scrollable grid of cards, each card
 * having its own scrollable list of offers. Opening the screen builds the controls and sends a
 * browser request tagged with a fresh id. The tick handler re-requests every second and applies
 * radius changes after a short debounce. Replies reach applyState, which accepts only the reply to
 * the newest request. Each frame, and each click or scroll, recomputes the filtered and sorted
 * entry list from the search box and configured sort mode. Radius and sort choices are saved to
 * the client config, and the way the screen closes decides whether a cancel packet is sent.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.ClientItemStackSnapshots;
import art.arcane.pepsied.villagerordinance.client.village.VillageTradeBrowserClientController;
import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.config.ClientConfigModel;
import art.arcane.pepsied.villagerordinance.config.VillageTradeBrowserSortMode;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigFiles;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.network.client.ClientPacketSender;
import art.arcane.pepsied.villagerordinance.network.model.VillageTradeBrowserEntry;
import art.arcane.pepsied.villagerordinance.network.model.VillageTradeBrowserState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SCancelVillageTradeRequestPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestOpenVillageTradePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestVillageTradeBrowserPayload;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshotNbt;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_746;

/**
 * Client-only screen; it also reports the panel and the open sort dropdown as exclusion areas
 * through VillagerOrdinanceJeiExclusionProvider.
 */
@Environment(EnvType.CLIENT)
public final class VillageTradeBrowserScreen extends Minecraft1211Screen implements VillagerOrdinanceJeiExclusionProvider {
    private static final int PANEL_BACKGROUND = 0xD0101519;
    private static final int PANEL_BORDER = 0xFF557385;
    private static final int TEXT_PRIMARY = 0xFFEAF4F6;
    private static final int TEXT_MUTED = 0xFF9EB1BC;
    private static final int TEXT_ACCENT = 0xFFF7C65D;
    /**
     * Periodic refresh period for the tick handler; at the usual 20 ticks per second this asks the
     * server for fresh state about once a second.
     */
    private static final int STATE_SYNC_INTERVAL_TICKS = 20;
    /**
     * Items are drawn one pixel inside their slot frame so the border stays visible.
     */
    private static final int ITEM_RENDER_INSET = 1;
    /**
     * Width reserved at the right edge of an offer row for the red out-of-stock "X" marker.
     */
    private static final int OUT_OF_STOCK_LABEL_WIDTH = 10;
    /**
     * Lower bound for the browse radius, applied to the config value, the server maximum and every
     * slider result.
     */
    private static final int MIN_BROWSER_RADIUS = 8;
    /**
     * Slider maximum used until the first server reply supplies the real maximum radius.
     */
    private static final int DEFAULT_SERVER_MAX_RADIUS = 256;
    /**
     * Number of ticks a changed radius waits before it is saved and sent, so a slider drag does
     * not send a request for every step.
     */
    private static final int RADIUS_APPLY_DEBOUNCE_TICKS = 2;
    private static final int CONTROL_HEIGHT = 18;
    private static final int SORT_DROPDOWN_GAP = 2;
    /**
     * Every sort option row in the dropdown is this tall; clicks map to options by dividing by
     * this height.
     */
    private static final int SORT_DROPDOWN_OPTION_HEIGHT = 18;
    private static final int ROW_TEXT_TOP_OFFSET = 6;
    private static final int ROW_SUBLINE_TOP_OFFSET = 18;
    private static final int TITLE_SUBTITLE_GAP = 12;
    private static final int SCROLLBAR_BOTTOM_PADDING = 6;
    private static final int MIN_SCROLLBAR_HANDLE_HEIGHT = 12;
    private static final int ENCHANT_LABEL_GAP = 4;

    /**
     * Used for every outgoing request: browser state, open-trade and cancel payloads.
     */
    private final ClientPacketSender packetSender;
    /**
     * Screen to return to when the browser closes; it may be null when the one-argument
     * constructor is used.
     */
    private final class_437 parentScreen;
    /**
     * Per-villager offer scroll position, keyed by villager UUID, so a card keeps its offer scroll
     * while the grid scrolls or re-sorts; entries for villagers missing from a new reply are
     * pruned in applyState.
     */
    private final Map<UUID, Integer> offerScrollOffsets = new HashMap<>();

    private class_4185 doneButton;
    private class_4185 refreshButton;
    private class_4185 settingsButton;
    private class_4185 sortDropdownButton;
    private class_4185 scrollUpButton;
    private class_4185 scrollDownButton;
    private BrowserRadiusSlider radiusSlider;
    private class_342 searchBox;

    /**
     * Latest unfiltered entries from the server; replaced as a whole on each accepted reply and
     * never mutated here.
     */
    private List<VillageTradeBrowserEntry> entries = List.of();
    /**
     * Id of the newest request still awaiting its reply; Long.MIN_VALUE means none is outstanding,
     * so late or duplicate replies are ignored.
     */
    private long pendingRequestId = Long.MIN_VALUE;
    private int syncTicker;
    /**
     * Index of the first visible grid row (not entry); kept between 0 and maxScrollIndex.
     */
    private int scrollIndex;
    private int browserRadius;
    private int serverMaxRadius = DEFAULT_SERVER_MAX_RADIUS;
    /**
     * Debounce countdown for radius changes; -1 means idle, a non-negative value means a new
     * radius is waiting to be applied.
     */
    private int pendingRadiusApplyTicks = -1;
    /**
     * Starts true so the first reply moves the status from scanning to a result; periodic
     * refreshes leave it false once data has arrived.
     */
    private boolean loading = true;
    /**
     * Set when the slider changes the radius, cleared once persistBrowserRadiusIfNeeded has run.
     */
    private boolean browserRadiusSavePending;
    private String statusMessage = "Scanning nearby villager trades...";
    /**
     * UUID of the villager whose offer scrollbar is being dragged, or null; cleared when the left
     * button is released.
     */
    private UUID draggingScrollbarVillagerUuid;
    /**
     * Stack under the pointer this frame; reset at the start of each render and drawn as a tooltip
     * at the end.
     */
    private class_1799 hoveredTradeStack = class_1799.field_8037;
    private boolean sortDropdownOpen;
    /**
     * One-shot flag read by the removal hook: when true, leaving the screen does not send the
     * cancel-trade packet.
     */
    private boolean suppressCancelOnRemoval;

    public VillageTradeBrowserScreen(ClientPacketSender packetSender) {
        this(packetSender, null);
    }

    /**
     * The starting radius comes from the sanitized client config and is raised to at least
     * MIN_BROWSER_RADIUS; it is only clamped against the server maximum once the first reply
     * arrives.
     */
    public VillageTradeBrowserScreen(ClientPacketSender packetSender, class_437 parentScreen) {
        super(class_2561.method_43471("screen.villager_ordinance.village_trade_browser"));
        this.packetSender = Objects.requireNonNull(packetSender, "packetSender");
        this.parentScreen = parentScreen;
        this.browserRadius = Math.max(
                MIN_BROWSER_RADIUS,
                VillagerOrdinanceConfigState.client().villageTradeMenu().sanitized().browseRadiusBlocks()
        );
    }

    /**
     * Builds every widget from the current layout config and then sends the first state request.
     * Positions come from layout() and searchControlsLayout(), the same helpers the render and
     * hit-test code use, so widgets and drawn areas line up.
     */
    @Override
    protected void method_25426() {
        PanelLayout layout = layout();
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = currentLayoutConfig();
        int topButtonY = layout.panelY() + layoutConfig.buttonRowYOffset();
        int doneButtonWidth = layoutConfig.doneButtonWidth();
        int refreshButtonWidth = layoutConfig.refreshButtonWidth();
        int settingsButtonWidth = layoutConfig.settingsButtonWidth();
        int buttonGap = layoutConfig.topButtonGap();
        // The three top buttons are centred as a group, with at least 10 pixels of left margin
        // when the panel is narrower than the group.
        int totalButtonWidth = doneButtonWidth + refreshButtonWidth + settingsButtonWidth + buttonGap * 2;
        int buttonRowX = layout.panelX() + Math.max(10, (layout.panelWidth() - totalButtonWidth) / 2);
        int doneButtonX = buttonRowX;
        int refreshButtonX = doneButtonX + doneButtonWidth + buttonGap;
        int settingsButtonX = refreshButtonX + refreshButtonWidth + buttonGap;
        // The done button cancels any pending village trade unless method_25442 reports true, in
        // which case the browser closes without cancelling; its label switches to the keep-calling
        // text in that state.
        this.doneButton = this.method_37063(class_4185.method_46430(this.doneButtonLabel(), button -> this.closeBrowser(!this.method_25442()))
                .method_46434(doneButtonX, topButtonY, doneButtonWidth, 20)
                .method_46431());
        this.refreshButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.refresh"), button -> this.requestState(true))
                .method_46434(refreshButtonX, topButtonY, refreshButtonWidth, 20)
                .method_46431());
        this.settingsButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.settings_short"), button -> this.openConfigScreen())
                .method_46434(settingsButtonX, topButtonY, settingsButtonWidth, 20)
                .method_46431());
        SearchControlsLayout searchControls = this.searchControlsLayout(layout);
        this.searchBox = this.method_37063(new class_342(this.field_22793, searchControls.searchX(), searchControls.y(), searchControls.searchWidth(), CONTROL_HEIGHT, class_2561.method_43471("screen.villager_ordinance.search")));
        this.searchBox.method_47404(class_2561.method_43471("screen.villager_ordinance.village_trade_browser_search_hint"));
        // Any edit to the search text may shrink the filtered list, so the grid scroll goes back
        // to the top and the arrow buttons are re-enabled or disabled to match.
        this.searchBox.method_1863(text -> {
            this.scrollIndex = 0;
            this.updateScrollButtons();
        });
        this.sortDropdownButton = this.method_37063(class_4185.method_46430(this.sortDropdownLabel(), button -> this.toggleSortDropdown())
                .method_46434(searchControls.sortX(), searchControls.y(), searchControls.sortWidth(), CONTROL_HEIGHT)
                .method_46431());
        this.radiusSlider = this.method_37063(new BrowserRadiusSlider(searchControls.radiusX(), searchControls.y(), searchControls.radiusWidth()));
        // The slider was built before any server reply, so it is positioned from the config radius
        // against the default maximum until applyState updates it.
        this.syncRadiusSlider();
        ListLayout listLayout = this.listLayout(layout);
        int scrollButtonX = listLayout.x() + listLayout.width() + 6;
        // Grid scroll buttons move one grid row at a time and sit just right of the list area.
        this.scrollUpButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("^"), button -> {
            this.scrollIndex = Math.max(0, this.scrollIndex - 1);
            this.updateScrollButtons();
        }).method_46434(scrollButtonX, listLayout.y(), 20, 20).method_46431());
        this.scrollDownButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("v"), button -> {
            this.scrollIndex = Math.min(this.maxScrollIndex(), this.scrollIndex + 1);
            this.updateScrollButtons();
        }).method_46434(scrollButtonX, listLayout.y() + 24, 20, 20).method_46431());
        // A non-manual request keeps the initial scanning status text because loading is still
        // true.
        this.requestState(false);
        this.updateScrollButtons();
        // Focus starts in the search box, so typing filters right away.
        this.method_48265(this.searchBox);
    }

    /**
     * The tick handler does one of two things: when the radius debounce runs out it saves the
     * radius, sends a manual refresh and restarts the periodic counter; otherwise it counts toward
     * the next one-second refresh.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        // The countdown is decremented before the test: starting from 2, the first tick leaves 1
        // and the second reaches 0 and fires. The return skips the periodic refresh on that tick.
        if (this.pendingRadiusApplyTicks >= 0 && --this.pendingRadiusApplyTicks <= 0) {
            this.pendingRadiusApplyTicks = -1;
            this.persistBrowserRadiusIfNeeded();
            this.requestState(true);
            this.syncTicker = 0;
            return;
        }
        this.syncTicker++;
        if (this.syncTicker >= STATE_SYNC_INTERVAL_TICKS) {
            this.syncTicker = 0;
            this.requestState(false);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Key presses go to the normal widget handling first. While the search box has focus nothing
     * else is checked, so typing the key bound to field_1822 into the box does not close the
     * screen.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (this.searchBox != null && this.searchBox.method_25370()) {
            return false;
        }
        if (this.field_22787 != null && this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
            this.method_25419();
            return true;
        }
        return false;
    }

    /**
     * Mouse wheel handling, in priority: an open sort dropdown swallows every wheel event; outside
     * the list only vertical scrolling goes to the default handler; over a card the card's offers
     * scroll first; otherwise the grid scrolls by one row.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (this.sortDropdownOpen) {
            SortDropdownLayout dropdownLayout = this.sortDropdownPanelLayout(this.layout());
            if (this.contains(mouseX, mouseY, dropdownLayout.x(), dropdownLayout.y(), dropdownLayout.width(), dropdownLayout.height())) {
                return true;
            }
        }
        if (this.sortDropdownOpen) {
            return true;
        }
        ListLayout listLayout = this.listLayout(this.layout());
        if (!this.contains(mouseX, mouseY, listLayout.x(), listLayout.y(), listLayout.width(), listLayout.height())) {
            return super.method_25401(mouseX, mouseY, 0.0, verticalAmount);
        }
        // Offer scrolling takes priority until it hits a limit. With 5 offers and 3 visible rows
        // the limit is 2; at offset 2 a further downward scroll leaves the offset unchanged and
        // falls through to scroll the grid instead.
        RowHit rowHit = this.rowHit(mouseX, mouseY, listLayout);
        if (rowHit != null) {
            VillageTradeBrowserEntry entry = this.filteredEntries().get(rowHit.entryIndex());
            int currentOfferScroll = this.offerScrollOffsets.getOrDefault(entry.villager().villagerUuid(), 0);
            // A negative vertical amount (wheel down) moves one step forward in the list, a
            // positive amount one step back.
            int nextOfferScroll = Math.max(0, Math.min(this.maxOfferScroll(entry), currentOfferScroll + (verticalAmount < 0.0 ? 1 : -1)));
            if (nextOfferScroll != currentOfferScroll) {
                this.offerScrollOffsets.put(entry.villager().villagerUuid(), nextOfferScroll);
                return true;
            }
        }
        int nextScrollIndex = this.scrollIndex + (verticalAmount < 0.0 ? 1 : -1);
        this.scrollIndex = Math.max(0, Math.min(this.maxScrollIndex(), nextScrollIndex));
        this.updateScrollButtons();
        return true;
    }

    /**
     * Mouse press handling. With the sort dropdown open, a left click inside it picks an option
     * and a click elsewhere closes it and is consumed, except on the sort button itself, which
     * toggles it through the normal widget path. Otherwise, after the widgets, a left click on a
     * card either starts dragging its offer scrollbar, turns the player toward the villager in
     * look-at mode, or sends an open-trade request.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.sortDropdownOpen && button == 0) {
            SearchControlsLayout searchControls = this.searchControlsLayout(this.layout());
            SortDropdownLayout dropdownLayout = this.sortDropdownPanelLayout(this.layout());
            boolean clickedSortButton = this.contains(mouseX, mouseY, searchControls.sortX(), searchControls.y(), searchControls.sortWidth(), CONTROL_HEIGHT);
            boolean clickedDropdown = this.contains(mouseX, mouseY, dropdownLayout.x(), dropdownLayout.y(), dropdownLayout.width(), dropdownLayout.height());
            if (clickedDropdown) {
                // Option index is the pixel offset divided by option height: with an option height
                // of 18, a click 40 pixels below the dropdown top picks option 2. Because the
                // bounds check includes the bottom edge, a click there yields an index equal to
                // the option count, which the range check drops.
                int optionIndex = ((int) mouseY - dropdownLayout.y()) / dropdownLayout.optionHeight();
                VillageTradeBrowserSortMode[] values = VillageTradeBrowserSortMode.values();
                if (optionIndex >= 0 && optionIndex < values.length) {
                    this.applySortMode(values[optionIndex]);
                }
                return true;
            }
            if (!clickedSortButton) {
                this.sortDropdownOpen = false;
                this.refreshSortDropdownButton();
                return true;
            }
        }
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0) {
            return false;
        }
        ListLayout listLayout = this.listLayout(this.layout());
        RowHit rowHit = this.rowHit(mouseX, mouseY, listLayout);
        if (rowHit == null) {
            return false;
        }
        // rowHit's entryIndex points into a freshly filtered list; it stays valid because the
        // search text and sort mode cannot change between the two calls.
        VillageTradeBrowserEntry entry = this.filteredEntries().get(rowHit.entryIndex());
        ScrollbarLayout scrollbar = this.scrollbarLayout(rowHit.rowX(), rowHit.rowY(), rowHit.rowWidth(), entry);
        // A press on the track only starts a drag when the card has offers to scroll; otherwise
        // the click falls through to the card action.
        if (this.contains(mouseX, mouseY, scrollbar.trackX(), scrollbar.trackY(), scrollbar.trackWidth(), scrollbar.trackHeight()) && this.maxOfferScroll(entry) > 0) {
            this.draggingScrollbarVillagerUuid = entry.villager().villagerUuid();
            this.updateDraggedScrollbar(entry, mouseY, scrollbar);
            return true;
        }
        // Look-at mode works even for villagers that cannot take a trade request; without it such
        // cards ignore the click.
        if (!entry.canRequestTradeAction()) {
            if (this.lookAtModeActive()) {
                return this.lookAtVillagerAndClose(entry);
            }
            return false;
        }
        if (this.lookAtModeActive()) {
            return this.lookAtVillagerAndClose(entry);
        }
        this.packetSender.send(new C2SRequestOpenVillageTradePayload(entry.villager(), this.currentRadius()));
        // The calling-over text is shown only when remote trading is off, the villager may
        // pathfind to the player and neither long-range option is allowed or probed; every other
        // request uses the trying-to-open text.
        this.statusMessage = entry.remoteTradingDisabled() && entry.pathfindToPlayerEnabled() && !entry.stuckLongRangeTradeAllowed() && !entry.stuckLongRangeTradeProbeEnabled()
                ? "Calling " + entry.displayName() + " over..."
                : "Trying to open " + entry.displayName() + "...";
        return true;
    }

    /**
     * While a scrollbar drag is active the villager's card position is looked up again on every
     * move, because a reply may have replaced entries or changed the sort. If the villager left
     * the list or scrolled out of view, the drag is handed to the default handler.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.draggingScrollbarVillagerUuid != null) {
            VillageTradeBrowserEntry entry = this.entryByUuid(this.draggingScrollbarVillagerUuid);
            if (entry != null) {
                ListLayout listLayout = this.listLayout(this.layout());
                RowHit rowHit = this.rowHitForVillager(entry.villager().villagerUuid(), listLayout);
                if (rowHit != null) {
                    this.updateDraggedScrollbar(entry, mouseY, this.scrollbarLayout(rowHit.rowX(), rowHit.rowY(), rowHit.rowWidth(), entry));
                    return true;
                }
            }
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Releasing the left button always ends a scrollbar drag, wherever the pointer is.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.draggingScrollbarVillagerUuid = null;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Draws the panel, title, radius and count hint, card grid and status line, then the widgets,
     * then the sort dropdown over them, and last the hovered item tooltip so nothing covers it.
     * The filtered list is computed once here and passed to renderRows.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        // Cleared before the cards are drawn; renderOfferStack sets it again if the pointer is
        // over a filled slot this frame.
        this.hoveredTradeStack = class_1799.field_8037;
        PanelLayout layout = this.layout();
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        guiGraphics.method_25294(layout.panelX(), layout.panelY(), layout.panelX() + layout.panelWidth(), layout.panelY() + layout.panelHeight(), PANEL_BACKGROUND);
        guiGraphics.method_49601(layout.panelX(), layout.panelY(), layout.panelWidth(), layout.panelHeight(), PANEL_BORDER);
        guiGraphics.method_27534(this.field_22793, this.field_22785, layout.panelX() + layout.panelWidth() / 2, layout.panelY() + layoutConfig.titleYOffset(), TEXT_PRIMARY);
        List<VillageTradeBrowserEntry> visibleEntries = this.filteredEntries();
        class_2561 hint = class_2561.method_43469("screen.villager_ordinance.village_trade_browser_hint", this.currentRadius(), visibleEntries.size());
        guiGraphics.method_27534(this.field_22793, hint, layout.panelX() + layout.panelWidth() / 2, layout.panelY() + layoutConfig.titleYOffset() + TITLE_SUBTITLE_GAP, TEXT_ACCENT);
        ListLayout listLayout = this.listLayout(layout);
        this.drawInsetPanelBackground(guiGraphics, listLayout.x(), listLayout.y(), listLayout.width(), listLayout.height());
        this.renderRows(guiGraphics, listLayout, mouseX, mouseY, visibleEntries);
        guiGraphics.method_51439(
                this.field_22793,
                class_2561.method_43470(this.statusMessage),
                listLayout.x(),
                layout.panelY() + layout.panelHeight() - CONTROL_HEIGHT,
                this.loading ? TEXT_MUTED : TEXT_PRIMARY,
                false
        );
        // Labels are refreshed every frame because the done label and look-at mode follow
        // method_25442, which can change without any event reaching this screen.
        this.refreshDoneButton();
        this.refreshSortDropdownButton();
        this.renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
        if (this.sortDropdownOpen) {
            this.renderSortDropdown(guiGraphics, mouseX, mouseY, layout);
        }
        // Cards under an open dropdown still draw and may record a hovered stack, so it is cleared
        // here to keep a tooltip from showing through the dropdown.
        if (this.sortDropdownOpen && this.contains(mouseX, mouseY, this.sortDropdownBounds(layout))) {
            this.hoveredTradeStack = class_1799.field_8037;
        }
        if (!this.hoveredTradeStack.method_7960()) {
            guiGraphics.method_51446(this.field_22793, this.hoveredTradeStack, mouseX, mouseY);
        }
    }

    /**
     * Every close through this path cancels any pending village trade.
     */
    @Override
    public void method_25419() {
        this.closeBrowser(true);
    }

    /**
     * Runs whenever the screen leaves, including through closeBrowser and openConfigScreen. The
     * radius is saved first; then the one-shot suppress flag decides whether to send the cancel
     * packet, and it is reset so a later removal cancels again.
     */
    @Override
    public void method_25432() {
        super.method_25432();
        this.persistBrowserRadiusIfNeeded();
        if (this.suppressCancelOnRemoval) {
            this.suppressCancelOnRemoval = false;
            return;
        }
        this.cancelPendingVillageTradeRequest();
    }

    /**
     * Saves the radius, records whether the removal hook should cancel, and switches back to the
     * parent screen, which triggers the removal hook.
     */
    private void closeBrowser(boolean cancelPendingVillageTrade) {
        this.persistBrowserRadiusIfNeeded();
        this.suppressCancelOnRemoval = !cancelPendingVillageTrade;
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parentScreen);
        }
    }

    /**
     * Going to the settings screen never cancels a pending trade; the config screen receives this
     * screen as its parent.
     */
    private void openConfigScreen() {
        if (this.field_22787 != null) {
            this.persistBrowserRadiusIfNeeded();
            this.suppressCancelOnRemoval = true;
            this.field_22787.method_1507(new VillagerOrdinanceConfigScreen(this));
        }
    }

    private void toggleSortDropdown() {
        this.sortDropdownOpen = !this.sortDropdownOpen;
        this.refreshSortDropdownButton();
    }

    /**
     * Accepts a server reply only if it answers the newest request, then clears the pending id so
     * a repeat of the same reply is dropped. While a radius change is still debouncing, the local
     * radius wins over the radius in the reply, so the slider does not jump back. Scroll state is
     * then fitted to the new entries.
     */
    public void applyState(VillageTradeBrowserState state) {
        Objects.requireNonNull(state, "state");
        if (state.requestId() != this.pendingRequestId) {
            return;
        }
        this.pendingRequestId = Long.MIN_VALUE;
        // The server maximum is raised to at least MIN_BROWSER_RADIUS before it is used to clamp
        // the radius and scale the slider.
        this.serverMaxRadius = Math.max(MIN_BROWSER_RADIUS, state.maxRadius());
        this.browserRadius = this.clampBrowserRadius(this.pendingRadiusApplyTicks >= 0 ? this.browserRadius : state.radius());
        this.syncRadiusSlider();
        this.entries = state.entries();
        this.loading = false;
        // Offer scroll offsets for villagers missing from the new reply are removed, so the map
        // does not keep stale UUIDs.
        this.offerScrollOffsets.keySet().removeIf(uuid -> this.entryByUuid(this.entries, uuid) == null);
        this.scrollIndex = Math.min(this.scrollIndex, this.maxScrollIndex());
        this.statusMessage = this.entries.isEmpty()
                ? "No nearby villagers with visible trades were found."
                : "Found " + this.entries.size() + " nearby villager trade set(s).";
        this.updateScrollButtons();
    }

    /**
     * Does nothing unless the client, player and world are all present. Each call takes a new id
     * and overwrites the pending one, so replies to earlier in-flight requests are ignored. The
     * status text only changes for manual refreshes or while still loading, so periodic refreshes
     * do not flicker the status line.
     */
    private void requestState(boolean manualRefresh) {
        if (this.field_22787 == null || this.field_22787.field_1724 == null || this.field_22787.field_1687 == null) {
            return;
        }
        long requestId = VillageTradeBrowserClientController.nextRequestId();
        this.pendingRequestId = requestId;
        if (manualRefresh || this.loading) {
            this.loading = true;
            this.statusMessage = manualRefresh ? "Refreshing nearby villager trades..." : "Scanning nearby villager trades...";
        }
        this.packetSender.send(new C2SRequestVillageTradeBrowserPayload(this.currentRadius(), requestId));
    }

    /**
     * Sends the cancel packet only while a player and world are present; it is called only from
     * the removal hook.
     */
    private void cancelPendingVillageTradeRequest() {
        if (this.field_22787 == null || this.field_22787.field_1724 == null || this.field_22787.field_1687 == null) {
            return;
        }
        this.packetSender.send(new C2SCancelVillageTradeRequestPayload());
    }

    /**
     * Draws the visible part of the grid. With no visible entries it shows one centred message:
     * loading, no villagers, or no search matches. Otherwise grid row r starts at entry
     * (scrollIndex + r) * gridColumns; with scrollIndex 1 and 2 columns, visible row 0 shows
     * entries 2 and 3.
     */
    private void renderRows(class_332 guiGraphics, ListLayout listLayout, int mouseX, int mouseY, List<VillageTradeBrowserEntry> visibleEntries) {
        if (visibleEntries.isEmpty()) {
            class_2561 emptyMessage = class_2561.method_43471(this.loading
                    ? "screen.villager_ordinance.village_trade_browser_loading"
                    : this.currentSearchText().isBlank()
                    ? "screen.villager_ordinance.village_trade_browser_empty"
                    : "screen.villager_ordinance.village_trade_browser_no_search_matches"
            );
            guiGraphics.method_27534(this.field_22793, emptyMessage, listLayout.x() + listLayout.width() / 2, listLayout.y() + listLayout.height() / 2 - 4, TEXT_MUTED);
            return;
        }
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        int rowStride = layoutConfig.rowHeight() + layoutConfig.rowGap();
        int visibleRows = this.visibleRowCount(listLayout);
        int cardWidth = this.cardWidth(listLayout);
        for (int visibleRow = 0; visibleRow < visibleRows; visibleRow++) {
            int baseEntryIndex = (this.scrollIndex + visibleRow) * layoutConfig.gridColumns();
            if (baseEntryIndex >= visibleEntries.size()) {
                break;
            }
            int rowY = listLayout.y() + layoutConfig.listInnerPadding() + (visibleRow * rowStride);
            for (int column = 0; column < layoutConfig.gridColumns(); column++) {
                int entryIndex = baseEntryIndex + column;
                if (entryIndex >= visibleEntries.size()) {
                    break;
                }
                VillageTradeBrowserEntry entry = visibleEntries.get(entryIndex);
                int rowX = listLayout.x() + layoutConfig.listInnerPadding() + (column * (cardWidth + layoutConfig.rowGap()));
                boolean hovered = this.contains(mouseX, mouseY, rowX, rowY, cardWidth, layoutConfig.rowHeight());
                this.renderRow(guiGraphics, entry, rowX, rowY, cardWidth, hovered, mouseX, mouseY);
            }
        }
    }

    /**
     * Draws one card: background and border, a header with an action label on the right, a
     * subline, up to offerRowsVisible offers starting at this villager's scroll offset, and the
     * offer scrollbar. Cards are highlighted in look-at mode, when a trade request is possible, or
     * when the villager is on its way.
     */
    private void renderRow(class_332 guiGraphics, VillageTradeBrowserEntry entry, int x, int y, int width, boolean hovered, int mouseX, int mouseY) {
        boolean lookAtMode = this.lookAtModeActive();
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        boolean highlighted = lookAtMode || entry.canRequestTradeAction() || entry.enRouteToViewer();
        int background = highlighted
                ? (hovered ? 0xAA273540 : 0x8A1A232B)
                : 0x7A202228;
        guiGraphics.method_25294(x, y, x + width, y + layoutConfig.rowHeight(), background);
        guiGraphics.method_49601(x, y, width, layoutConfig.rowHeight(), highlighted ? PANEL_BORDER : 0x8860717C);

        int contentX = x + layoutConfig.cardInnerPadding();
        int contentWidth = width - layoutConfig.cardInnerPadding() * 2;
        int actionRightPadding = layoutConfig.cardInnerPadding();
        // The action label is chosen by the first matching case: look-at mode, busy, en route, no
        // offers, remote trading off but long-range trading allowed or probed (trade), remote
        // trading off with pathfinding (call over), remote trading off (view only), and otherwise
        // trade.
        class_2561 actionLabel = lookAtMode
                ? class_2561.method_43471("screen.villager_ordinance.village_trade_browser_look_at")
                : entry.busy()
                ? class_2561.method_43471("screen.villager_ordinance.village_trade_browser_busy")
                : entry.enRouteToViewer()
                ? class_2561.method_43471("screen.villager_ordinance.village_trade_browser_en_route")
                : entry.visibleOffers().isEmpty()
                ? class_2561.method_43471("screen.villager_ordinance.village_trade_browser_no_trades")
                : entry.remoteTradingDisabled() && (entry.stuckLongRangeTradeAllowed() || entry.stuckLongRangeTradeProbeEnabled())
                ? class_2561.method_43471("screen.villager_ordinance.village_trade_browser_trade")
                : entry.remoteTradingDisabled() && entry.pathfindToPlayerEnabled()
                ? class_2561.method_43471("screen.villager_ordinance.village_trade_browser_call_over")
                : entry.remoteTradingDisabled()
                ? class_2561.method_43471("screen.villager_ordinance.village_trade_browser_view_only")
                : class_2561.method_43471("screen.villager_ordinance.village_trade_browser_trade");
        String actionText = actionLabel.getString();
        int actionWidth = this.field_22793.method_1727(actionText);
        // The header gets the width left after the action label and an 8 pixel gap, but never less
        // than 20 pixels, so a long action label can overlap a trimmed header.
        int headerWidth = Math.max(20, contentWidth - actionWidth - 8);
        guiGraphics.method_51433(this.field_22793, trimToWidth(this.rowHeaderLabel(entry), headerWidth), contentX, y + ROW_TEXT_TOP_OFFSET, TEXT_PRIMARY, false);
        guiGraphics.method_51439(this.field_22793, actionLabel, x + width - actionWidth - actionRightPadding, y + ROW_TEXT_TOP_OFFSET, highlighted ? TEXT_ACCENT : TEXT_MUTED, false);

        String subLine = this.rowSubLine(entry);
        guiGraphics.method_51433(this.field_22793, this.trimToWidth(subLine, contentWidth), contentX, y + ROW_SUBLINE_TOP_OFFSET, TEXT_MUTED, false);

        int offerAreaX = x + layoutConfig.itemRowLeftPadding();
        int offerAreaY = y + layoutConfig.offerAreaYOffset();
        int offerScrollRow = this.offerScrollOffsets.getOrDefault(entry.villager().villagerUuid(), 0);
        int visibleOfferRows = this.visibleOfferRowCount();
        for (int row = 0; row < visibleOfferRows; row++) {
            int offerIndex = offerScrollRow + row;
            if (offerIndex >= entry.visibleOffers().size()) {
                break;
            }
            OfferSnapshot offer = entry.visibleOffers().get(offerIndex);
            this.renderOfferRow(guiGraphics, offer, offerAreaX, offerAreaY + row * layoutConfig.offerRowStep(), width, mouseX, mouseY);
        }
        this.renderRowScrollbar(guiGraphics, entry, x, y, width);
    }

    /**
     * Lays out one offer left to right: first cost slot, an optional second cost slot, an arrow,
     * the result slot, then an enchantment label and an out-of-stock marker. With x 10, slot
     * stride 20, slot size 18, arrow gap 4 and arrow width 12, a two-cost offer puts the second
     * slot at 30, the arrow at 52 and the result at 68.
     */
    private void renderOfferRow(class_332 guiGraphics, OfferSnapshot offer, int x, int y, int rowWidth, int mouseX, int mouseY) {
        class_1799 firstBuyStack = ClientItemStackSnapshots.toClientItemStack(offer.firstBuyItem());
        class_1799 secondBuyStack = ClientItemStackSnapshots.toClientItemStack(offer.secondBuyItem());
        class_1799 sellStack = ClientItemStackSnapshots.toClientItemStack(offer.sellItem());

        boolean hasSecondBuy = !secondBuyStack.method_7960();
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        int firstBuyX = x;
        this.renderOfferStack(guiGraphics, firstBuyStack, firstBuyX, y, mouseX, mouseY);

        int arrowX;
        if (hasSecondBuy) {
            int secondBuyX = firstBuyX + layoutConfig.itemSlotStride();
            this.renderOfferStack(guiGraphics, secondBuyStack, secondBuyX, y, mouseX, mouseY);
            arrowX = secondBuyX + layoutConfig.itemSlotSize() + layoutConfig.arrowGap();
        } else {
            arrowX = firstBuyX + layoutConfig.itemSlotSize() + layoutConfig.arrowGap();
        }

        guiGraphics.method_51433(this.field_22793, "->", arrowX, y + 5, TEXT_MUTED, false);
        int sellX = arrowX + layoutConfig.arrowWidth() + layoutConfig.arrowGap();
        this.renderOfferStack(guiGraphics, sellStack, sellX, y, mouseX, mouseY);
        String enchantLabel = this.enchantedBookPreviewLabel(offer);
        if (enchantLabel != null) {
            int labelX = sellX + layoutConfig.itemSlotSize() + ENCHANT_LABEL_GAP;
            // The label stops before the scrollbar plus 8 pixels, and 14 more when the
            // out-of-stock marker also needs room; if no width is left the label is skipped.
            int rightPadding = 8 + layoutConfig.scrollbarWidth() + layoutConfig.scrollbarRightPadding() + (offer.outOfStock() ? 14 : 0);
            int maxLabelWidth = Math.max(0, x + rowWidth - labelX - rightPadding);
            if (maxLabelWidth > 0) {
                guiGraphics.method_51433(this.field_22793, this.trimToWidth(enchantLabel, maxLabelWidth), labelX, y + 5, TEXT_ACCENT, false);
            }
        }
        if (offer.outOfStock()) {
            // The marker sits just left of the scrollbar, but is pushed right so it never starts
            // before the area following the result slot.
            int outOfStockX = Math.max(
                    sellX + layoutConfig.itemSlotSize() + ENCHANT_LABEL_GAP,
                    x + rowWidth - layoutConfig.scrollbarRightPadding() - layoutConfig.scrollbarWidth() - OUT_OF_STOCK_LABEL_WIDTH - 8
            );
            guiGraphics.method_51433(this.field_22793, "X", outOfStockX, y + 5, 0xFFE08A8A, false);
        }
    }

    /**
     * Returns null unless the result item id is exactly minecraft:enchanted_book and carries
     * enchantments; otherwise joins their display names with commas, e.g. two enchantments give
     * "A, B".
     */
    private String enchantedBookPreviewLabel(OfferSnapshot offer) {
        if (!"minecraft:enchanted_book".equals(offer.sellItem().itemId()) || offer.sellItemEnchantments().isEmpty()) {
            return null;
        }
        StringBuilder label = new StringBuilder();
        List<EnchantmentSnapshot> enchantments = offer.sellItemEnchantments();
        for (int index = 0; index < enchantments.size(); index++) {
            if (index > 0) {
                label.append(", ");
            }
            label.append(this.enchantmentDisplayName(enchantments.get(index)));
        }
        return label.toString();
    }

    /**
     * Uses the full localized name with level when the id parses and is registered; otherwise
     * falls back to the raw id string, so unknown enchantments still show something.
     */
    private String enchantmentDisplayName(EnchantmentSnapshot enchantmentSnapshot) {
        class_2960 enchantmentId = class_2960.method_12829(enchantmentSnapshot.enchantmentId());
        if (enchantmentId != null && Minecraft12111Compat.isRegisteredEnchantmentId(enchantmentId)) {
            return Minecraft12111Compat.enchantmentFullName(enchantmentId, enchantmentSnapshot.level()).getString();
        }
        return enchantmentSnapshot.enchantmentId();
    }

    /**
     * Draws a framed slot; only a non-empty stack gets item and decoration rendering and can
     * become the hovered tooltip stack. Empty stacks leave an empty frame, so a missing second
     * cost is skipped by the caller rather than drawn here.
     */
    private void renderOfferStack(class_332 guiGraphics, class_1799 stack, int x, int y, int mouseX, int mouseY) {
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        int itemSlotSize = layoutConfig.itemSlotSize();
        guiGraphics.method_25294(x, y, x + itemSlotSize, y + itemSlotSize, 0xB0151B20);
        guiGraphics.method_49601(x, y, itemSlotSize, itemSlotSize, PANEL_BORDER);
        if (!stack.method_7960()) {
            guiGraphics.method_51427(stack, x + ITEM_RENDER_INSET, y + ITEM_RENDER_INSET);
            guiGraphics.method_51431(this.field_22793, stack, x + ITEM_RENDER_INSET, y + ITEM_RENDER_INSET);
            if (this.contains(mouseX, mouseY, x, y, itemSlotSize, itemSlotSize)) {
                this.hoveredTradeStack = stack;
            }
        }
    }

    /**
     * The handle is drawn in the accent colour only when the card can scroll; otherwise it fills
     * the whole track in a dim colour.
     */
    private void renderRowScrollbar(class_332 guiGraphics, VillageTradeBrowserEntry entry, int rowX, int rowY, int rowWidth) {
        ScrollbarLayout layout = this.scrollbarLayout(rowX, rowY, rowWidth, entry);
        guiGraphics.method_25294(layout.trackX(), layout.trackY(), layout.trackX() + layout.trackWidth(), layout.trackY() + layout.trackHeight(), 0x5526353F);
        int handleHeight = layout.handleHeight();
        int handleY = layout.handleY();
        int color = this.maxOfferScroll(entry) > 0 ? TEXT_ACCENT : 0x66707D86;
        guiGraphics.method_25294(layout.trackX(), handleY, layout.trackX() + layout.trackWidth(), handleY + handleHeight, color);
    }

    /**
     * Only ids in the minecraft namespace become translated villager profession names; any other
     * id, or an unparsable one, is shown as the raw string.
     */
    private String professionLabel(String professionId) {
        class_2960 id = class_2960.method_12829(professionId);
        if (id != null && "minecraft".equals(id.method_12836())) {
            return class_2561.method_43471("entity.minecraft.villager." + id.method_12832()).getString();
        }
        return professionId;
    }

    private int currentRadius() {
        return this.browserRadius;
    }

    /**
     * Layout is read from the live client config on every call, so a config change takes effect on
     * the next frame or click without rebuilding state.
     */
    private ClientConfigModel.VillageTradeMenuLayoutConfig currentLayoutConfig() {
        return VillagerOrdinanceConfigState.client().villageTradeMenu().sanitized().layout();
    }

    private VillageTradeBrowserSortMode currentSortMode() {
        return VillagerOrdinanceConfigState.client().villageTradeMenu().sanitized().sortMode();
    }

    /**
     * Keeps a radius between MIN_BROWSER_RADIUS and the current server maximum.
     */
    private int clampBrowserRadius(int radius) {
        return Math.max(MIN_BROWSER_RADIUS, Math.min(this.effectiveSliderMaxRadius(), radius));
    }

    private int effectiveSliderMaxRadius() {
        return Math.max(MIN_BROWSER_RADIUS, this.serverMaxRadius);
    }

    /**
     * Maps a radius onto the slider's 0..1 scale: with a maximum of 256, radius 132 gives (132 -
     * 8) / 248 = 0.5. When the maximum is not above the minimum the slider has no range and sits
     * at 0.
     */
    private double sliderValueForRadius(int radius) {
        int maxRadius = this.effectiveSliderMaxRadius();
        if (maxRadius <= MIN_BROWSER_RADIUS) {
            return 0.0;
        }
        return (double) (this.clampBrowserRadius(radius) - MIN_BROWSER_RADIUS) / (double) (maxRadius - MIN_BROWSER_RADIUS);
    }

    /**
     * Inverse of sliderValueForRadius with rounding: 0.5 on a 256 maximum gives 8 + round(124) =
     * 132.
     */
    private int radiusForSliderValue(double value) {
        int maxRadius = this.effectiveSliderMaxRadius();
        if (maxRadius <= MIN_BROWSER_RADIUS) {
            return MIN_BROWSER_RADIUS;
        }
        int range = maxRadius - MIN_BROWSER_RADIUS;
        return this.clampBrowserRadius(MIN_BROWSER_RADIUS + (int) Math.round(range * value));
    }

    private void syncRadiusSlider() {
        if (this.radiusSlider != null) {
            this.radiusSlider.syncToCurrentRadius();
        }
    }

    /**
     * Called by the slider whenever its value changes. If the rounded radius is unchanged the
     * slider is just snapped back to that radius's position; otherwise the new radius is marked
     * for saving, the debounce starts again, and the grid scroll resets because the result set
     * will change.
     */
    private void handleRadiusSliderChanged(int newRadius) {
        int clampedRadius = this.clampBrowserRadius(newRadius);
        if (this.browserRadius == clampedRadius) {
            this.syncRadiusSlider();
            return;
        }
        this.browserRadius = clampedRadius;
        this.browserRadiusSavePending = true;
        this.pendingRadiusApplyTicks = RADIUS_APPLY_DEBOUNCE_TICKS;
        this.scrollIndex = 0;
        this.updateScrollButtons();
        this.syncRadiusSlider();
    }

    /**
     * Runs at most once per slider change. The radius is compared with the stored config value
     * rather than the sanitized one, and nothing is written when they already match. If saving
     * throws IllegalStateException, the sanitized new config is installed in memory anyway so the
     * change still holds for this session, and the status line reports the failed save.
     */
    private void persistBrowserRadiusIfNeeded() {
        if (!this.browserRadiusSavePending) {
            return;
        }
        this.browserRadiusSavePending = false;
        ClientConfigModel currentConfig = VillagerOrdinanceConfigState.client();
        ClientConfigModel.VillageTradeMenuConfig menuConfig = currentConfig.villageTradeMenu();
        if (menuConfig.browseRadiusBlocks() == this.browserRadius) {
            return;
        }
        ClientConfigModel updatedConfig = currentConfig.withVillageTradeMenu(menuConfig.withBrowseRadiusBlocks(this.browserRadius));
        try {
            VillagerOrdinanceConfigFiles.saveClientConfig(updatedConfig);
        } catch (IllegalStateException exception) {
            VillagerOrdinanceConfigState.installClientConfig(updatedConfig.sanitized());
            this.statusMessage = "Changed browser range locally, but failed to save the client config.";
        }
    }

    /**
     * Widgets may not exist yet when callers run before the first init, so this returns without
     * doing anything then.
     */
    private void updateScrollButtons() {
        if (this.scrollUpButton == null || this.scrollDownButton == null) {
            return;
        }
        this.scrollUpButton.field_22763 = this.scrollIndex > 0;
        this.scrollDownButton.field_22763 = this.scrollIndex < this.maxScrollIndex();
    }

    /**
     * Highest grid row that can be the first visible row: 7 entries in 2 columns make 4 rows, and
     * with 3 visible rows the maximum is 1. Because it filters the entries, it follows the current
     * search.
     */
    private int maxScrollIndex() {
        ListLayout listLayout = this.listLayout(this.layout());
        return Math.max(0, this.totalEntryRows(this.filteredEntries()) - this.visibleRowCount(listLayout));
    }

    /**
     * Rows that fit in the list height. The gap is added back because the last row has none after
     * it: height 300, padding 4, gap 4 and row height 90 give (300 - 8 + 4) / 94 = 3. The result
     * is at least 1 and at most visibleRowsTarget.
     */
    private int visibleRowCount(ListLayout listLayout) {
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        int innerPadding = layoutConfig.listInnerPadding();
        return Math.max(
                1,
                Math.min(
                        layoutConfig.visibleRowsTarget(),
                        (listLayout.height() - innerPadding * 2 + layoutConfig.rowGap()) / (layoutConfig.rowHeight() + layoutConfig.rowGap())
                )
        );
    }

    /**
     * Splits the inner width evenly across columns after the gaps: inner width 400, 2 columns and
     * gap 4 give (400 - 4) / 2 = 198, raised to minimumCardWidth when smaller.
     */
    private int cardWidth(ListLayout listLayout) {
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        int innerWidth = listLayout.width() - layoutConfig.listInnerPadding() * 2;
        return Math.max(
                layoutConfig.minimumCardWidth(),
                (innerWidth - ((layoutConfig.gridColumns() - 1) * layoutConfig.rowGap())) / layoutConfig.gridColumns()
        );
    }

    private int visibleOfferRowCount() {
        return this.currentLayoutConfig().offerRowsVisible();
    }

    private int totalOfferRows(VillageTradeBrowserEntry entry) {
        return entry.visibleOffers().size();
    }

    /**
     * Offer rows scrolled past at the end: 5 offers with 3 visible allow offsets 0 to 2; lists
     * that fit give 0.
     */
    private int maxOfferScroll(VillageTradeBrowserEntry entry) {
        return Math.max(0, this.totalOfferRows(entry) - this.visibleOfferRowCount());
    }

    /**
     * Ceiling division of entries by columns: 7 entries in 2 columns need 4 grid rows, and an
     * empty list needs 0.
     */
    private int totalEntryRows(List<VillageTradeBrowserEntry> source) {
        int gridColumns = this.currentLayoutConfig().gridColumns();
        return (source.size() + gridColumns - 1) / gridColumns;
    }

    /**
     * Builds a new sorted list from the raw entries on every call, filtered only when the search
     * text is not blank. Grid indices from rowHit and rowHitForVillager refer to this list, so
     * they match only while the search text and sort mode are unchanged.
     */
    private List<VillageTradeBrowserEntry> filteredEntries() {
        String search = this.normalizedSearchText();
        if (search.isBlank()) {
            return this.entries.stream()
                    .sorted(this.entryComparator())
                    .toList();
        }
        return this.entries.stream()
                .filter(entry -> this.entryMatchesSearch(entry, search))
                .sorted(this.entryComparator())
                .toList();
    }

    /**
     * All sort modes are ascending. Distance, UUID and level modes break ties by display name,
     * then profession label, then UUID string, compared case-insensitively; name mode uses that
     * same chain as its whole order, so entries never depend on server order.
     */
    private Comparator<VillageTradeBrowserEntry> entryComparator() {
        Comparator<VillageTradeBrowserEntry> tieBreaker = Comparator
                .comparing((VillageTradeBrowserEntry entry) -> this.normalizedSortText(entry.displayName()))
                .thenComparing(entry -> this.normalizedSortText(this.professionLabel(entry.professionId())))
                .thenComparing(entry -> entry.villager().villagerUuid().toString());
        return switch (this.currentSortMode()) {
            case DISTANCE -> Comparator.comparingInt(VillageTradeBrowserEntry::distanceBlocks).thenComparing(tieBreaker);
            case NAME -> Comparator
                    .comparing((VillageTradeBrowserEntry entry) -> this.normalizedSortText(entry.displayName()))
                    .thenComparing(entry -> this.normalizedSortText(this.professionLabel(entry.professionId())))
                    .thenComparing(entry -> entry.villager().villagerUuid().toString());
            case UUID -> Comparator
                    .comparing((VillageTradeBrowserEntry entry) -> entry.villager().villagerUuid().toString())
                    .thenComparing(tieBreaker);
            case LEVEL -> Comparator.comparingInt(VillageTradeBrowserEntry::villagerLevel).thenComparing(tieBreaker);
        };
    }

    /**
     * An entry matches if the query appears in its display name, profession label, or, for any
     * visible offer, either cost item id, the result item id, a result enchantment id or display
     * name, or a result effect id.
     */
    private boolean entryMatchesSearch(VillageTradeBrowserEntry entry, String query) {
        if (this.matchesSearch(entry.displayName(), query) || this.matchesSearch(this.professionLabel(entry.professionId()), query)) {
            return true;
        }
        for (OfferSnapshot offer : entry.visibleOffers()) {
            if (this.matchesSearch(offer.firstBuyItem().itemId(), query)) {
                return true;
            }
            if (this.matchesSearch(offer.secondBuyItem().itemId(), query)) {
                return true;
            }
            if (this.matchesSearch(offer.sellItem().itemId(), query)) {
                return true;
            }
            for (EnchantmentSnapshot enchantment : offer.sellItemEnchantments()) {
                if (this.matchesSearch(enchantment.enchantmentId(), query) || this.matchesSearch(this.enchantmentDisplayName(enchantment), query)) {
                    return true;
                }
            }
            for (String effectId : ItemStackSnapshotNbt.effectIds(offer.sellItem())) {
                if (this.matchesSearch(effectId, query)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both sides are lowercase: the query comes from normalizedSearchText. A second try with
     * spaces turned into underscores lets "golden carrot" match an id like
     * minecraft:golden_carrot. A null candidate is treated as empty.
     */
    private boolean matchesSearch(String candidate, String query) {
        String normalizedCandidate = Objects.requireNonNullElse(candidate, "").trim().toLowerCase(Locale.ROOT);
        if (normalizedCandidate.contains(query)) {
            return true;
        }
        return normalizedCandidate.contains(query.replace(' ', '_'));
    }

    /**
     * Trimmed so trailing spaces neither change the matches nor make an all-space query look
     * non-blank.
     */
    private String currentSearchText() {
        return this.searchBox == null ? "" : this.searchBox.method_1882().trim();
    }

    private String normalizedSortText(String value) {
        return Objects.requireNonNullElse(value, "").trim().toLowerCase(Locale.ROOT);
    }

    private String normalizedSearchText() {
        return this.currentSearchText().toLowerCase(Locale.ROOT);
    }

    /**
     * Splits the control row into search box, sort button and radius slider. Sort and radius each
     * take a quarter of the width within their bounds, and search gets the rest. If search falls
     * below its minimum, sort and then radius shrink toward their minimums: with 300 available,
     * both at 75, gaps of 4 and a search minimum of 160, search starts at 142, sort gives up 15
     * and radius 3, and search ends at 160.
     */
    private SearchControlsLayout searchControlsLayout(PanelLayout layout) {
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        int x = layout.panelX() + layoutConfig.searchControlsXPadding();
        int y = layout.panelY() + layoutConfig.searchControlsYOffset();
        int availableWidth = layout.panelWidth() - layoutConfig.searchControlsXPadding() * 2;
        int sortWidth = Math.max(layoutConfig.sortControlMinWidth(), Math.min(layoutConfig.sortControlMaxWidth(), availableWidth / 4));
        int radiusWidth = Math.max(layoutConfig.radiusControlMinWidth(), Math.min(layoutConfig.radiusControlMaxWidth(), availableWidth / 4));
        int searchWidth = availableWidth - sortWidth - radiusWidth - layoutConfig.searchControlsGap() * 2;
        if (searchWidth < layoutConfig.searchMinWidth()) {
            int deficit = layoutConfig.searchMinWidth() - searchWidth;
            int sortShrink = Math.min(deficit, Math.max(0, sortWidth - layoutConfig.sortControlMinWidth()));
            sortWidth -= sortShrink;
            deficit -= sortShrink;
            int radiusShrink = Math.min(deficit, Math.max(0, radiusWidth - layoutConfig.radiusControlMinWidth()));
            radiusWidth -= radiusShrink;
            // If both other controls are already at their minimums, search still gets its minimum
            // width, and the row then extends past the available width.
            searchWidth = Math.max(layoutConfig.searchMinWidth(), availableWidth - sortWidth - radiusWidth - layoutConfig.searchControlsGap() * 2);
        }
        int sortX = x + searchWidth + layoutConfig.searchControlsGap();
        int radiusX = sortX + sortWidth + layoutConfig.searchControlsGap();
        return new SearchControlsLayout(x, y, searchWidth, sortX, sortWidth, radiusX, radiusWidth);
    }

    /**
     * The arrow shows "^" while the dropdown is open and "v" while it is closed.
     */
    private class_2561 sortDropdownLabel() {
        String direction = this.sortDropdownOpen ? "^" : "v";
        return class_2561.method_43469(
                "screen.villager_ordinance.village_trade_browser_sort",
                this.sortModeLabel(this.currentSortMode()),
                direction
        );
    }

    /**
     * The translation key is built from the enum constant name in lowercase, so each sort mode
     * needs a matching key.
     */
    private class_2561 sortModeLabel(VillageTradeBrowserSortMode sortMode) {
        return class_2561.method_43471("screen.villager_ordinance.village_trade_browser_sort." + sortMode.name().toLowerCase(Locale.ROOT));
    }

    private class_2561 doneButtonLabel() {
        return this.method_25442()
                ? class_2561.method_43471("screen.villager_ordinance.village_trade_browser_keep_calling")
                : class_2561.method_43471("screen.villager_ordinance.done");
    }

    /**
     * Look-at mode is on exactly while method_25442 reports true; it changes the card text, the
     * action label and what a click does.
     */
    private boolean lookAtModeActive() {
        return this.method_25442();
    }

    /**
     * In look-at mode the header shows the villager's X and Y block coordinates instead of its
     * name, and the subline carries Z, so all three are visible.
     */
    private String rowHeaderLabel(VillageTradeBrowserEntry entry) {
        if (!this.lookAtModeActive()) {
            return entry.displayName();
        }
        VillagerTarget.WorldPosition position = entry.villager().worldPosition();
        return "X " + position.x() + "  Y " + position.y();
    }

    private String rowSubLine(VillageTradeBrowserEntry entry) {
        if (!this.lookAtModeActive()) {
            return this.professionLabel(entry.professionId())
                    + " L" + entry.villagerLevel()
                    + " • " + entry.distanceBlocks() + "b";
        }
        VillagerTarget.WorldPosition position = entry.villager().worldPosition();
        return "Z " + position.z()
                + " • L" + entry.villagerLevel()
                + " • " + entry.distanceBlocks() + "b";
    }

    /**
     * Turns the player toward a point half a block into the villager's block and one block above
     * its stored position. Yaw is atan2(dz, dx) in degrees minus 90: a villager 5 blocks along +Z
     * gives atan2(5, 0) = 90 and yaw 0. Pitch is the negated elevation angle, limited to ±90. A
     * dimension mismatch only sets a status message but still returns true, so the caller closes
     * the screen.
     */
    private boolean lookAtVillager(VillageTradeBrowserEntry entry) {
        if (this.field_22787 == null || this.field_22787.field_1724 == null || this.field_22787.field_1687 == null) {
            return false;
        }
        class_746 player = this.field_22787.field_1724;
        VillagerTarget.WorldPosition position = entry.villager().worldPosition();
        if (!this.field_22787.field_1687.method_27983().method_29177().toString().equals(position.dimensionId())) {
            this.statusMessage = "That villager is no longer in your current dimension.";
            return true;
        }
        double targetX = position.x() + 0.5D;
        double targetY = position.y() + 1.0D;
        double targetZ = position.z() + 0.5D;
        double deltaX = targetX - player.method_23317();
        double deltaY = targetY - player.method_23320();
        double deltaZ = targetZ - player.method_23321();
        double horizontalDistance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
        float yaw = (float) (class_3532.method_15349(deltaZ, deltaX) * (180.0F / Math.PI)) - 90.0F;
        float pitch = (float) -(class_3532.method_15349(deltaY, horizontalDistance) * (180.0F / Math.PI));
        pitch = class_3532.method_15363(pitch, -90.0F, 90.0F);

        // Body and head yaw and the previous-rotation fields are set too, so the new facing shows
        // at once instead of being interpolated from the old rotation.
        player.method_36456(yaw);
        player.method_36457(pitch);
        player.method_5847(yaw);
        player.method_5636(yaw);
        player.field_5982 = yaw;
        player.field_6004 = pitch;
        this.statusMessage = "Looking at " + entry.displayName() + ".";
        return true;
    }

    /**
     * Closes without cancelling any pending trade, so a villager already called over keeps coming.
     */
    private boolean lookAtVillagerAndClose(VillageTradeBrowserEntry entry) {
        if (!this.lookAtVillager(entry)) {
            return false;
        }
        this.closeBrowser(false);
        return true;
    }

    private void refreshSortDropdownButton() {
        if (this.sortDropdownButton != null) {
            this.sortDropdownButton.method_25355(this.sortDropdownLabel());
        }
    }

    private void refreshDoneButton() {
        if (this.doneButton != null) {
            this.doneButton.method_25355(this.doneButtonLabel());
        }
    }

    /**
     * Picking any option closes the dropdown; picking the current mode stops there. A new mode is
     * written to the client config, and on a save failure it is installed in memory so the new
     * order still shows. The grid returns to the top because positions change.
     */
    private void applySortMode(VillageTradeBrowserSortMode sortMode) {
        this.sortDropdownOpen = false;
        this.refreshSortDropdownButton();
        if (sortMode == this.currentSortMode()) {
            return;
        }
        ClientConfigModel currentConfig = VillagerOrdinanceConfigState.client();
        ClientConfigModel.VillageTradeMenuConfig menuConfig = currentConfig.villageTradeMenu();
        ClientConfigModel updatedConfig = currentConfig.withVillageTradeMenu(menuConfig.withSortMode(sortMode));
        try {
            VillagerOrdinanceConfigFiles.saveClientConfig(updatedConfig);
        } catch (IllegalStateException exception) {
            VillagerOrdinanceConfigState.installClientConfig(updatedConfig.sanitized());
            this.statusMessage = "Changed browser sort locally, but failed to save the client config.";
        }
        this.scrollIndex = 0;
        this.updateScrollButtons();
    }

    /**
     * Draws the option list above everything already drawn: pending draws are flushed, depth
     * testing is turned off and the pose is moved forward along z before drawing, and each change
     * is undone afterwards. The push and pop must stay paired.
     */
    private void renderSortDropdown(class_332 guiGraphics, int mouseX, int mouseY, PanelLayout layout) {
        SortDropdownLayout dropdownLayout = this.sortDropdownPanelLayout(layout);
        guiGraphics.method_51452();
        RenderSystem.disableDepthTest();
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(0.0F, 0.0F, 360.0F);
        guiGraphics.method_25294(
                dropdownLayout.x(),
                dropdownLayout.y(),
                dropdownLayout.x() + dropdownLayout.width(),
                dropdownLayout.y() + dropdownLayout.height(),
                0xE0151B20
        );
        guiGraphics.method_49601(dropdownLayout.x(), dropdownLayout.y(), dropdownLayout.width(), dropdownLayout.height(), PANEL_BORDER);

        VillageTradeBrowserSortMode currentSortMode = this.currentSortMode();
        VillageTradeBrowserSortMode[] values = VillageTradeBrowserSortMode.values();
        for (int index = 0; index < values.length; index++) {
            VillageTradeBrowserSortMode value = values[index];
            int optionY = dropdownLayout.y() + index * dropdownLayout.optionHeight();
            boolean hovered = this.contains(mouseX, mouseY, dropdownLayout.x(), optionY, dropdownLayout.width(), dropdownLayout.optionHeight());
            if (hovered) {
                guiGraphics.method_25294(
                        dropdownLayout.x() + 1,
                        optionY + 1,
                        dropdownLayout.x() + dropdownLayout.width() - 1,
                        optionY + dropdownLayout.optionHeight() - 1,
                        0xAA273540
                );
            }
            guiGraphics.method_51439(
                    this.field_22793,
                    this.sortModeLabel(value),
                    dropdownLayout.x() + 6,
                    optionY + 5,
                    value == currentSortMode ? TEXT_ACCENT : TEXT_PRIMARY,
                    false
            );
        }
        guiGraphics.method_51448().method_22909();
        guiGraphics.method_51452();
        RenderSystem.enableDepthTest();
    }

    /**
     * The dropdown hangs SORT_DROPDOWN_GAP pixels below the sort button, as wide as the button,
     * with one fixed-height row per sort mode.
     */
    private SortDropdownLayout sortDropdownPanelLayout(PanelLayout layout) {
        SearchControlsLayout searchControls = this.searchControlsLayout(layout);
        return new SortDropdownLayout(
                searchControls.sortX(),
                searchControls.y() + CONTROL_HEIGHT + SORT_DROPDOWN_GAP,
                searchControls.sortWidth(),
                SORT_DROPDOWN_OPTION_HEIGHT,
                VillageTradeBrowserSortMode.values().length * SORT_DROPDOWN_OPTION_HEIGHT
        );
    }

    /**
     * Covers the sort button, the gap and the option list together; used to suppress item tooltips
     * under the open dropdown.
     */
    private Bounds sortDropdownBounds(PanelLayout layout) {
        SearchControlsLayout searchControls = this.searchControlsLayout(layout);
        SortDropdownLayout dropdownLayout = this.sortDropdownPanelLayout(layout);
        return new Bounds(searchControls.sortX(), searchControls.y(), searchControls.sortWidth(), CONTROL_HEIGHT + SORT_DROPDOWN_GAP + dropdownLayout.height());
    }

    private boolean contains(double mouseX, double mouseY, Bounds bounds) {
        return this.contains(mouseX, mouseY, bounds.x(), bounds.y(), bounds.width(), bounds.height());
    }

    private VillageTradeBrowserEntry entryByUuid(UUID villagerUuid) {
        return this.entryByUuid(this.entries, villagerUuid);
    }

    /**
     * Linear scan by UUID; returns the first match or null when the villager is not in the given
     * list.
     */
    private VillageTradeBrowserEntry entryByUuid(List<VillageTradeBrowserEntry> source, UUID villagerUuid) {
        for (VillageTradeBrowserEntry entry : source) {
            if (entry.villager().villagerUuid().equals(villagerUuid)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Maps a pointer position to the card under it. Row and column come from dividing the offset
     * inside the list padding by the stride; the last bounds check rejects points in the gap after
     * a card. With padding 4, row height 90 and gap 4, a pointer 100 pixels below the padded top
     * is in row 1, while one 92 pixels below is in row 0's gap and gives null. Empty grid cells
     * also give null.
     */
    private RowHit rowHit(double mouseX, double mouseY, ListLayout listLayout) {
        if (!this.contains(mouseX, mouseY, listLayout.x(), listLayout.y(), listLayout.width(), listLayout.height())) {
            return null;
        }
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        int cardWidth = this.cardWidth(listLayout);
        int relativeY = (int) mouseY - (listLayout.y() + layoutConfig.listInnerPadding());
        if (relativeY < 0) {
            return null;
        }
        int rowStride = layoutConfig.rowHeight() + layoutConfig.rowGap();
        int rowOffset = relativeY / rowStride;
        if (rowOffset < 0 || rowOffset >= this.visibleRowCount(listLayout)) {
            return null;
        }
        int relativeX = (int) mouseX - (listLayout.x() + layoutConfig.listInnerPadding());
        if (relativeX < 0) {
            return null;
        }
        int columnStride = cardWidth + layoutConfig.rowGap();
        int columnOffset = relativeX / columnStride;
        if (columnOffset < 0 || columnOffset >= layoutConfig.gridColumns()) {
            return null;
        }
        int rowX = listLayout.x() + layoutConfig.listInnerPadding() + (columnOffset * columnStride);
        int rowY = listLayout.y() + layoutConfig.listInnerPadding() + (rowOffset * rowStride);
        if (!this.contains(mouseX, mouseY, rowX, rowY, cardWidth, layoutConfig.rowHeight())) {
            return null;
        }
        int entryIndex = (this.scrollIndex + rowOffset) * layoutConfig.gridColumns() + columnOffset;
        List<VillageTradeBrowserEntry> visibleEntries = this.filteredEntries();
        if (entryIndex < 0 || entryIndex >= visibleEntries.size()) {
            return null;
        }
        return new RowHit(entryIndex, rowX, rowY, cardWidth);
    }

    /**
     * Finds where a villager's card is drawn in the visible grid; returns null when it is filtered
     * out or scrolled out of view.
     */
    private RowHit rowHitForVillager(UUID villagerUuid, ListLayout listLayout) {
        List<VillageTradeBrowserEntry> visibleEntries = this.filteredEntries();
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        int cardWidth = this.cardWidth(listLayout);
        for (int visibleRow = 0; visibleRow < this.visibleRowCount(listLayout); visibleRow++) {
            int baseEntryIndex = (this.scrollIndex + visibleRow) * layoutConfig.gridColumns();
            if (baseEntryIndex >= visibleEntries.size()) {
                break;
            }
            for (int column = 0; column < layoutConfig.gridColumns(); column++) {
                int entryIndex = baseEntryIndex + column;
                if (entryIndex < 0 || entryIndex >= visibleEntries.size()) {
                    break;
                }
                VillageTradeBrowserEntry entry = visibleEntries.get(entryIndex);
                if (entry.villager().villagerUuid().equals(villagerUuid)) {
                    int rowX = listLayout.x() + layoutConfig.listInnerPadding() + (column * (cardWidth + layoutConfig.rowGap()));
                    int rowY = listLayout.y() + layoutConfig.listInnerPadding() + (visibleRow * (layoutConfig.rowHeight() + layoutConfig.rowGap()));
                    return new RowHit(entryIndex, rowX, rowY, cardWidth);
                }
            }
        }
        return null;
    }

    /**
     * Track height is fixed by the card layout and at least 12. Handle height is the visible share
     * of the offers: a 60 pixel track with 3 of 6 rows visible gives 30. The handle position is
     * the offset's share of the remaining travel: with offset 1 of a maximum 3, handleY is trackY
     * + 10. A card that cannot scroll gets a handle filling the whole track.
     */
    private ScrollbarLayout scrollbarLayout(int rowX, int rowY, int rowWidth, VillageTradeBrowserEntry entry) {
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        int trackX = rowX + rowWidth - layoutConfig.scrollbarWidth() - layoutConfig.scrollbarRightPadding();
        int trackY = rowY + layoutConfig.offerAreaYOffset();
        int trackHeight = Math.max(MIN_SCROLLBAR_HANDLE_HEIGHT, layoutConfig.rowHeight() - layoutConfig.offerAreaYOffset() - SCROLLBAR_BOTTOM_PADDING);
        int maxOfferScroll = this.maxOfferScroll(entry);
        int visibleOfferRows = this.visibleOfferRowCount();
        int totalOfferRows = Math.max(1, this.totalOfferRows(entry));
        int handleHeight = maxOfferScroll <= 0
                ? trackHeight
                : Math.max(MIN_SCROLLBAR_HANDLE_HEIGHT, Math.round(trackHeight * ((float) visibleOfferRows / totalOfferRows)));
        int currentOffset = this.offerScrollOffsets.getOrDefault(entry.villager().villagerUuid(), 0);
        int handleTravel = Math.max(0, trackHeight - handleHeight);
        int handleY = trackY + (maxOfferScroll <= 0 ? 0 : Math.round(handleTravel * ((float) currentOffset / maxOfferScroll)));
        return new ScrollbarLayout(trackX, trackY, layoutConfig.scrollbarWidth(), trackHeight, handleHeight, handleY);
    }

    /**
     * Centres the handle on the pointer and turns its position into an offset. With trackY 100,
     * track height 60 and handle 30, the travel is 30; pointer Y 125 puts the handle top at 110,
     * which is a third of the travel, so with a maximum of 3 the offset is 1. Cards that cannot
     * scroll are pinned to 0.
     */
    private void updateDraggedScrollbar(VillageTradeBrowserEntry entry, double mouseY, ScrollbarLayout scrollbar) {
        int maxOfferScroll = this.maxOfferScroll(entry);
        if (maxOfferScroll <= 0) {
            this.offerScrollOffsets.put(entry.villager().villagerUuid(), 0);
            return;
        }
        // Travel is at least 1 so the division below cannot divide by zero.
        int handleTravel = Math.max(1, scrollbar.trackHeight() - scrollbar.handleHeight());
        double clamped = Math.max(scrollbar.trackY(), Math.min(scrollbar.trackY() + handleTravel, mouseY - (scrollbar.handleHeight() / 2.0D)));
        double progress = (clamped - scrollbar.trackY()) / (double) handleTravel;
        int offset = Math.max(0, Math.min(maxOfferScroll, (int) Math.round(progress * maxOfferScroll)));
        this.offerScrollOffsets.put(entry.villager().villagerUuid(), offset);
    }

    /**
     * Text that fits is returned as is; otherwise it is cut to the width minus the ellipsis width
     * and "..." is appended, so the result stays within the width.
     */
    private String trimToWidth(String text, int width) {
        if (this.field_22793.method_1727(text) <= width) {
            return text;
        }
        return this.field_22793.method_27523(text, Math.max(0, width - this.field_22793.method_1727("...")))
                + "...";
    }

    /**
     * Sizes the panel to fit gridColumns target-width cards across and visibleRowsTarget rows
     * down, plus configured margins, capped at the screen size minus 8 and centred. On a small
     * screen the list shrinks, and visibleRowCount and cardWidth adapt to it.
     */
    private PanelLayout layout() {
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        int desiredListWidth = layoutConfig.listInnerPadding() * 2
                + layoutConfig.gridColumns() * layoutConfig.targetCardWidth()
                + ((layoutConfig.gridColumns() - 1) * layoutConfig.rowGap());
        int desiredListHeight = layoutConfig.listInnerPadding() * 2
                + layoutConfig.visibleRowsTarget() * layoutConfig.rowHeight()
                + ((layoutConfig.visibleRowsTarget() - 1) * layoutConfig.rowGap());
        int desiredWidth = desiredListWidth + layoutConfig.listXOffset() + layoutConfig.listRightPadding();
        int desiredHeight = layoutConfig.contentTopOffset() + desiredListHeight + layoutConfig.contentBottomMargin() + layoutConfig.listBottomPadding();
        int panelWidth = Math.min(desiredWidth, this.field_22789 - 8);
        int panelHeight = Math.min(desiredHeight, this.field_22790 - 8);
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;
        return new PanelLayout(panelX, panelY, panelWidth, panelHeight);
    }

    /**
     * The list area is the panel minus the configured offsets on each side; every hit test and
     * draw call derives its coordinates from this.
     */
    private ListLayout listLayout(PanelLayout layout) {
        ClientConfigModel.VillageTradeMenuLayoutConfig layoutConfig = this.currentLayoutConfig();
        int x = layout.panelX() + layoutConfig.listXOffset();
        int y = layout.panelY() + layoutConfig.contentTopOffset();
        int width = layout.panelWidth() - layoutConfig.listXOffset() - layoutConfig.listRightPadding();
        int height = layout.panelHeight() - (layoutConfig.contentTopOffset() + layoutConfig.contentBottomMargin() + layoutConfig.listBottomPadding());
        return new ListLayout(x, y, width, height);
    }

    private void drawInsetPanelBackground(class_332 guiGraphics, int x, int y, int width, int height) {
        guiGraphics.method_25294(x, y, x + width, y + height, 0xB0151B20);
        guiGraphics.method_49601(x, y, width, height, PANEL_BORDER);
    }

    /**
     * Reports the whole panel and, while it is open, the dropdown below the controls, so the
     * dropdown's part that may extend past the panel is also covered.
     */
    @Override
    public List<VillagerOrdinanceJeiExclusionProvider.JeiExclusionArea> villagerOrdinanceJeiExclusionAreas() {
        PanelLayout layout = this.layout();
        List<VillagerOrdinanceJeiExclusionProvider.JeiExclusionArea> areas = new ArrayList<>();
        areas.add(new VillagerOrdinanceJeiExclusionProvider.JeiExclusionArea(
                layout.panelX(),
                layout.panelY(),
                layout.panelWidth(),
                layout.panelHeight()
        ));
        if (this.sortDropdownOpen) {
            SortDropdownLayout dropdownLayout = this.sortDropdownPanelLayout(layout);
            areas.add(new VillagerOrdinanceJeiExclusionProvider.JeiExclusionArea(
                    dropdownLayout.x(),
                    dropdownLayout.y(),
                    dropdownLayout.width(),
                    dropdownLayout.height()
            ));
        }
        return VillagerOrdinanceJeiExclusionProvider.copyOf(areas);
    }

    /**
     * Edges are inclusive on all sides, so a point on the right or bottom edge counts as inside.
     */
    private boolean contains(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= (double) x
                && mouseX <= (double) (x + width)
                && mouseY >= (double) y
                && mouseY <= (double) (y + height);
    }

    /**
     * Slider whose 0..1 value is turned into a radius by the outer screen; the radius itself is
     * stored only in the screen's browserRadius field.
     */
    @Environment(EnvType.CLIENT)
    private final class BrowserRadiusSlider extends class_357 {
        private BrowserRadiusSlider(int x, int y, int width) {
            super(x, y, width, CONTROL_HEIGHT, class_2561.method_43473(), 0.0D);
            this.syncToCurrentRadius();
        }

        /**
         * Moves the handle to the screen's current radius and refreshes the label; called after
         * any radius or server maximum change.
         */
        private void syncToCurrentRadius() {
            this.field_22753 = VillageTradeBrowserScreen.this.sliderValueForRadius(VillageTradeBrowserScreen.this.browserRadius);
            this.method_25346();
        }

        /**
         * Label shows the current radius and the effective maximum, both read from the outer
         * screen.
         */
        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43469(
                    "screen.villager_ordinance.village_trade_browser_radius",
                    VillageTradeBrowserScreen.this.browserRadius,
                    VillageTradeBrowserScreen.this.effectiveSliderMaxRadius()
            ));
        }

        /**
         * Each value change is passed to handleRadiusSliderChanged, which debounces the resulting
         * request.
         */
        @Override
        protected void method_25344() {
            VillageTradeBrowserScreen.this.handleRadiusSliderChanged(VillageTradeBrowserScreen.this.radiusForSliderValue(this.field_22753));
        }
    }

    /**
     * Panel rectangle in screen pixels, recomputed from config on each use.
     */
    @Environment(EnvType.CLIENT)
    private record PanelLayout(int panelX, int panelY, int panelWidth, int panelHeight) {
    }

    @Environment(EnvType.CLIENT)
    private record ListLayout(int x, int y, int width, int height) {
    }

    /**
     * Single row of controls sharing one y position and height: search, then sort, then radius,
     * left to right.
     */
    @Environment(EnvType.CLIENT)
    private record SearchControlsLayout(
            int searchX,
            int y,
            int searchWidth,
            int sortX,
            int sortWidth,
            int radiusX,
            int radiusWidth
    ) {
    }

    /**
     * A card hit: index into the filtered list plus the card's drawn position and width.
     */
    @Environment(EnvType.CLIENT)
    private record RowHit(int entryIndex, int rowX, int rowY, int rowWidth) {
    }

    /**
     * Offer scrollbar geometry for one card; handleY is an absolute screen coordinate.
     */
    @Environment(EnvType.CLIENT)
    private record ScrollbarLayout(int trackX, int trackY, int trackWidth, int trackHeight, int handleHeight, int handleY) {
    }

    /**
     * height is the option count times optionHeight.
     */
    @Environment(EnvType.CLIENT)
    private record SortDropdownLayout(int x, int y, int width, int optionHeight, int height) {
    }

    @Environment(EnvType.CLIENT)
    private record Bounds(int x, int y, int width, int height) {
    }
}
