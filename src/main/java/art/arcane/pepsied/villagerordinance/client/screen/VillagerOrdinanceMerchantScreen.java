/*
 * Adds a toggleable side panel to the merchant screen that drives a server-side reroll cycle for
 * one villager and shows synced villager, cycle and POI data. Every action is a client-to-server
 * payload sent through packetSender with villagerTarget. Results come back only as a
 * SyncedVillagerState, looked up by villager UUID in VillagerOrdinanceClientSyncState; render,
 * tick and input handlers re-read it on each call rather than keeping it. Each tick and each draw
 * re-apply that state to the trade list and to the button flags, and the tick handler re-sends
 * view preferences and the condition tree every STATE_SYNC_INTERVAL_TICKS calls. The superclass's
 * scroll position, drag flag and trade buttons are read and written through reflected fields, so
 * its own drawing stays aligned with the extra rows added here.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.ClientItemStackSnapshots;
import art.arcane.pepsied.villagerordinance.client.Minecraft12111ClientCompat;
import art.arcane.pepsied.villagerordinance.client.compat.VillagerTradingPlusCompat;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorModel;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorPersistence;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionProfileCollection;
import art.arcane.pepsied.villagerordinance.client.input.VillagerOrdinanceKeyBindings;
import art.arcane.pepsied.villagerordinance.config.ClientConfigModel;
import art.arcane.pepsied.villagerordinance.config.PanelPlacement;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.network.client.ClientPacketSender;
import art.arcane.pepsied.villagerordinance.network.model.CycleSettings;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerInfoState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestDetrainPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestManualRerollPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestNearestMatchRollbackPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestPickupVillagerPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestPoiActionPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SStartAutoCyclePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SStopAutoCyclePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateViewPreferencesPayload;
import art.arcane.pepsied.villagerordinance.network.sync.SyncedVillagerState;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3850;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_492;

/**
 * Holds only local UI state: panel flags, pixel scroll offsets, tooltip hover timing, and the
 * condition model and profiles. The one piece of synced data it keeps is
 * initialSyncedTradeViewState, and that serves only as a reference for spotting the first newer
 * sync.
 */
@Environment(EnvType.CLIENT)
public final class VillagerOrdinanceMerchantScreen
        extends class_492
        implements VillagerOrdinanceJeiExclusionProvider {
    private static final class_2960 VILLAGER_TEXTURE = Objects.requireNonNull(class_2960.method_12829("textures/gui/container/villager2.png"), "villagerTexture");
    private static final int TEXTURE_WIDTH = 512;
    private static final int TEXTURE_HEIGHT = 256;
    /**
     * The top byte of each color is alpha. 0xD0 leaves the panel background partly transparent,
     * while the 0xFF border and text colors are opaque.
     */
    private static final int PANEL_BACKGROUND = 0xD0101519;
    private static final int PANEL_BORDER = 0xFF557385;
    private static final int TEXT_PRIMARY = 0xFFEAF4F6;
    private static final int TEXT_MUTED = 0xFF9EB1BC;
    private static final int TEXT_ACCENT = 0xFFF7C65D;
    private static final int PANEL_WIDTH = 244;
    /**
     * OFFER_LIST_X and OFFER_LIST_Y are offsets from field_2776 and field_2800.
     * clickedVisibleTradeIndex uses them as the top-left limit of a trade-row click.
     */
    private static final int OFFER_LIST_X = 5;
    private static final int OFFER_LIST_Y = 18;
    private static final int OFFER_ROW_WIDTH = 88;
    private static final int OFFER_ROW_HEIGHT = 20;
    /**
     * Seven rows fit at once, so the scroll range is the combined offer count minus 7. For
     * example, 10 offers allow offsets 0 to 3, and 7 or fewer offers disable scrolling altogether.
     */
    private static final int OFFER_ROW_COUNT = 7;
    /**
     * renderXpNeededForNextLevel uses these only to center the XP label 8 pixels below
     * PROGRESS_BAR_Y, within the 102-pixel span that starts at PROGRESS_BAR_X.
     */
    private static final int PROGRESS_BAR_X = 136;
    private static final int PROGRESS_BAR_Y = 16;
    private static final int PROGRESS_BAR_WIDTH = 102;
    /**
     * Scroll bar hit box used by method_25402. The drag formula in method_25403 uses 112, which is
     * SCROLL_BAR_HEIGHT 139 minus SCROLL_THUMB_HEIGHT 27, and 13.5, which is half the thumb.
     */
    private static final int SCROLL_BAR_X = 94;
    private static final int SCROLL_BAR_Y = 18;
    private static final int SCROLL_BAR_WIDTH = 6;
    private static final int SCROLL_BAR_HEIGHT = 139;
    private static final int SCROLL_THUMB_HEIGHT = 27;

    private static final int POI_BUTTON_HEIGHT = 20;
    /**
     * Buttons are 20 tall on a 24-pixel row pitch, which leaves a 4-pixel gap between rows, the
     * same as the column gap.
     */
    private static final int POI_BUTTON_ROW_SPACING = 24;
    private static final int POI_BUTTON_COLUMN_SPACING = 4;
    /**
     * method_37432 counts its calls in stateSyncTicker. On the 20th call it resets the count and
     * re-sends the state request.
     */
    private static final int STATE_SYNC_INTERVAL_TICKS = 20;
    /**
     * 2.5 seconds, expressed in nanoseconds so it can be compared directly with differences
     * between System.nanoTime readings.
     */
    private static final long POI_TOOLTIP_HOVER_DELAY_NANOS = 2_500_000_000L;
    /**
     * Fixed values attached to the start request in toggleCycle, the only place a start payload is
     * built. The panel offers no way to change them.
     */
    private static final CycleSettings SERVER_MANAGED_CYCLE_SETTINGS = new CycleSettings(20, Integer.MAX_VALUE, Long.MAX_VALUE);
    // Private state of the vanilla merchant screen, accessed reflectively.
    private static final Field TRADE_BUTTONS_FIELD = findField("tradeOfferButtons");
    private static final Field SCROLL_OFF_FIELD = findField("scrollOff");
    /**
     * method_25402 sets this true when a press lands inside the scroll bar. While it is true,
     * method_25403 maps the mouse Y position to a scroll offset.
     */
    private static final Field DRAGGING_FIELD = findField("isDragging");

    private final VillagerTarget villagerTarget;
    private final ClientPacketSender packetSender;
    /**
     * Keyed by action and iterated in enum declaration order. addOverlayButtons creates one button
     * per action, and buttons are later only moved, resized and flagged, never removed.
     */
    private final EnumMap<PoiDebugState.PoiAction, class_4185> poiButtons = new EnumMap<>(PoiDebugState.PoiAction.class);
    /**
     * Synced trade view captured at construction, or null if none existed yet. decideTradeRender
     * compares later states against it by reference to detect the first new sync.
     */
    private final TradeViewState initialSyncedTradeViewState;
    private class_4185 rerollButton;
    private class_4185 rollbackButton;
    private class_4185 conditionsButton;
    private class_4185 cycleButton;
    private class_4185 detrainButton;
    private class_4185 toggleInfoButton;
    private class_4185 togglePoiButton;
    private class_4185 showOverlayButton;
    private class_4185 closeOverlayButton;
    private class_4185 pickupButton;
    private class_4185 inventoryButton;
    private class_4185 tradeBrowserButton;
    private class_4185 settingsButton;
    /**
     * These two defaults are replaced in the constructor by the persisted panel visibility.
     */
    private boolean showVillagerInfoPanel = true;
    private boolean showPoiDebugPanel = true;
    /**
     * The overlay always starts hidden for a new screen instance. Only toggleOrdinanceOverlay
     * flips it, and the open and close helpers route through that method.
     */
    private boolean showOrdinanceOverlay = false;
    /**
     * Set by every requestCurrentState call. toggleCycle checks it so that pressing cycle with no
     * synced state re-requests only when no request has been sent yet.
     */
    private boolean requestedInitialSync;
    /**
     * Sticky: once decideTradeRender reports a fresh state, this stays true for the life of the
     * screen, so synced offers keep replacing the superclass offer list.
     */
    private boolean receivedFreshTradeViewState;
    /**
     * Set by each method that hands off to a child screen, so that the removal handler skips the
     * auto-cycle stop packet once. The handler then clears it again.
     */
    private boolean suppressStopOnRemoved;
    private int stateSyncTicker;
    /**
     * Both offsets are in pixels, not lines. The scroll handler moves them in steps of field_2126
     * plus 3, and every frame clamps them against measured content height.
     */
    private int villagerInfoScrollOffset;
    private int poiDebugScrollOffset;
    /**
     * Action currently under the mouse and the nanoTime at which hovering it began. Both are
     * cleared whenever the tooltip should restart its 2.5-second delay.
     */
    private PoiDebugState.PoiAction hoveredPoiTooltipAction;
    private long poiTooltipHoverStartedNanos;
    private ConditionProfileCollection conditionProfiles;
    private ConditionEditorModel conditionEditorModel;

    /**
     * Reads persisted profiles and panel flags before any widgets exist. The condition model is
     * taken through copy() of the active profile's model, and later edits replace it only via
     * applyConditionEditorModel.
     */
    public VillagerOrdinanceMerchantScreen(
            class_1728 menu,
            class_1661 inventory,
            class_2561 title,
            VillagerTarget villagerTarget,
            ClientPacketSender packetSender
    ) {
        super(menu, inventory, title);
        this.conditionProfiles = ConditionEditorPersistence.currentProfiles();
        this.conditionEditorModel = this.conditionProfiles.activeProfile().model().copy();
        this.villagerTarget = villagerTarget;
        this.packetSender = packetSender;
        // May be null when the server has not synced this villager yet. In that case
        // decideTradeRender treats the first non-empty synced trade view as fresh.
        this.initialSyncedTradeViewState = VillagerOrdinanceClientSyncState.stateFor(villagerTarget.villagerUuid())
                .map(SyncedVillagerState::tradeViewState)
                .orElse(null);
        this.showVillagerInfoPanel = ConditionEditorPersistence.currentVillagerInfoPanelVisible(true);
        // The POI panel defaults to the client config flag and the info panel to true when nothing
        // has been persisted.
        this.showPoiDebugPanel = ConditionEditorPersistence.currentPoiDebugPanelVisible(clientConfig().localUiBehavior().showPoiDebugPanelByDefault());
    }

    /**
     * Runs the superclass setup first so the reflected trade buttons and layout fields are filled
     * in. Then it adds the overlay buttons, which must exist before updateButtonState reads their
     * flags without null checks, and sends the first state request.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        this.stateSyncTicker = 0;
        this.addOverlayButtons();
        // Applies any already-synced offers and clamps the scroll before the first frame, so the
        // list does not start past its end.
        this.syncTradeListUi(this.displayedTradeViewState());
        this.updateButtonState();
        this.requestCurrentState();
    }

    /**
     * The overlay key binding is consumed here and never reaches the superclass. Any other key
     * refreshes the buttons first, because the rollback and cycle labels and the rollback enable
     * rule depend on method_25442.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (VillagerOrdinanceKeyBindings.toggleOverlay().method_1417(keyCode, scanCode)) {
            this.toggleOrdinanceOverlay();
            return true;
        }
        this.updateButtonState();
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Refreshes the buttons on release as well, so the method_25442-dependent labels flip back as
     * soon as the key state changes.
     */
    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        this.updateButtonState();
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    /**
     * Re-applies synced trade state and button flags on every call. It also resends preferences
     * and the condition tree every 20th call, which keeps the server producing state for this
     * screen.
     */
    @Override
    protected void method_37432() {
        super.method_37432();
        this.syncTradeListUi(this.displayedTradeViewState());
        this.updateButtonState();
        this.stateSyncTicker++;
        if (this.stateSyncTicker >= STATE_SYNC_INTERVAL_TICKS) {
            this.stateSyncTicker = 0;
            this.requestCurrentState();
        }
    }

    /**
     * Tells the server all panels are hidden before anything else, then stops a running auto-cycle
     * unless a child screen hand-off set suppressStopOnRemoved. The flag is cleared afterwards, so
     * a later real close does stop the cycle.
     */
    @Override
    public void method_25432() {
        this.resetPoiTooltipHover();
        this.pushHiddenViewPreferences();
        if (!this.suppressStopOnRemoved) {
            // The stop is sent only when synced state exists and reports an active cycle. With no
            // synced state, nothing is sent.
            this.syncedState()
                    .filter(state -> state.cycleViewState().active())
                    .ifPresent(ignored -> this.packetSender.send(new C2SStopAutoCyclePayload(this.villagerTarget)));
        }
        this.suppressStopOnRemoved = false;
        super.method_25432();
    }

    /**
     * Draws in order: trade list sync, superclass screen, XP label, then the overlay layers. The
     * overlay is offset to 325 for backgrounds, 360 for widgets, 350 for header text and 400 for
     * detail panel text, each inside its own push and pop.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        TradeViewState tradeViewState = this.displayedTradeViewState();
        // Syncing again right before the superclass draws keeps the list and button flags in step
        // with state that arrived since the last tick.
        this.syncTradeListUi(tradeViewState);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        this.renderXpNeededForNextLevel(guiGraphics);

        // With the overlay hidden, only the XP label is added to the vanilla screen.
        if (!this.showOrdinanceOverlay) {
            return;
        }

        PanelLayout layout = this.layout();
        Optional<SyncedVillagerState> syncedState = this.syncedState();
        // Computed once per frame and shared by the background and text passes so the inset boxes
        // and their contents agree. The body starts at panelY + 124, below the third button row,
        // which ends at +110, with the same offset used by the scroll handler.
        Optional<OverlayPanelsLayout> overlayPanelsLayout = syncedState.map(villagerState -> this.overlayPanelsLayout(
                layout,
                layout.panelY() + 124,
                villagerState
        ));
        this.renderOverlayBackgrounds(guiGraphics, layout, overlayPanelsLayout);
        this.renderOverlayWidgets(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.method_51452();
        RenderSystem.disableDepthTest();
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(0.0F, 0.0F, 350.0F);
        this.drawPanelTitle(guiGraphics, layout, class_2561.method_43470("Villager Ordinance"));
        int headerX = layout.panelX() + 10;
        int headerY = layout.panelY() + 18;
        // Header lines are trimmed to end 8 pixels left of the trade browser button. At the
        // default width of 244 that is 126 pixels, from panelX + 10 to panelX + 136.
        int headerWidth = this.overlayHeaderTextWidth(layout, headerX);
        guiGraphics.method_51439(
                field_22793,
                class_2561.method_43470(this.trimOverlayHeaderText("Profile: " + this.conditionProfiles.activeProfileName(), headerWidth)),
                headerX,
                headerY,
                TEXT_PRIMARY,
                false
        );
        guiGraphics.method_51439(
                field_22793,
                class_2561.method_43470(this.trimOverlayHeaderText("Conditions: " + this.conditionEditorModel.summary(), headerWidth)),
                headerX,
                headerY + 12,
                TEXT_MUTED,
                false
        );

        int bodyY = layout.panelY() + 124;
        // Before the first sync, only a waiting message is drawn. The pose push, the disabled
        // depth test and the flush must be undone here because the method returns early.
        if (syncedState.isEmpty()) {
            guiGraphics.method_51440(
                    field_22793,
                    class_2561.method_43470("Waiting for synced villager state from the server."),
                    layout.panelX() + 10,
                    bodyY,
                    layout.panelWidth() - 20,
                    TEXT_PRIMARY
            );
            guiGraphics.method_51448().method_22909();
            guiGraphics.method_51452();
            RenderSystem.enableDepthTest();
            return;
        }

        SyncedVillagerState state = syncedState.get();
        // The cycle summary shares the body area with the detail panels, so it is drawn only when
        // both panels are hidden. This is the same choice overlayPanelsLayout makes for
        // contentTop.
        if (!this.prioritizeDetailPanels()) {
            this.renderCycleSummary(guiGraphics, layout, bodyY, state.cycleViewState());
        }
        // The header layer is closed before the panels, which open their own layer and clip
        // rectangle.
        guiGraphics.method_51448().method_22909();
        guiGraphics.method_51452();
        RenderSystem.enableDepthTest();

        if (overlayPanelsLayout.isPresent()) {
            OverlayPanelsLayout panelsLayout = overlayPanelsLayout.get();
            panelsLayout.infoPanelLayout().ifPresent(infoPanelLayout -> {
                // Re-clamped every frame because new synced data or a resized panel can shrink the
                // content below the stored offset.
                this.villagerInfoScrollOffset = this.clampInfoPanelScrollOffset(
                        this.villagerInfoScrollOffset,
                        layout,
                        infoPanelLayout.height(),
                        state.villagerInfoState()
                );
                this.renderInfoPanel(
                        guiGraphics,
                        layout,
                        infoPanelLayout.y(),
                        infoPanelLayout.height(),
                        state.villagerInfoState(),
                        this.villagerInfoScrollOffset
                );
            });
            panelsLayout.poiPanelLayout().ifPresent(resolvedPoiPanelLayout -> {
                this.poiDebugScrollOffset = this.clampPoiDebugScrollOffset(
                        this.poiDebugScrollOffset,
                        layout,
                        resolvedPoiPanelLayout.height(),
                        state.poiDebugState()
                );
                this.renderPoiPanel(
                        guiGraphics,
                        layout,
                        resolvedPoiPanelLayout.y(),
                        resolvedPoiPanelLayout.height(),
                        state.poiDebugState(),
                        this.poiDebugScrollOffset
                );
            });
        }

        // Drawn last so the tooltip sits above every overlay layer.
        this.renderPoiActionTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 guiGraphics, float partialTick, int mouseX, int mouseY) {
        super.method_2389(guiGraphics, partialTick, mouseX, mouseY);
    }

    /**
     * Lays out the header row and three rows of action buttons in two columns, then one button per
     * POI action. At width 244 the inner width is 224: left column min(102, 110) = 102, right 118,
     * reroll and rollback 49 each, conditions 84, detrain 78. Layout is fixed at creation, except
     * for the POI buttons, which updateButtonState repositions.
     */
    private void addOverlayButtons() {
        PanelLayout layout = this.layout();
        int buttonX = layout.panelX() + 10;
        int buttonY = layout.panelY() + 42;
        int splitButtonGap = 4;
        int columnGap = 4;
        int innerWidth = layout.panelWidth() - 20;
        int leftColumnWidth = Math.min(102, (innerWidth - columnGap) / 2);
        int rightColumnWidth = innerWidth - columnGap - leftColumnWidth;
        int buttonRightX = buttonX + leftColumnWidth + columnGap;
        int splitButtonWidth = (leftColumnWidth - splitButtonGap) / 2;
        int rollbackButtonWidth = leftColumnWidth - splitButtonWidth - splitButtonGap;
        int inventoryButtonWidth = 30;
        int pickupButtonWidth = 36;
        int conditionsButtonWidth = rightColumnWidth - inventoryButtonWidth - splitButtonGap;
        int detrainButtonWidth = rightColumnWidth - pickupButtonWidth - splitButtonGap;
        int showButtonWidth = 26;
        int headerButtonGap = 4;
        int closeButtonWidth = 20;
        int tradeBrowserButtonWidth = 34;
        int settingsButtonWidth = 30;
        // The show button is centered horizontally on field_2776 to field_2776 + field_2792 and
        // placed 4 pixels below field_2800 + field_2779. It is pulled up so it stays at least 24
        // pixels above the bottom edge of field_22790.
        int showButtonX = this.field_2776 + (this.field_2792 - showButtonWidth) / 2;
        int showButtonY = Math.min(this.field_2800 + this.field_2779 + 4, this.field_22790 - 24);
        // Header buttons are packed right to left from 8 pixels inside the panel edge with 4-pixel
        // gaps: close at +216, settings at +182 and trade browser at +144 for a 244-wide panel.
        int closeButtonX = layout.panelX() + layout.panelWidth() - 8 - closeButtonWidth;
        int settingsButtonX = closeButtonX - headerButtonGap - settingsButtonWidth;
        int tradeBrowserButtonX = settingsButtonX - headerButtonGap - tradeBrowserButtonWidth;
        int conditionsButtonX = buttonRightX;
        int inventoryButtonX = conditionsButtonX + conditionsButtonWidth + splitButtonGap;
        int detrainButtonX = buttonRightX;
        int pickupButtonX = detrainButtonX + detrainButtonWidth + splitButtonGap;
        int closeButtonY = layout.panelY() + 6;

        this.showOverlayButton = method_37063(class_4185.method_46430(class_2561.method_43470("VO"), button -> this.openOrdinanceOverlay())
                .method_46434(showButtonX, showButtonY, showButtonWidth, 18)
                .method_46431());

        this.closeOverlayButton = method_37063(class_4185.method_46430(class_2561.method_43470("X"), button -> this.closeOrdinanceOverlay())
                .method_46434(closeButtonX, closeButtonY, closeButtonWidth, 20)
                .method_46431());
        this.tradeBrowserButton = method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.trade_browser_short"),
                        button -> this.openTradeBrowser()
                )
                .method_46434(tradeBrowserButtonX, closeButtonY, tradeBrowserButtonWidth, 20)
                .method_46431());
        this.settingsButton = method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.settings_short"),
                        button -> this.openConfigScreen()
                )
                .method_46434(settingsButtonX, closeButtonY, settingsButtonWidth, 20)
                .method_46431());
        this.rerollButton = method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.reroll"), button -> this.requestManualReroll())
                .method_46434(buttonX, buttonY, splitButtonWidth, 20)
                .method_46431());
        // The click reads method_25442 at press time, so the same button requests either a
        // rollback or a clear depending on that state, matching the label chosen by
        // rollbackButtonLabel.
        this.rollbackButton = method_37063(class_4185.method_46430(
                        this.rollbackButtonLabel(),
                        button -> this.requestNearestMatchRollback(this.method_25442())
                )
                .method_46434(buttonX + splitButtonWidth + splitButtonGap, buttonY, rollbackButtonWidth, 20)
                .method_46431());
        this.conditionsButton = method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.conditions"),
                        button -> this.openConditionEditor()
                )
                .method_46434(conditionsButtonX, buttonY, conditionsButtonWidth, 20)
                .method_46431());
        this.inventoryButton = method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.inventory_short"),
                        button -> this.openInventoryViewer()
                )
                .method_46434(inventoryButtonX, buttonY, inventoryButtonWidth, 20)
                .method_46431());
        this.cycleButton = method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.start_cycle"),
                        button -> this.toggleCycle()
                )
                .method_46434(buttonX, buttonY + 24, leftColumnWidth, 20)
                .method_46431());
        this.detrainButton = method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.detrain"),
                        button -> this.openDetrainConfirmation()
                )
                .method_46434(detrainButtonX, buttonY + 24, detrainButtonWidth, 20)
                .method_46431());
        this.pickupButton = method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.pickup_short"),
                        button -> this.requestPickupVillager()
                )
                .method_46434(pickupButtonX, buttonY + 24, pickupButtonWidth, 20)
                .method_46431());
        // Flipping a panel resets its scroll to the top and persists both flags. It re-sends the
        // state request right away so the server learns the new panel preferences without waiting
        // for the next tick.
        this.toggleInfoButton = method_37063(class_4185.method_46430(
                        this.toggleInfoLabel(),
                        button -> {
                            this.showVillagerInfoPanel = !this.showVillagerInfoPanel;
                            this.villagerInfoScrollOffset = 0;
                            this.rememberPanelVisibility();
                            button.method_25355(this.toggleInfoLabel());
                            this.updateButtonState();
                            this.requestCurrentState();
                        }
                )
                .method_46434(buttonX, buttonY + 48, leftColumnWidth, 20)
                .method_46431());
        // Same flow as the info toggle, and it also restarts the tooltip delay because the POI
        // buttons may have just been hidden.
        this.togglePoiButton = method_37063(class_4185.method_46430(
                        this.togglePoiLabel(),
                        button -> {
                            this.showPoiDebugPanel = !this.showPoiDebugPanel;
                            this.poiDebugScrollOffset = 0;
                            this.resetPoiTooltipHover();
                            this.rememberPanelVisibility();
                            button.method_25355(this.togglePoiLabel());
                            this.updateButtonState();
                            this.requestCurrentState();
                        }
                )
                .method_46434(buttonRightX, buttonY + 48, rightColumnWidth, 20)
                .method_46431());

        // Initial placement uses the full action count in fixed 68-pixel cells. updateButtonState
        // runs right after in method_25426 and moves the available ones to their real grid.
        int poiButtonY = this.poiButtonTop(layout, PoiDebugState.PoiAction.values().length);
        int poiIndex = 0;
        for (PoiDebugState.PoiAction action : PoiDebugState.PoiAction.values()) {
            int x = poiIndex % 2 == 0 ? buttonX : buttonRightX;
            int y = poiButtonY + (poiIndex / 2) * POI_BUTTON_ROW_SPACING;
            class_4185 button = method_37063(class_4185.method_46430(
                            this.actionLabel(action),
                            ignored -> this.requestPoiAction(action)
                    )
                    .method_46434(x, y, 68, POI_BUTTON_HEIGHT)
                    .method_46431());
            this.poiButtons.put(action, button);
            poiIndex++;
        }
    }

    /**
     * Recomputes every overlay button flag from the current synced state and the overlay flag, so
     * nothing depends on earlier values. Without synced state, each derived boolean falls back to
     * false, which disables all server actions. renderOverlayWidget and the hover lookup skip
     * buttons whose field_22764 is false.
     */
    private void updateButtonState() {
        Optional<SyncedVillagerState> syncedState = this.syncedState();
        boolean synced = syncedState.isPresent();
        boolean cycleActive = syncedState.map(state -> state.cycleViewState().active()).orElse(false);
        boolean rollbackEnabled = syncedState.map(state -> state.cycleViewState().nearestMatch().rollbackEnabled()).orElse(false);
        boolean candidateStored = syncedState.map(state -> state.cycleViewState().nearestMatch().candidateStored()).orElse(false);
        boolean rollbackAvailable = syncedState.map(state -> state.cycleViewState().nearestMatch().rollbackAvailable()).orElse(false);
        boolean managementEnabled = syncedState.map(state -> state.tradeViewState().managementActionEnabled()).orElse(false);
        boolean pickupEnabled = syncedState.map(state -> state.tradeViewState().pickupActionEnabled()).orElse(false);
        // Selects which rollback condition applies: a stored candidate for the clear variant, or
        // an available rollback otherwise.
        boolean clearRollbackMode = this.method_25442();
        // The show and close buttons are exact opposites, so only one of them appears at a time.
        this.showOverlayButton.field_22763 = !this.showOrdinanceOverlay;
        this.showOverlayButton.field_22764 = !this.showOrdinanceOverlay;
        this.closeOverlayButton.field_22763 = this.showOrdinanceOverlay;
        this.closeOverlayButton.field_22764 = this.showOrdinanceOverlay;
        this.pickupButton.field_22763 = this.showOrdinanceOverlay && synced && pickupEnabled;
        this.pickupButton.field_22764 = this.showOrdinanceOverlay;
        this.inventoryButton.field_22763 = this.showOrdinanceOverlay;
        this.inventoryButton.field_22764 = this.showOrdinanceOverlay;
        this.tradeBrowserButton.field_22763 = this.showOrdinanceOverlay;
        this.tradeBrowserButton.field_22764 = this.showOrdinanceOverlay;
        this.settingsButton.field_22763 = this.showOrdinanceOverlay;
        this.settingsButton.field_22764 = this.showOrdinanceOverlay;
        this.rerollButton.field_22764 = this.showOrdinanceOverlay;
        this.rollbackButton.field_22764 = this.showOrdinanceOverlay;
        this.conditionsButton.field_22764 = this.showOrdinanceOverlay;
        this.cycleButton.field_22764 = this.showOrdinanceOverlay;
        this.detrainButton.field_22764 = this.showOrdinanceOverlay;
        this.toggleInfoButton.field_22764 = this.showOrdinanceOverlay;
        this.togglePoiButton.field_22764 = this.showOrdinanceOverlay;
        // A running cycle keeps its button usable even when management is disabled, so the cycle
        // can always be stopped while it runs.
        this.cycleButton.field_22763 = this.showOrdinanceOverlay && synced && (cycleActive || managementEnabled);
        this.detrainButton.field_22763 = this.showOrdinanceOverlay && synced && managementEnabled;
        // Reroll has no explicit sync check, but managementEnabled is already false without synced
        // state, so reroll needs a sync too. It is also locked while a cycle runs.
        this.rerollButton.field_22763 = this.showOrdinanceOverlay && !cycleActive && managementEnabled;
        // For example, with the method_25442 state set, a stored candidate and rollback enabled,
        // the button is usable even if rollbackAvailable is false.
        this.rollbackButton.field_22763 = this.showOrdinanceOverlay
                && !cycleActive
                && managementEnabled
                && rollbackEnabled
                && (clearRollbackMode ? candidateStored : rollbackAvailable);
        this.conditionsButton.field_22763 = this.showOrdinanceOverlay;
        this.toggleInfoButton.field_22763 = this.showOrdinanceOverlay;
        // Without synced state, the label still follows the method_25442 state between resume and
        // start.
        this.cycleButton.method_25355(syncedState.map(this::cycleButtonLabel)
                .orElse(class_2561.method_43471(this.method_25442()
                        ? "screen.villager_ordinance.resume_cycle"
                        : "screen.villager_ordinance.start_cycle")));
        this.rollbackButton.method_25355(this.rollbackButtonLabel());
        this.toggleInfoButton.method_25355(this.toggleInfoLabel());
        this.togglePoiButton.method_25355(this.togglePoiLabel());

        // Only actions the server lists are laid out. For the rest the flag comes out false, so
        // their old positions are never drawn or hit.
        List<PoiDebugState.PoiAction> availableActions = syncedState.map(state -> state.poiDebugState().availableActions()).orElse(List.of());
        this.positionPoiButtons(this.layout(), availableActions);
        for (Map.Entry<PoiDebugState.PoiAction, class_4185> entry : this.poiButtons.entrySet()) {
            class_4185 button = entry.getValue();
            // POI buttons appear only when the overlay and POI panel are both shown and the server
            // lists the action. Clicking also needs the management permission.
            boolean available = this.showOrdinanceOverlay && this.showPoiDebugPanel && availableActions.contains(entry.getKey());
            button.field_22764 = available;
            button.field_22763 = available && managementEnabled;
        }
    }

    /**
     * Draws label and value rows 14 pixels apart, with the value right-aligned. cycleSummaryBottom
     * repeats the same row count and spacing to find where the summary ends, so both must change
     * together.
     */
    private void renderCycleSummary(class_332 guiGraphics, PanelLayout layout, int y, CycleViewState cycleViewState) {
        this.drawLabelValue(guiGraphics, layout.panelX(), y, layout.panelWidth(), "Status", cycleViewState.status().name());
        y += 14;
        this.drawLabelValue(guiGraphics, layout.panelX(), y, layout.panelWidth(), "Rerolls", this.formatRerollOdds(cycleViewState.rerollsUsed()));
        if (this.showsDynamicRerollsPerTick(cycleViewState)) {
            y += 14;
            this.drawLabelValue(guiGraphics, layout.panelX(), y, layout.panelWidth(), "Rerolls/tick", this.formatRerollsPerTick(cycleViewState));
        }
        if (this.hasNearestMatchDetails(cycleViewState)) {
            y += 14;
            this.drawLabelValue(
                    guiGraphics,
                    layout.panelX(),
                    y,
                    layout.panelWidth(),
                    "Score",
                    this.formatScoreProgress(cycleViewState.nearestMatch().matchedScore(), cycleViewState.nearestMatch().totalScore())
            );
            y += 14;
            this.drawLabelValue(
                    guiGraphics,
                    layout.panelX(),
                    y,
                    layout.panelWidth(),
                    "Fields",
                    this.formatCountProgress(cycleViewState.nearestMatch().matchedFields(), cycleViewState.nearestMatch().totalFields())
            );
            y += 14;
            this.drawLabelValue(
                    guiGraphics,
                    layout.panelX(),
                    y,
                    layout.panelWidth(),
                    "Conditions",
                    this.formatCountProgress(cycleViewState.nearestMatch().matchedConditions(), cycleViewState.nearestMatch().totalConditions())
            );
        }
        // Elapsed is always the last row. The stop message, if any, starts 18 pixels below it and
        // wraps to the panel width minus 20.
        y += 14;
        this.drawLabelValue(guiGraphics, layout.panelX(), y, layout.panelWidth(), "Elapsed", CycleElapsedFormatter.formatTicks(cycleViewState.elapsedTicks()));
        y += 18;
        if (cycleViewState.lastStop() != null) {
            guiGraphics.method_51440(
                    field_22793,
                    class_2561.method_43470(cycleViewState.lastStop().uiMessage()),
                    layout.panelX() + 10,
                    y,
                    layout.panelWidth() - 20,
                    TEXT_PRIMARY
            );
        }
    }

    /**
     * The overlay gets first claim on the wheel. An info or POI panel under the mouse with room to
     * scroll moves by one step; any other position inside the overlay swallows the event. Only
     * outside the overlay does the wheel scroll the trade list.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Optional<SyncedVillagerState> syncedState = this.syncedState();
        if (this.showOrdinanceOverlay) {
            PanelLayout layout = this.layout();
            if (syncedState.isPresent()) {
                OverlayPanelsLayout panelsLayout = this.overlayPanelsLayout(layout, layout.panelY() + 124, syncedState.get());
                if (panelsLayout.infoPanelLayout().isPresent()) {
                    InfoPanelLayout infoLayout = panelsLayout.infoPanelLayout().get();
                    if (this.isMouseInInfoPanel(mouseX, mouseY, layout, infoLayout)) {
                        int maxInfoScrollOffset = this.maxInfoPanelScrollOffset(layout, infoLayout.height(), syncedState.get().villagerInfoState());
                        if (maxInfoScrollOffset > 0) {
                            // Wheel down, a negative amount, increases the offset so content moves
                            // up. Each step is field_2126 plus 3 pixels, for example 12 when
                            // field_2126 is 9.
                            int direction = verticalAmount < 0.0D ? field_22793.field_2126 + 3 : -(field_22793.field_2126 + 3);
                            this.villagerInfoScrollOffset = this.clampInfoPanelScrollOffset(
                                    this.villagerInfoScrollOffset + direction,
                                    layout,
                                    infoLayout.height(),
                                    syncedState.get().villagerInfoState()
                            );
                            return true;
                        }
                    }
                }
                if (panelsLayout.poiPanelLayout().isPresent()) {
                    PoiPanelLayout poiLayout = panelsLayout.poiPanelLayout().get();
                    if (this.isMouseInPoiPanel(mouseX, mouseY, layout, poiLayout)) {
                        int maxPoiScrollOffset = this.maxPoiDebugScrollOffset(layout, poiLayout.height(), syncedState.get().poiDebugState());
                        if (maxPoiScrollOffset > 0) {
                            int direction = verticalAmount < 0.0D ? field_22793.field_2126 + 3 : -(field_22793.field_2126 + 3);
                            this.poiDebugScrollOffset = this.clampPoiDebugScrollOffset(
                                    this.poiDebugScrollOffset + direction,
                                    layout,
                                    poiLayout.height(),
                                    syncedState.get().poiDebugState()
                            );
                            return true;
                        }
                    }
                }
            }

            // Consumed even when nothing scrolled, so the wheel over the panel never falls through
            // to the trade list underneath.
            if (this.isMouseInOverlayPanel(mouseX, mouseY, layout)) {
                return true;
            }
        }

        TradeViewState tradeViewState = this.displayedTradeViewState();
        // With 7 or fewer combined rows, the superclass handles the wheel, with the horizontal
        // amount passed as zero.
        if (!this.canScrollCombinedOffers(tradeViewState)) {
            return super.method_25401(mouseX, mouseY, 0.0D, verticalAmount);
        }

        int maxScroll = this.maxCombinedScrollOffset(tradeViewState);
        // Moves by whole rows: an amount of 1.0 lowers the offset by one row and -1.0 raises it.
        // The result is clamped to 0 through the combined-count maximum and applied to the buttons
        // immediately.
        this.setScrollOffset(this.clampScrollOffset(this.currentScrollOffset() - (int) verticalAmount, maxScroll));
        this.syncTradeListUi(tradeViewState);
        return true;
    }

    /**
     * While the scroll bar is held and the list is longer than 7 rows, the mouse Y position is
     * mapped onto 0 through maxScroll. Drags over the open overlay are swallowed. Anything else
     * goes to the superclass.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        TradeViewState tradeViewState = this.displayedTradeViewState();
        if (this.isDraggingScroller() && this.canScrollCombinedOffers(tradeViewState)) {
            int top = this.field_2800 + SCROLL_BAR_Y;
            int maxScroll = this.maxCombinedScrollOffset(tradeViewState);
            // For example, with maxScroll 5 and the mouse at top + 69.5, relative is 56 / 112 =
            // 0.5 and Math.round(2.5) gives offset 3. Positions above or below the track clamp to
            // 0 or 5.
            float relative = ((float) (mouseY - top - 13.5F) / 112.0F);
            this.setScrollOffset(this.clampScrollOffset(Math.round(relative * maxScroll), maxScroll));
            this.syncTradeListUi(tradeViewState);
            return true;
        }
        if (this.showOrdinanceOverlay && this.isMouseInOverlayPanel(mouseX, mouseY, this.layout())) {
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Takes over the scroll bar hit test from the superclass so it uses the combined offer count
     * instead of the superclass offer count. Then it lets VillagerTradingPlusCompat claim a left
     * click on a trade row, then the superclass, and finally swallows clicks that land on the open
     * overlay.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Cleared on every press, so a drag only continues if this press started on the bar.
        this.setDraggingScroller(false);
        if (this.canScrollCombinedOffers(this.displayedTradeViewState())
                && mouseX > this.field_2776 + SCROLL_BAR_X
                && mouseX < this.field_2776 + SCROLL_BAR_X + SCROLL_BAR_WIDTH
                && mouseY > this.field_2800 + SCROLL_BAR_Y
                && mouseY < this.field_2800 + SCROLL_BAR_Y + SCROLL_BAR_HEIGHT + 1) {
            this.setDraggingScroller(true);
        }
        // Only button 0 is checked against trade rows. Other buttons skip the compat hook
        // entirely.
        Integer clickedTradeIndex = button == 0 ? this.clickedVisibleTradeIndex(mouseX, mouseY) : null;
        if (clickedTradeIndex != null
                && VillagerTradingPlusCompat.shouldInterceptTradeTileClick()
                && VillagerTradingPlusCompat.handleTradeTileClick(this, clickedTradeIndex)) {
            this.syncTradeListUi(this.displayedTradeViewState());
            return true;
        }
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        // Returning true keeps a click on empty panel space from reaching whatever is drawn
        // underneath.
        return this.showOrdinanceOverlay && this.isMouseInOverlayPanel(mouseX, mouseY, this.layout());
    }

    /**
     * Always reports the show button. While the overlay is open, it adds the full panel rectangle
     * plus every overlay and POI button, hidden or not, and returns the list through copyOf.
     */
    @Override
    public List<JeiExclusionArea> villagerOrdinanceJeiExclusionAreas() {
        List<JeiExclusionArea> areas = new ArrayList<>();
        VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.showOverlayButton);
        if (this.showOrdinanceOverlay) {
            PanelLayout layout = this.layout();
            areas.add(new JeiExclusionArea(layout.panelX(), layout.panelY(), layout.panelWidth(), layout.panelHeight()));
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.closeOverlayButton);
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.rerollButton);
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.rollbackButton);
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.conditionsButton);
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.cycleButton);
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.detrainButton);
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.toggleInfoButton);
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.togglePoiButton);
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.pickupButton);
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.inventoryButton);
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.tradeBrowserButton);
            VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, this.settingsButton);
            this.poiButtons.values().forEach(button -> VillagerOrdinanceJeiExclusionProvider.addWidgetArea(areas, button));
        }
        return VillagerOrdinanceJeiExclusionProvider.copyOf(areas);
    }

    /**
     * Order matters: the offers are replaced first, the scroll is then clamped against the new
     * count, and finally the row button flags are set from that clamped offset.
     */
    private void syncTradeListUi(TradeViewState tradeViewState) {
        this.syncDisplayedOffers(tradeViewState);
        this.clampCombinedScrollOffset(tradeViewState);
        this.syncTradeOfferButtons(tradeViewState);
    }

    /**
     * Skips replacement when there are no synced offers, leaving the superclass offer list as it
     * is. Otherwise decideTradeRender decides whether the synced visible and locked offers replace
     * field_2797's list, and the sticky fresh flag is stored back.
     */
    private void syncDisplayedOffers(TradeViewState tradeViewState) {
        if (tradeViewState == null || tradeViewState.offers().isEmpty()) {
            return;
        }
        TradeRenderDecision renderDecision = decideTradeRender(
                tradeViewState,
                this.initialSyncedTradeViewState,
                this.receivedFreshTradeViewState,
                this.shouldRenderVisibleOffersFromSyncedState()
        );
        this.receivedFreshTradeViewState = renderDecision.receivedFreshTradeViewState();
        if (!renderDecision.useSyncedVisibleOffers()) {
            return;
        }
        // The replacement list holds the visible offers first, then the locked ones, which makes
        // locked rows continue after the real ones in combined indexing.
        this.field_2797.method_17437(this.buildDisplayedOffers(tradeViewState));
    }

    /**
     * Row buttons are reused for whatever combined index they currently show. A row is drawn if
     * its index is within the combined count, but it is only clickable when it maps to a real
     * visible offer and the list is not a projection during an active cycle.
     */
    private void syncTradeOfferButtons(TradeViewState tradeViewState) {
        class_4185[] tradeOfferButtons = this.tradeOfferButtons();
        int scrollOff = this.currentScrollOffset();
        boolean hasSyncedOffers = tradeViewState != null && !tradeViewState.offers().isEmpty();
        int visibleOfferCount = hasSyncedOffers ? tradeViewState.visibleOffers().size() : this.field_2797.method_17438().size();
        int combinedOfferCount = this.combinedOfferCount(tradeViewState);
        // During an active cycle where synced offers are being shown, every row is made
        // unclickable, since those offers are previews.
        boolean projectedActiveCycleTradeView = this.syncedState()
                .map(SyncedVillagerState::cycleViewState)
                .map(CycleViewState::active)
                .orElse(false)
                && this.shouldRenderVisibleOffersFromSyncedState();

        // For example, scroll 2 with 4 visible and 6 combined offers: buttons 0 and 1 map to 2 and
        // 3 and are clickable, buttons 2 and 3 map to locked rows 4 and 5 and are drawn but inert,
        // and buttons 4 to 6 are hidden.
        for (int index = 0; index < tradeOfferButtons.length; index++) {
            class_339 button = tradeOfferButtons[index];
            int combinedIndex = scrollOff + index;
            boolean rowExists = combinedIndex < combinedOfferCount;
            boolean realOfferRow = combinedIndex < visibleOfferCount;
            button.field_22764 = rowExists;
            button.field_22763 = realOfferRow && !projectedActiveCycleTradeView;
        }
    }

    /**
     * Converts the snapshots to the superclass offer type, keeping visible offers ahead of locked
     * ones. syncTradeOfferButtons relies on that order.
     */
    private class_1916 buildDisplayedOffers(TradeViewState tradeViewState) {
        class_1916 displayedOffers = new class_1916();
        for (OfferSnapshot visibleOffer : tradeViewState.visibleOffers()) {
            displayedOffers.add(this.createPreviewOffer(visibleOffer));
        }
        for (OfferSnapshot lockedOffer : tradeViewState.lockedOffers()) {
            displayedOffers.add(this.createPreviewOffer(lockedOffer));
        }
        return displayedOffers;
    }

    /**
     * Builds an offer whose first cost carries the base price and records the difference to the
     * synced cost through method_19273. For example, a synced cost of 10 with basePrice 14 builds
     * a base count of 14 and passes -4. An empty first buy item skips both steps.
     */
    private class_1914 createPreviewOffer(OfferSnapshot offer) {
        // The first buy item is converted twice. baseCostA gets its count overwritten, while costA
        // keeps the synced count for the subtraction.
        class_1799 baseCostA = ClientItemStackSnapshots.toClientItemStack(offer.firstBuyItem());
        class_1799 costA = ClientItemStackSnapshots.toClientItemStack(offer.firstBuyItem());
        class_1799 costB = ClientItemStackSnapshots.toClientItemStack(offer.secondBuyItem());
        class_1799 result = ClientItemStackSnapshots.toClientItemStack(offer.sellItem());
        if (!baseCostA.method_7960()) {
            // Clamped to at least 1 so a zero or negative base price still yields a positive
            // count.
            baseCostA.method_7939(Math.max(1, offer.basePrice()));
        }
        class_1914 previewOffer = Minecraft12111ClientCompat.createPreviewMerchantOffer(baseCostA, costB, result, offer.merchantXp());
        if (!costA.method_7960() && !baseCostA.method_7960()) {
            previewOffer.method_19273(costA.method_7947() - baseCostA.method_7947());
        }
        // Locked and out-of-stock snapshots both go through method_8254, so they share one
        // treatment in the list.
        if (offer.isLocked() || offer.outOfStock()) {
            previewOffer.method_8254();
        }
        return previewOffer;
    }

    /**
     * While a cycle runs, synced offers are shown only if rollback is enabled or the server
     * deferred trade view sync. When stopped, they are shown only if the last stop matched a
     * visible or locked offer. Without synced state the answer is false.
     */
    private boolean shouldRenderVisibleOffersFromSyncedState() {
        return this.syncedState()
                .map(SyncedVillagerState::cycleViewState)
                .map(cycleViewState -> cycleViewState.active()
                        ? cycleViewState.nearestMatch().rollbackEnabled() || cycleViewState.tradeViewSyncDeferred()
                        : this.isFullProfileMatchStop(cycleViewState.lastStop()))
                .orElse(false);
    }

    /**
     * Static and free of screen state. With the same non-empty state instance as the initial
     * snapshot and no prior fresh flag, it returns (false, false). A different instance, or no
     * initial snapshot, returns (true, true), and from then on the caller passes true back in.
     */
    static TradeRenderDecision decideTradeRender(
            TradeViewState tradeViewState,
            TradeViewState initialSyncedTradeViewState,
            boolean receivedFreshTradeViewState,
            boolean shouldRenderVisibleOffersFromSyncedState
    ) {
        Objects.requireNonNull(tradeViewState, "tradeViewState");
        boolean freshTradeViewState = receivedFreshTradeViewState;
        // Empty offer lists never count as fresh. The comparison is by reference, so an equal but
        // newly synced object still counts as new.
        if (!freshTradeViewState && !tradeViewState.offers().isEmpty()) {
            freshTradeViewState = initialSyncedTradeViewState == null || tradeViewState != initialSyncedTradeViewState;
        }
        // Even before anything fresh arrives, the cycle-state rule can force synced offers to be
        // shown, for example during an active cycle with rollback enabled.
        boolean useSyncedVisibleOffers = shouldRenderVisibleOffersFromSyncedState || freshTradeViewState;
        return new TradeRenderDecision(useSyncedVisibleOffers, freshTradeViewState);
    }

    /**
     * Only the two matched-offer stop reasons count. A null stop or any other reason yields false.
     */
    private boolean isFullProfileMatchStop(CycleViewState.CycleStopState stopState) {
        return stopState != null
                && (stopState.reason() == CycleViewState.CycleStopReason.MATCHED_VISIBLE_OFFER
                || stopState.reason() == CycleViewState.CycleStopReason.MATCHED_LOCKED_OFFER);
    }

    /**
     * Writes the reflected field only when the value actually changes, and returns the clamped
     * offset.
     */
    private int clampCombinedScrollOffset(TradeViewState tradeViewState) {
        int currentScrollOff = this.currentScrollOffset();
        int clamped = this.clampScrollOffset(currentScrollOff, this.maxCombinedScrollOffset(tradeViewState));
        if (clamped != currentScrollOff) {
            this.setScrollOffset(clamped);
        }
        return clamped;
    }

    /**
     * Never negative: with 5 offers the maximum is 0, not -2.
     */
    private int maxCombinedScrollOffset(TradeViewState tradeViewState) {
        return Math.max(0, this.combinedOfferCount(tradeViewState) - OFFER_ROW_COUNT);
    }

    private boolean canScrollCombinedOffers(TradeViewState tradeViewState) {
        return this.combinedOfferCount(tradeViewState) > OFFER_ROW_COUNT;
    }

    /**
     * Falls back to the superclass offer list size when there are no synced offers, so scrolling
     * still works for an unsynced villager.
     */
    private int combinedOfferCount(TradeViewState tradeViewState) {
        if (tradeViewState == null || tradeViewState.offers().isEmpty()) {
            return this.field_2797.method_17438().size();
        }
        return tradeViewState.offers().size();
    }

    private int clampScrollOffset(int scrollOffset, int maxScroll) {
        return Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    /**
     * The reflected field accessors wrap IllegalAccessException in IllegalStateException, so a
     * field that cannot be accessed fails loudly at first use rather than being ignored.
     */
    private int currentScrollOffset() {
        try {
            return SCROLL_OFF_FIELD.getInt(this);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to read merchant scroll offset", exception);
        }
    }

    private void setScrollOffset(int scrollOffset) {
        try {
            SCROLL_OFF_FIELD.setInt(this, scrollOffset);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to update merchant scroll offset", exception);
        }
    }

    private boolean isDraggingScroller() {
        try {
            return DRAGGING_FIELD.getBoolean(this);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to read merchant drag state", exception);
        }
    }

    private void setDraggingScroller(boolean dragging) {
        try {
            DRAGGING_FIELD.setBoolean(this, dragging);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to update merchant drag state", exception);
        }
    }

    /**
     * Returns the superclass's own array, not a copy of it, so flag changes here affect the
     * buttons it draws.
     */
    private class_4185[] tradeOfferButtons() {
        try {
            return (class_4185[]) TRADE_BUTTONS_FIELD.get(this);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to access merchant trade buttons", exception);
        }
    }

    /**
     * Returns the combined offer index of a clickable row under the mouse, or null. A press left
     * of or above the list origin is rejected without scanning. Only buttons with both flags set
     * count, so locked or inert rows never map to an index.
     */
    private Integer clickedVisibleTradeIndex(double mouseX, double mouseY) {
        if (mouseX < this.field_2776 + OFFER_LIST_X || mouseY < this.field_2800 + OFFER_LIST_Y) {
            return null;
        }
        class_4185[] tradeOfferButtons = this.tradeOfferButtons();
        int scrollOff = this.currentScrollOffset();
        for (int index = 0; index < tradeOfferButtons.length; index++) {
            class_4185 tradeOfferButton = tradeOfferButtons[index];
            if (tradeOfferButton.field_22764
                    && tradeOfferButton.field_22763
                    && tradeOfferButton.method_25405(mouseX, mouseY)) {
                return scrollOff + index;
            }
        }
        return null;
    }

    /**
     * Draws the POI text block inside its inset box, clipped to the box minus 8 pixels at the
     * sides and 2 at the top and bottom. The line sequence must match poiPanelContentHeight, or
     * the scroll range and the drawn text drift apart.
     */
    private void renderPoiPanel(class_332 guiGraphics, PanelLayout layout, int y, int height, PoiDebugState poiDebugState, int scrollOffset) {
        guiGraphics.method_51452();
        RenderSystem.disableDepthTest();
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(0.0F, 0.0F, 400.0F);

        int textX = layout.panelX() + 12;
        int textWidth = layout.panelWidth() - 28;
        int clipLeft = layout.panelX() + 8;
        int clipTop = y + 2;
        int clipRight = layout.panelX() + layout.panelWidth() - 8;
        int clipBottom = y + height - 2;
        // Content starts 6 pixels into the box and is shifted up by the pixel scroll offset. The
        // clip rectangle hides what moves outside.
        int currentY = y + 6 - scrollOffset;

        guiGraphics.method_44379(clipLeft, clipTop, clipRight, clipBottom);
        guiGraphics.method_51439(field_22793, class_2561.method_43470("POI Debug"), textX, currentY, TEXT_ACCENT, false);
        currentY += 14;
        // Each line wraps to textWidth, and drawPoiDebugLine returns the next Y position, which is
        // the wrapped height plus 3.
        currentY = this.drawPoiDebugLine(guiGraphics, textX, currentY, textWidth, "Job Site", poiDebugState.hasValidJobSite() ? "Valid" : "Missing", TEXT_PRIMARY);
        currentY = this.drawPoiDebugLine(guiGraphics, textX, currentY, textWidth, "Profession Match", poiDebugState.workstationMatchesProfession() ? "Yes" : "No", TEXT_PRIMARY);
        currentY = this.drawPoiDebugLine(guiGraphics, textX, currentY, textWidth, "Owner", poiDebugState.workstationOwnerDescription(), TEXT_MUTED);
        currentY = this.drawPoiDebugLine(guiGraphics, textX, currentY, textWidth, "Bed", poiDebugState.linkedBedDescription(), TEXT_MUTED);
        currentY = this.drawPoiDebugLine(guiGraphics, textX, currentY, textWidth, "Restock", poiDebugState.restockFailureReason(), TEXT_MUTED);
        this.drawPoiDebugLine(guiGraphics, textX, currentY, textWidth, "State", poiDebugState.professionDebugText(), TEXT_MUTED);
        guiGraphics.method_44380();

        guiGraphics.method_51448().method_22909();
        guiGraphics.method_51452();
        RenderSystem.enableDepthTest();
    }

    /**
     * Wraps each line to its own width: textWidth minus the line's indent, but never below 24. It
     * advances by the wrapped height plus the line's own spacing, the same arithmetic
     * infoPanelContentHeight uses for the scroll range.
     */
    private void renderInfoPanel(class_332 guiGraphics, PanelLayout layout, int y, int height, VillagerInfoState villagerInfoState, int scrollOffset) {
        guiGraphics.method_51452();
        RenderSystem.disableDepthTest();
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(0.0F, 0.0F, 400.0F);

        int textX = layout.panelX() + 12;
        int textWidth = layout.panelWidth() - 28;
        int clipLeft = layout.panelX() + 8;
        int clipTop = y + 2;
        int clipRight = layout.panelX() + layout.panelWidth() - 8;
        int clipBottom = y + height - 2;
        int currentY = y + 6 - scrollOffset;

        guiGraphics.method_44379(clipLeft, clipTop, clipRight, clipBottom);
        for (InfoPanelLine line : this.infoPanelLines(villagerInfoState)) {
            int lineX = textX + line.indentPixels();
            int lineWidth = Math.max(24, textWidth - line.indentPixels());
            guiGraphics.method_51440(field_22793, line.text(), lineX, currentY, lineWidth, line.color());
            currentY += field_22793.method_44378(line.text(), lineWidth) + line.spacingAfter();
        }
        guiGraphics.method_44380();

        guiGraphics.method_51448().method_22909();
        guiGraphics.method_51452();
        RenderSystem.enableDepthTest();
    }

    /**
     * Fills the main panel and the visible inset boxes at layer 325, below the widgets at 360 and
     * the text at 350 and 400.
     */
    private void renderOverlayBackgrounds(class_332 guiGraphics, PanelLayout layout, Optional<OverlayPanelsLayout> overlayPanelsLayout) {
        guiGraphics.method_51452();
        RenderSystem.disableDepthTest();
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(0.0F, 0.0F, 325.0F);

        this.drawPanelBackground(guiGraphics, layout.panelX(), layout.panelY(), layout.panelWidth(), layout.panelHeight());
        overlayPanelsLayout.ifPresent(panelsLayout -> {
            panelsLayout.infoPanelLayout().ifPresent(infoLayout -> this.drawInsetPanelBackground(guiGraphics, layout, infoLayout.y(), infoLayout.height()));
            panelsLayout.poiPanelLayout().ifPresent(poiLayout -> this.drawInsetPanelBackground(guiGraphics, layout, poiLayout.y(), poiLayout.height()));
        });

        guiGraphics.method_51448().method_22909();
        guiGraphics.method_51452();
        RenderSystem.enableDepthTest();
    }

    /**
     * Overlay buttons are drawn again here at layer 360 so they appear above the panel background
     * at 325. Hidden buttons are skipped by renderOverlayWidget.
     */
    private void renderOverlayWidgets(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderOverlayWidget(guiGraphics, this.rerollButton, mouseX, mouseY, partialTick);
        this.renderOverlayWidget(guiGraphics, this.rollbackButton, mouseX, mouseY, partialTick);
        this.renderOverlayWidget(guiGraphics, this.conditionsButton, mouseX, mouseY, partialTick);
        this.renderOverlayWidget(guiGraphics, this.cycleButton, mouseX, mouseY, partialTick);
        this.renderOverlayWidget(guiGraphics, this.detrainButton, mouseX, mouseY, partialTick);
        this.renderOverlayWidget(guiGraphics, this.toggleInfoButton, mouseX, mouseY, partialTick);
        this.renderOverlayWidget(guiGraphics, this.togglePoiButton, mouseX, mouseY, partialTick);
        this.renderOverlayWidget(guiGraphics, this.pickupButton, mouseX, mouseY, partialTick);
        this.renderOverlayWidget(guiGraphics, this.inventoryButton, mouseX, mouseY, partialTick);
        this.renderOverlayWidget(guiGraphics, this.tradeBrowserButton, mouseX, mouseY, partialTick);
        this.renderOverlayWidget(guiGraphics, this.settingsButton, mouseX, mouseY, partialTick);
        this.renderOverlayWidget(guiGraphics, this.closeOverlayButton, mouseX, mouseY, partialTick);

        for (class_4185 button : this.poiButtons.values()) {
            this.renderOverlayWidget(guiGraphics, button, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Null and hidden buttons are skipped. Each drawn button gets its own pose push and depth-test
     * toggle, so no state leaks between buttons.
     */
    private void renderOverlayWidget(class_332 guiGraphics, class_4185 button, int mouseX, int mouseY, float partialTick) {
        if (button == null || !button.field_22764) {
            return;
        }
        guiGraphics.method_51452();
        RenderSystem.disableDepthTest();
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(0.0F, 0.0F, 360.0F);
        button.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_51448().method_22909();
        guiGraphics.method_51452();
        RenderSystem.enableDepthTest();
    }

    /**
     * Shows an action's tooltip only after the mouse has stayed on the same POI button for 2.5
     * seconds. Hidden overlay, disabled tooltips, no hovered button or a switch to another button
     * all restart the timer.
     */
    private void renderPoiActionTooltip(class_332 guiGraphics, int mouseX, int mouseY) {
        if (!this.showOrdinanceOverlay || clientConfig().localUiBehavior().disablePoiActionTooltips()) {
            this.resetPoiTooltipHover();
            return;
        }

        PoiDebugState.PoiAction hoveredAction = this.hoveredPoiAction(mouseX, mouseY);
        if (hoveredAction == null) {
            this.resetPoiTooltipHover();
            return;
        }

        long now = System.nanoTime();
        // The first frame over a new button only records the start time. A tooltip can first
        // appear on a later frame.
        if (hoveredAction != this.hoveredPoiTooltipAction) {
            this.hoveredPoiTooltipAction = hoveredAction;
            this.poiTooltipHoverStartedNanos = now;
            return;
        }
        // For example, a hover that started 1.2 seconds ago returns here, and at 2.5 seconds or
        // more the title and body lines are drawn at the mouse.
        if (now - this.poiTooltipHoverStartedNanos < POI_TOOLTIP_HOVER_DELAY_NANOS) {
            return;
        }

        guiGraphics.method_51434(
                field_22793,
                List.of(this.actionTooltipTitle(hoveredAction), this.actionTooltipBody(hoveredAction)),
                mouseX,
                mouseY
        );
    }

    /**
     * Returns the first visible POI button under the mouse, in enum order, or null.
     */
    private PoiDebugState.PoiAction hoveredPoiAction(int mouseX, int mouseY) {
        for (Map.Entry<PoiDebugState.PoiAction, class_4185> entry : this.poiButtons.entrySet()) {
            class_4185 button = entry.getValue();
            if (button == null || !button.field_22764 || !button.method_25405(mouseX, mouseY)) {
                continue;
            }
            return entry.getKey();
        }
        return null;
    }

    private void resetPoiTooltipHover() {
        this.hoveredPoiTooltipAction = null;
        this.poiTooltipHoverStartedNanos = 0L;
    }

    /**
     * Builds the info panel as a flat list of lines, each with its own color, spacing below and
     * indent. Within a section lines use 2 pixels of spacing, and the last line of each section
     * gets 5 to separate it from the next heading. Both the renderer and the height measurement
     * call this, so they always see the same lines.
     */
    private List<InfoPanelLine> infoPanelLines(VillagerInfoState villagerInfoState) {
        List<InfoPanelLine> lines = new ArrayList<>();
        lines.add(this.infoLine("Villager Info", TEXT_ACCENT, 5));
        lines.add(this.infoLine("Breeding", TEXT_ACCENT, 2));
        lines.add(this.infoLine("Ready: " + this.yesNo(villagerInfoState.willingToBreed()), TEXT_PRIMARY, 2));
        lines.add(this.infoLine("Cooldown: " + villagerInfoState.breedingCooldownSeconds() + "s remaining", TEXT_PRIMARY, 2));
        if (villagerInfoState.babyGrowthSeconds() > 0L) {
            lines.add(this.infoLine("Grow Up: " + villagerInfoState.babyGrowthSeconds() + "s remaining", TEXT_PRIMARY, 2));
        }
        lines.add(this.infoLine("Missing Checks", TEXT_MUTED, 2));
        if (villagerInfoState.missingBreedingRequirements().isEmpty()) {
            lines.add(this.indentedInfoLine("- None", TEXT_MUTED, 5, 10));
        } else {
            for (String requirement : villagerInfoState.missingBreedingRequirements()) {
                lines.add(this.indentedInfoLine("- " + requirement, TEXT_MUTED, 2, 10));
            }
            // Lines are records and cannot be changed in place, so the section end is marked by
            // replacing the last list entry after the loop.
            this.bumpLastLineSpacing(lines, 5);
        }

        lines.add(this.infoLine("Work", TEXT_ACCENT, 2));
        lines.add(this.infoLine("Can Work Now: " + this.yesNo(villagerInfoState.canWorkAtWorkstation()), TEXT_PRIMARY, 2));
        lines.add(this.indentedInfoLine(villagerInfoState.workstationStatus(), TEXT_MUTED, 5, 10));

        lines.add(this.infoLine("Restock", TEXT_ACCENT, 2));
        lines.add(this.infoLine("Timer: " + villagerInfoState.restockTimerSeconds() + "s remaining", TEXT_PRIMARY, 2));
        lines.add(this.indentedInfoLine(villagerInfoState.restockStatus(), TEXT_MUTED, 5, 10));
        lines.add(this.infoLine("Player Reputation", TEXT_ACCENT, 2));
        lines.add(this.infoLine("Total Reputation: " + villagerInfoState.playerReputation(), TEXT_PRIMARY, 2));
        if (villagerInfoState.playerGossipLines().isEmpty()) {
            lines.add(this.indentedInfoLine("- No player-specific gossips.", TEXT_MUTED, 5, 10));
        } else {
            for (String gossipLine : villagerInfoState.playerGossipLines()) {
                lines.add(this.indentedInfoLine("- " + gossipLine, TEXT_MUTED, 2, 10));
            }
            this.bumpLastLineSpacing(lines, 5);
        }

        lines.add(this.infoLine("Iron Golems", TEXT_ACCENT, 2));
        if (villagerInfoState.ironGolemInfoLines().isEmpty()) {
            lines.add(this.indentedInfoLine("No synced iron golem data.", TEXT_MUTED, 5, 10));
        } else {
            for (String line : villagerInfoState.ironGolemInfoLines()) {
                lines.add(this.indentedInfoLine(line, TEXT_MUTED, 2, 10));
            }
            this.bumpLastLineSpacing(lines, 5);
        }

        lines.add(this.infoLine("Trade Pricing", TEXT_ACCENT, 2));
        if (villagerInfoState.pricingBreakdownLines().isEmpty()) {
            lines.add(this.indentedInfoLine("No synced pricing data.", TEXT_MUTED, 2, 10));
        } else {
            boolean firstOffer = true;
            for (String pricingLine : villagerInfoState.pricingBreakdownLines()) {
                // Lines starting with "Offer " are headings. Every heading after the first gets 6
                // pixels of space above it, taken from the previous line, and all other lines are
                // stripped of leading spaces and indented 12 pixels.
                if (pricingLine.startsWith("Offer ")) {
                    if (!firstOffer) {
                        this.bumpLastLineSpacing(lines, 6);
                    }
                    lines.add(this.infoLine(pricingLine, TEXT_PRIMARY, 2));
                    firstOffer = false;
                    continue;
                }

                lines.add(this.indentedInfoLine(pricingLine.stripLeading(), TEXT_MUTED, 2, 12));
            }
            this.bumpLastLineSpacing(lines, 4);
        }

        // Returned unmodifiable, so callers only read the list.
        return List.copyOf(lines);
    }

    /**
     * Replaces the last line with a copy that has new spacing. Does nothing on an empty list.
     */
    private void bumpLastLineSpacing(List<InfoPanelLine> lines, int spacingAfter) {
        if (lines.isEmpty()) {
            return;
        }
        InfoPanelLine lastLine = lines.get(lines.size() - 1);
        lines.set(
                lines.size() - 1,
                new InfoPanelLine(lastLine.text(), lastLine.color(), spacingAfter, lastLine.indentPixels())
        );
    }

    private InfoPanelLine infoLine(String text, int color, int spacingAfter) {
        return new InfoPanelLine(class_2561.method_43470(text), color, spacingAfter, 0);
    }

    private InfoPanelLine indentedInfoLine(String text, int color, int spacingAfter, int indentPixels) {
        return new InfoPanelLine(class_2561.method_43470(text), color, spacingAfter, indentPixels);
    }

    /**
     * Uses the same width rule and spacing as renderInfoPanel, so the scroll range matches what is
     * drawn.
     */
    private int infoPanelContentHeight(int textWidth, VillagerInfoState villagerInfoState) {
        int height = 0;
        for (InfoPanelLine line : this.infoPanelLines(villagerInfoState)) {
            int lineWidth = Math.max(24, textWidth - line.indentPixels());
            height += field_22793.method_44378(line.text(), lineWidth) + line.spacingAfter();
        }
        return height;
    }

    /**
     * Visible height is the panel height minus 8, never below 1. For example, content of 400 in a
     * 192-pixel panel gives a maximum offset of 400 - 184 = 216, and content that fits gives 0.
     */
    private int maxInfoPanelScrollOffset(PanelLayout layout, int panelHeight, VillagerInfoState villagerInfoState) {
        int textWidth = layout.panelWidth() - 28;
        int visibleHeight = Math.max(1, panelHeight - 8);
        return Math.max(0, this.infoPanelContentHeight(textWidth, villagerInfoState) - visibleHeight);
    }

    private int clampInfoPanelScrollOffset(int value, PanelLayout layout, int panelHeight, VillagerInfoState villagerInfoState) {
        return Math.max(0, Math.min(this.maxInfoPanelScrollOffset(layout, panelHeight, villagerInfoState), value));
    }

    /**
     * Advances by the wrapped height plus 3, the same step lineHeight uses when measuring.
     */
    private int drawPoiDebugLine(class_332 guiGraphics, int x, int y, int width, String label, String value, int color) {
        class_2561 line = class_2561.method_43470(label + ": " + value);
        guiGraphics.method_51440(field_22793, line, x, y, width, color);
        return y + field_22793.method_44378(line, width) + 3;
    }

    /**
     * Places only the listed actions on a grid sized for their count, starting at panelX + 10. For
     * example, 4 actions at width 244 give 2 columns 110 wide at x offsets 0 and 114, and 3
     * actions give one row of 72-wide buttons. Unlisted buttons keep their old positions.
     */
    private void positionPoiButtons(PanelLayout layout, List<PoiDebugState.PoiAction> availableActions) {
        int poiButtonY = this.poiButtonTop(layout, availableActions.size());
        int columns = this.poiButtonColumns(availableActions.size());
        int buttonWidth = this.poiButtonWidth(layout, availableActions.size());
        int buttonX = layout.panelX() + 10;
        int poiIndex = 0;
        for (PoiDebugState.PoiAction action : availableActions) {
            class_4185 button = this.poiButtons.get(action);
            // An action without a button is skipped and does not take a grid cell.
            if (button == null) {
                continue;
            }
            int column = poiIndex % columns;
            int row = poiIndex / columns;
            int x = buttonX + column * (buttonWidth + POI_BUTTON_COLUMN_SPACING);
            int y = poiButtonY + row * POI_BUTTON_ROW_SPACING;
            button.method_48229(x, y);
            button.method_25358(buttonWidth);
            poiIndex++;
        }
    }

    private void drawPanelBackground(class_332 guiGraphics, int x, int y, int width, int height) {
        guiGraphics.method_25294(x, y, x + width, y + height, PANEL_BACKGROUND);
        guiGraphics.method_49601(x, y, width, height, PANEL_BORDER);
    }

    /**
     * Inset boxes sit 6 pixels inside the panel on both sides, the same margin the mouse tests use
     * for the info and POI panels.
     */
    private void drawInsetPanelBackground(class_332 guiGraphics, PanelLayout layout, int y, int height) {
        guiGraphics.method_25294(layout.panelX() + 6, y, layout.panelX() + layout.panelWidth() - 6, y + height, 0xB0151B20);
        guiGraphics.method_49601(layout.panelX() + 6, y, layout.panelWidth() - 12, height, PANEL_BORDER);
    }

    private void drawPanelTitle(class_332 guiGraphics, PanelLayout layout, class_2561 title) {
        int titleX = layout.panelX() + 10;
        int titleWidth = this.overlayHeaderTextWidth(layout, titleX);
        guiGraphics.method_51439(
                field_22793,
                class_2561.method_43470(this.trimOverlayHeaderText(title.getString(), titleWidth)),
                titleX,
                layout.panelY() + 8,
                TEXT_PRIMARY,
                false
        );
    }

    /**
     * The header text ends 8 pixels left of the leftmost header button that exists, falling back
     * toward the panel edge. It is never narrower than 40 pixels.
     */
    private int overlayHeaderTextWidth(PanelLayout layout, int headerX) {
        int rightLimit;
        if (this.tradeBrowserButton != null) {
            rightLimit = this.tradeBrowserButton.method_46426() - 8;
        } else if (this.settingsButton != null) {
            rightLimit = this.settingsButton.method_46426() - 8;
        } else if (this.closeOverlayButton != null) {
            rightLimit = this.closeOverlayButton.method_46426() - 8;
        } else {
            rightLimit = layout.panelX() + layout.panelWidth() - 10;
        }
        return Math.max(40, rightLimit - headerX);
    }

    /**
     * Returns text unchanged if it fits. Otherwise it keeps as many leading characters as fit in
     * maxWidth minus the ellipsis width and appends "...". If even the ellipsis does not fit, the
     * result is just "...".
     */
    private String trimOverlayHeaderText(String text, int maxWidth) {
        if (field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int allowedWidth = Math.max(0, maxWidth - field_22793.method_1727(ellipsis));
        StringBuilder builder = new StringBuilder();
        for (char character : text.toCharArray()) {
            if (field_22793.method_1727(builder.toString() + character) > allowedWidth) {
                break;
            }
            builder.append(character);
        }
        return builder + ellipsis;
    }

    /**
     * The label is left-aligned 10 pixels inside the panel, and the value is right-aligned 10
     * pixels from the other edge using its measured width.
     */
    private void drawLabelValue(class_332 guiGraphics, int x, int y, int width, String label, String value) {
        guiGraphics.method_51439(field_22793, class_2561.method_43470(label), x + 10, y, TEXT_MUTED, false);
        guiGraphics.method_51439(
                field_22793,
                class_2561.method_43470(value),
                x + width - 10 - field_22793.method_1727(value),
                y,
                TEXT_PRIMARY,
                false
        );
    }

    private String yesNo(boolean value) {
        return value ? "Yes" : "No";
    }

    /**
     * Sent both at init and on every 20th tick: view preferences first, then the current condition
     * tree, so the server evaluates state against the conditions shown here.
     */
    private void requestCurrentState() {
        this.pushViewPreferences();
        this.packetSender.send(new C2SUpdateConditionTreePayload(this.villagerTarget, this.conditionEditorModel.toPayload()));
        this.requestedInitialSync = true;
    }

    /**
     * The info and POI flags are sent as false whenever the overlay is hidden, so the server only
     * sees them enabled while the panel is actually open.
     */
    private void pushViewPreferences() {
        this.packetSender.send(new C2SUpdateViewPreferencesPayload(
                this.villagerTarget,
                this.showOrdinanceOverlay,
                this.showOrdinanceOverlay && this.showVillagerInfoPanel,
                this.showOrdinanceOverlay && this.showPoiDebugPanel,
                false
        ));
    }

    /**
     * Sends all flags as false. It is used on removal and before every child screen hand-off.
     */
    private void pushHiddenViewPreferences() {
        this.packetSender.send(new C2SUpdateViewPreferencesPayload(
                this.villagerTarget,
                false,
                false,
                false,
                false
        ));
    }

    private void requestManualReroll() {
        this.packetSender.send(new C2SRequestManualRerollPayload(this.villagerTarget));
    }

    private void requestPickupVillager() {
        this.packetSender.send(new C2SRequestPickupVillagerPayload(this.villagerTarget));
    }

    /**
     * Sends the condition tree together with the request, so the rollback is evaluated against the
     * local conditions rather than what the server last received.
     */
    private void requestNearestMatchRollback(boolean clearRequested) {
        this.packetSender.send(new C2SRequestNearestMatchRollbackPayload(
                this.villagerTarget,
                this.conditionEditorModel.toPayload(),
                clearRequested
        ));
    }

    /**
     * Without synced state it sends at most one state request and does nothing else. With a
     * running cycle it sends stop; otherwise it sends start with the current conditions, the fixed
     * settings and the method_25442 state.
     */
    private void toggleCycle() {
        Optional<SyncedVillagerState> syncedState = this.syncedState();
        if (syncedState.isEmpty()) {
            if (!this.requestedInitialSync) {
                this.requestCurrentState();
            }
            return;
        }
        if (syncedState.get().cycleViewState().active()) {
            this.packetSender.send(new C2SStopAutoCyclePayload(this.villagerTarget));
            return;
        }

        this.packetSender.send(new C2SStartAutoCyclePayload(
                this.villagerTarget,
                this.conditionEditorModel.toPayload(),
                SERVER_MANAGED_CYCLE_SETTINGS,
                this.method_25442()
        ));
    }

    /**
     * Hides the panels on the server and suppresses the auto-stop before switching screens. The
     * confirmation callback switches back to this screen first and only then sends the detrain
     * request, and only if the user confirmed.
     */
    private void openDetrainConfirmation() {
        this.pushHiddenViewPreferences();
        this.suppressStopOnRemoved = true;
        this.field_22787.method_1507(new class_410(
                confirmed -> {
                    this.field_22787.method_1507(this);
                    if (confirmed) {
                        this.requestDetrain();
                    }
                },
                class_2561.method_43471("screen.villager_ordinance.detrain_confirm_title"),
                class_2561.method_43471("screen.villager_ordinance.detrain_confirm_message"),
                class_2561.method_43471("screen.villager_ordinance.detrain_confirm_yes"),
                class_2561.method_43471("screen.villager_ordinance.detrain_confirm_no")
        ));
    }

    private void requestDetrain() {
        this.packetSender.send(new C2SRequestDetrainPayload(this.villagerTarget));
    }

    private void requestPoiAction(PoiDebugState.PoiAction action) {
        this.packetSender.send(new C2SRequestPoiActionPayload(this.villagerTarget, action));
    }

    /**
     * Looked up on every call, never cached, so each caller sees the latest sync for this villager
     * UUID.
     */
    private Optional<SyncedVillagerState> syncedState() {
        return VillagerOrdinanceClientSyncState.stateFor(this.villagerTarget.villagerUuid());
    }

    /**
     * Never null: without synced state it returns a placeholder with no offers and the superclass
     * offer count. Because its offers are empty, the sync steps fall back to the superclass list.
     */
    private TradeViewState currentTradeViewState() {
        return this.syncedState()
                .map(SyncedVillagerState::tradeViewState)
                .orElseGet(() -> new TradeViewState(this.villagerTarget, List.of(), this.field_2797.method_17438().size(), false, false));
    }

    private TradeViewState displayedTradeViewState() {
        return this.currentTradeViewState();
    }

    /**
     * The editor receives copies of the model and profiles plus the current trade view. Changes
     * come back only through applyConditionEditorModel, which stores them and saves the profiles.
     */
    private void openConditionEditor() {
        this.pushHiddenViewPreferences();
        this.suppressStopOnRemoved = true;
        this.field_22787.method_1507(new ConditionEditorScreen(
                this,
                this.conditionEditorModel.copy(),
                this.conditionProfiles.copy(),
                this.displayedTradeViewState(),
                this.defaultCloneProfileName(),
                this::applyConditionEditorModel
        ));
    }

    private void openConfigScreen() {
        this.pushHiddenViewPreferences();
        this.suppressStopOnRemoved = true;
        this.field_22787.method_1507(new VillagerOrdinanceConfigScreen(this));
    }

    private void openTradeBrowser() {
        this.pushHiddenViewPreferences();
        this.suppressStopOnRemoved = true;
        this.field_22787.method_1507(new VillageTradeBrowserScreen(this.packetSender, this));
    }

    private void openInventoryViewer() {
        this.pushHiddenViewPreferences();
        this.suppressStopOnRemoved = true;
        this.field_22787.method_1507(new VillagerInventoryViewerScreen(this, this.villagerTarget, this.packetSender, this.conditionEditorModel.toPayload()));
    }

    /**
     * Package-visible hook that re-sends preferences and conditions right away instead of waiting
     * up to 20 ticks.
     */
    void resumeAfterInventoryViewer() {
        this.requestCurrentState();
    }

    /**
     * Stores copies of what the editor passes in, then persists the profile collection straight
     * away.
     */
    private void applyConditionEditorModel(ConditionEditorModel conditionEditorModel, ConditionProfileCollection conditionProfiles) {
        this.conditionEditorModel = conditionEditorModel.copy();
        this.conditionProfiles = conditionProfiles.copy();
        ConditionEditorPersistence.saveProfiles(this.conditionProfiles);
    }

    /**
     * Uses the trimmed screen title, or "Villager" when the title is null or blank.
     */
    private String defaultCloneProfileName() {
        String titleText = this.field_22785 == null ? "" : this.field_22785.getString().trim();
        return titleText.isBlank() ? "Villager" : titleText;
    }

    private void rememberPanelVisibility() {
        ConditionEditorPersistence.savePanelVisibility(this.showVillagerInfoPanel, this.showPoiDebugPanel);
    }

    /**
     * Stop while a cycle runs; otherwise resume or start, depending on the method_25442 state,
     * matching the flag toggleCycle sends.
     */
    private class_2561 cycleButtonLabel(SyncedVillagerState state) {
        return state.cycleViewState().active()
                ? class_2561.method_43471("screen.villager_ordinance.stop_cycle")
                : class_2561.method_43471(this.method_25442()
                ? "screen.villager_ordinance.resume_cycle"
                : "screen.villager_ordinance.start_cycle");
    }

    private class_2561 toggleInfoLabel() {
        return this.showVillagerInfoPanel
                ? class_2561.method_43471("screen.villager_ordinance.hide_info")
                : class_2561.method_43471("screen.villager_ordinance.show_info");
    }

    private class_2561 togglePoiLabel() {
        return this.showPoiDebugPanel
                ? class_2561.method_43471("screen.villager_ordinance.hide_poi")
                : class_2561.method_43471("screen.villager_ordinance.show_poi");
    }

    /**
     * Short labels fit the narrow grid buttons. The tooltip title and body give the long form
     * after the hover delay.
     */
    private class_2561 actionLabel(PoiDebugState.PoiAction action) {
        return switch (action) {
            case FORCE_UNLINK_WORKSTATION -> class_2561.method_43470("Unlink WS");
            case FORCE_RESCAN -> class_2561.method_43470("Rescan");
            case REEVALUATE_POI -> class_2561.method_43470("Recheck");
            case FORCE_UNLINK_BED -> class_2561.method_43470("Unlink Bed");
        };
    }

    private class_2561 actionTooltipTitle(PoiDebugState.PoiAction action) {
        return switch (action) {
            case FORCE_UNLINK_WORKSTATION -> class_2561.method_43470("Unlink Workstation");
            case FORCE_RESCAN -> class_2561.method_43470("Rescan Nearby POIs");
            case REEVALUATE_POI -> class_2561.method_43470("Recheck Linked POIs");
            case FORCE_UNLINK_BED -> class_2561.method_43470("Unlink Bed");
        };
    }

    private class_2561 actionTooltipBody(PoiDebugState.PoiAction action) {
        return switch (action) {
            case FORCE_UNLINK_WORKSTATION -> class_2561.method_43470("Clears the villager's current job-site link so it can search again.");
            case FORCE_RESCAN -> class_2561.method_43470("Revalidates nearby workstation data around the villager and current job site.");
            case REEVALUATE_POI -> class_2561.method_43470("Rechecks remembered POIs like the current job site and linked bed.");
            case FORCE_UNLINK_BED -> class_2561.method_43470("Clears the villager's current bed link without changing its profession.");
        };
    }

    /**
     * Shows the count together with 100 divided by the count as a percentage. For example, 8
     * rerolls give "8 (12.500%)", and zero or negative counts give "0 (n/a)".
     */
    private String formatRerollOdds(int rerollsUsed) {
        if (rerollsUsed <= 0) {
            return "0 (n/a)";
        }
        double probabilityPercent = 100.0D / rerollsUsed;
        return rerollsUsed + " (" + String.format(Locale.ROOT, "%.3f%%", probabilityPercent) + ")";
    }

    /**
     * Score, fields and conditions rows are shown only when at least one total is positive.
     */
    private boolean hasNearestMatchDetails(CycleViewState cycleViewState) {
        CycleViewState.NearestMatchProgress nearestMatch = cycleViewState.nearestMatch();
        return nearestMatch.totalScore() > 0.0D
                || nearestMatch.totalFields() > 0
                || nearestMatch.totalConditions() > 0;
    }

    private boolean showsDynamicRerollsPerTick(CycleViewState cycleViewState) {
        return cycleViewState.dynamicRerollsPerTick();
    }

    /**
     * True when either detail panel is shown. The cycle summary is then hidden and the panels take
     * the whole body area.
     */
    private boolean prioritizeDetailPanels() {
        return this.showVillagerInfoPanel || this.showPoiDebugPanel;
    }

    /**
     * Shows "Dynamic" alone when the reported rate is zero or below; otherwise the last rate is
     * added in parentheses.
     */
    private String formatRerollsPerTick(CycleViewState cycleViewState) {
        if (cycleViewState.rerollsPerTick() <= 0) {
            return "Dynamic";
        }
        return "Dynamic (" + cycleViewState.rerollsPerTick() + " last)";
    }

    /**
     * For example, 2.5 of 4 gives "2.5/4 (62.500%)". A total of zero or less skips the division
     * and shows "(n/a)".
     */
    private String formatScoreProgress(double matched, double total) {
        if (total <= 0.0D) {
            return this.formatScore(matched) + "/" + this.formatScore(total) + " (n/a)";
        }
        double percent = (matched / total) * 100.0D;
        return this.formatScore(matched) + "/" + this.formatScore(total) + " (" + String.format(Locale.ROOT, "%.3f%%", percent) + ")";
    }

    private String formatCountProgress(int matched, int total) {
        return matched + "/" + total;
    }

    /**
     * Values within 1e-9 of a whole number print as integers, so 3.0 becomes "3". Others are
     * formatted to 3 decimals, then trailing zeros and a bare dot are stripped, so 2.5 becomes
     * "2.5" and 0.1234 becomes "0.123".
     */
    private String formatScore(double score) {
        if (Math.abs(score - Math.rint(score)) < 1.0E-9D) {
            return Long.toString(Math.round(score));
        }
        String formatted = String.format(Locale.ROOT, "%.3f", score);
        int trimIndex = formatted.length();
        while (trimIndex > 0 && formatted.charAt(trimIndex - 1) == '0') {
            trimIndex--;
        }
        if (trimIndex > 0 && formatted.charAt(trimIndex - 1) == '.') {
            trimIndex--;
        }
        return formatted.substring(0, trimIndex);
    }

    private class_2561 rollbackButtonLabel() {
        return this.method_25442()
                ? class_2561.method_43471("screen.villager_ordinance.clear_rollback")
                : class_2561.method_43471("screen.villager_ordinance.rollback");
    }

    /**
     * Draws a 0.75-scale XP line under the progress bar when the config allows and
     * field_2797.method_19259() holds. It is skipped for levels outside 1 to 4 or when
     * class_3850.method_19196 rejects the level.
     */
    private void renderXpNeededForNextLevel(class_332 guiGraphics) {
        if (!clientConfig().localUiBehavior().showXpNeededForNextLevel() || !this.field_2797.method_19259()) {
            return;
        }

        int villagerLevel = this.field_2797.method_19258();
        if (villagerLevel <= 0 || villagerLevel >= 5 || !class_3850.method_19196(villagerLevel)) {
            return;
        }

        // The remaining XP is method_19195 for the level minus method_19254, floored at 0. A
        // positive method_19256 value is appended as "(+n)".
        int xpNeeded = Math.max(0, class_3850.method_19195(villagerLevel) - this.field_2797.method_19254());
        int selectedTradeRewardXp = Math.max(0, this.field_2797.method_19256());
        String label = selectedTradeRewardXp > 0
                ? "Next: " + xpNeeded + " XP (+" + selectedTradeRewardXp + ")"
                : "Next: " + xpNeeded + " XP";
        float scale = 0.75F;
        int scaledLabelWidth = Math.round(field_22793.method_1727(label) * scale);
        // Centered using the scaled width: an 80-pixel label scales to 60 and starts (102 - 60) /
        // 2 = 21 pixels into the bar span. A label wider than the bar starts at the bar's left
        // edge.
        int textX = this.field_2776 + PROGRESS_BAR_X + Math.max(0, (PROGRESS_BAR_WIDTH - scaledLabelWidth) / 2);
        int textY = this.field_2800 + PROGRESS_BAR_Y + 8;
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(textX, textY, 0.0F);
        guiGraphics.method_51448().method_22905(scale, scale, 1.0F);
        guiGraphics.method_51439(field_22793, class_2561.method_43470(label), 0, 0, 0xFF404040, false);
        guiGraphics.method_51448().method_22909();
    }

    /**
     * Recomputed from the current config and screen size on every call, so a placement change
     * applies without rebuilding anything. Side placements span the full height minus 20 starting
     * at y 10. The compact overlay is 220 wide and at least 240 tall, capped at the screen height
     * minus 20.
     */
    private PanelLayout layout() {
        ClientConfigModel clientConfig = this.clientConfig();
        PanelPlacement placement = clientConfig.panelPlacement();
        int panelWidth = placement == PanelPlacement.COMPACT_OVERLAY ? 220 : PANEL_WIDTH;
        int panelHeight = placement == PanelPlacement.COMPACT_OVERLAY
                ? Math.min(this.field_22790 - 20, Math.max(240, this.field_2779 + 24))
                : this.field_22790 - 20;
        // The compact panel tries to start 4 pixels above field_2800, but it is kept 10 pixels
        // from both the top and the bottom edges.
        int panelY = placement == PanelPlacement.COMPACT_OVERLAY
                ? Math.max(10, Math.min(this.field_2800 - 4, this.field_22790 - panelHeight - 10))
                : 10;

        // LEFT and RIGHT try their side first and the other side second. The compact panel's right
        // edge is aligned 6 pixels inside field_2776 + field_2792, kept within an 8-pixel screen
        // margin.
        int panelX = switch (placement) {
            case LEFT -> this.anchoredPanelX(this.field_2776 - panelWidth - 8, this.field_2776 + this.field_2792 + 8, panelWidth);
            case RIGHT -> this.anchoredPanelX(this.field_2776 + this.field_2792 + 8, this.field_2776 - panelWidth - 8, panelWidth);
            case COMPACT_OVERLAY -> Math.max(8, Math.min(this.field_2776 + this.field_2792 - panelWidth - 6, this.field_22789 - panelWidth - 8));
        };
        return new PanelLayout(panelX, panelY, panelWidth, panelHeight);
    }

    /**
     * Takes the first position that fits with 8-pixel margins on both sides. If neither fits, the
     * primary position is clamped into range. For example, with field_22789 480, primary -150 and
     * fallback 386 (too wide at 244), the result is 8.
     */
    private int anchoredPanelX(int primaryX, int fallbackX, int panelWidth) {
        if (primaryX >= 8 && primaryX + panelWidth <= this.field_22789 - 8) {
            return primaryX;
        }
        if (fallbackX >= 8 && fallbackX + panelWidth <= this.field_22789 - 8) {
            return fallbackX;
        }
        return Math.max(8, Math.min(primaryX, this.field_22789 - panelWidth - 8));
    }

    /**
     * The POI grid hangs from the panel bottom: the row count times 24, plus 8 pixels, measured up
     * from the bottom edge. With zero actions this is just panelY + panelHeight - 8.
     */
    private int poiButtonTop(PanelLayout layout, int visibleActionCount) {
        return layout.panelY() + layout.panelHeight() - this.poiActionRowCount(visibleActionCount) * POI_BUTTON_ROW_SPACING - 8;
    }

    private int poiPanelHeight(int textWidth, PoiDebugState poiDebugState) {
        return this.poiPanelContentHeight(textWidth, poiDebugState) + 6;
    }

    private int lineHeight(class_2561 line, int textWidth) {
        return field_22793.method_44378(line, textWidth) + 3;
    }

    /**
     * Mirrors renderPoiPanel: 14 for the heading, then each of the six lines at its wrapped height
     * plus 3. The label text must match what renderPoiPanel draws, or wrapped heights differ.
     */
    private int poiPanelContentHeight(int textWidth, PoiDebugState poiDebugState) {
        int height = 14;
        height += this.lineHeight(class_2561.method_43470("Job Site: " + (poiDebugState.hasValidJobSite() ? "Valid" : "Missing")), textWidth);
        height += this.lineHeight(class_2561.method_43470("Profession Match: " + (poiDebugState.workstationMatchesProfession() ? "Yes" : "No")), textWidth);
        height += this.lineHeight(class_2561.method_43470("Owner: " + poiDebugState.workstationOwnerDescription()), textWidth);
        height += this.lineHeight(class_2561.method_43470("Bed: " + poiDebugState.linkedBedDescription()), textWidth);
        height += this.lineHeight(class_2561.method_43470("Restock: " + poiDebugState.restockFailureReason()), textWidth);
        height += this.lineHeight(class_2561.method_43470("State: " + poiDebugState.professionDebugText()), textWidth);
        return height;
    }

    /**
     * Same rule as the info panel: content height minus the panel height less 8, never negative.
     */
    private int maxPoiDebugScrollOffset(PanelLayout layout, int panelHeight, PoiDebugState poiDebugState) {
        int textWidth = layout.panelWidth() - 28;
        int visibleHeight = Math.max(1, panelHeight - 8);
        return Math.max(0, this.poiPanelContentHeight(textWidth, poiDebugState) - visibleHeight);
    }

    private int clampPoiDebugScrollOffset(int value, PanelLayout layout, int panelHeight, PoiDebugState poiDebugState) {
        return Math.max(0, Math.min(this.maxPoiDebugScrollOffset(layout, panelHeight, poiDebugState), value));
    }

    /**
     * Counts the rows renderCycleSummary draws, with a base of 3 (status, rerolls, elapsed). With
     * only those 3 rows, the stop message starts at y + 46, and its wrapped height is added when
     * present.
     */
    private int cycleSummaryBottom(PanelLayout layout, int y, CycleViewState cycleViewState) {
        int lineCount = 3;
        if (this.showsDynamicRerollsPerTick(cycleViewState)) {
            lineCount++;
        }
        if (this.hasNearestMatchDetails(cycleViewState)) {
            lineCount += 3;
        }
        int bottom = y + 14 * (lineCount - 1) + 18;
        if (cycleViewState.lastStop() == null) {
            return bottom;
        }

        class_2561 stopMessage = class_2561.method_43470(cycleViewState.lastStop().uiMessage());
        return bottom + field_22793.method_44378(stopMessage, layout.panelWidth() - 20);
    }

    /**
     * Splits the body area between the info and POI boxes. Both shown: POI gets its content
     * height, at least 72 and at most a third of the space, and info gets the rest minus an
     * 8-pixel gap. One shown: it takes the whole area. No room at all: both are empty.
     */
    private OverlayPanelsLayout overlayPanelsLayout(PanelLayout layout, int bodyY, SyncedVillagerState state) {
        // When the summary is drawn, the boxes start 12 pixels below its last line; otherwise they
        // start at the body top.
        int contentTop = this.prioritizeDetailPanels()
                ? bodyY
                : this.cycleSummaryBottom(layout, bodyY, state.cycleViewState()) + 12;
        // With the POI panel shown, the boxes stop 4 pixels above the POI button grid; otherwise
        // they stop 8 pixels above the panel bottom.
        int contentBottom = this.showPoiDebugPanel
                ? this.poiButtonTop(layout, state.poiDebugState().availableActions().size()) - 4
                : layout.panelY() + layout.panelHeight() - 8;
        if (contentBottom <= contentTop) {
            return new OverlayPanelsLayout(
                    java.util.Optional.empty(),
                    java.util.Optional.empty()
            );
        }

        int availableHeight = contentBottom - contentTop;
        int minimumInsetHeight = 48;
        int insetGap = 8;

        java.util.Optional<InfoPanelLayout> infoPanelLayout = java.util.Optional.empty();
        java.util.Optional<PoiPanelLayout> poiPanelLayout = java.util.Optional.empty();
        // For example, 300 available with POI content of 100: POI height is 100, info is 300 - 100
        // - 8 = 192, and the POI box starts 200 below the top.
        if (this.showVillagerInfoPanel && this.showPoiDebugPanel) {
            int poiPreferredHeight = Math.min(
                    Math.max(this.poiPanelHeight(layout.panelWidth() - 28, state.poiDebugState()), 72),
                    Math.max(72, availableHeight / 3)
            );
            int maxPoiHeight = Math.max(minimumInsetHeight, availableHeight - minimumInsetHeight - insetGap);
            int poiHeight = Math.min(poiPreferredHeight, maxPoiHeight);
            // Below 104 pixels (two 48-pixel minimums plus the gap), the space is split evenly
            // instead. 80 available gives 36 and 36, and each box keeps a 36-pixel floor even when
            // less room remains.
            if (availableHeight < (minimumInsetHeight * 2 + insetGap)) {
                poiHeight = Math.max(36, (availableHeight - insetGap) / 2);
            }
            int infoHeight = Math.max(36, availableHeight - poiHeight - insetGap);
            int infoY = contentTop;
            int poiY = infoY + infoHeight + insetGap;
            infoPanelLayout = java.util.Optional.of(new InfoPanelLayout(infoY, infoHeight));
            // The POI height is measured from its start to contentBottom, so rounding in the split
            // never leaves a strip between the box and the buttons.
            poiPanelLayout = java.util.Optional.of(new PoiPanelLayout(poiY, Math.max(36, contentBottom - poiY)));
        } else if (this.showVillagerInfoPanel) {
            infoPanelLayout = java.util.Optional.of(new InfoPanelLayout(contentTop, availableHeight));
        } else if (this.showPoiDebugPanel) {
            poiPanelLayout = java.util.Optional.of(new PoiPanelLayout(contentTop, availableHeight));
        }

        return new OverlayPanelsLayout(infoPanelLayout, poiPanelLayout);
    }

    /**
     * Inclusive bounds, 6 pixels in from each panel side to match the inset box, plus the box's
     * vertical span.
     */
    private boolean isMouseInInfoPanel(double mouseX, double mouseY, PanelLayout layout, InfoPanelLayout infoPanelLayout) {
        return mouseX >= layout.panelX() + 6
                && mouseX <= layout.panelX() + layout.panelWidth() - 6
                && mouseY >= infoPanelLayout.y()
                && mouseY <= infoPanelLayout.y() + infoPanelLayout.height();
    }

    private boolean isMouseInPoiPanel(double mouseX, double mouseY, PanelLayout layout, PoiPanelLayout poiPanelLayout) {
        return mouseX >= layout.panelX() + 6
                && mouseX <= layout.panelX() + layout.panelWidth() - 6
                && mouseY >= poiPanelLayout.y()
                && mouseY <= poiPanelLayout.y() + poiPanelLayout.height();
    }

    /**
     * Covers the whole panel rectangle, edges included. The scroll, drag and click handlers use it
     * to swallow events over the overlay.
     */
    private boolean isMouseInOverlayPanel(double mouseX, double mouseY, PanelLayout layout) {
        return mouseX >= layout.panelX()
                && mouseX <= layout.panelX() + layout.panelWidth()
                && mouseY >= layout.panelY()
                && mouseY <= layout.panelY() + layout.panelHeight();
    }

    /**
     * Ceiling division by the column count: 4 actions in 2 columns give 2 rows, 3 actions give 1
     * row, and 0 gives 0.
     */
    private int poiActionRowCount(int visibleActionCount) {
        if (visibleActionCount <= 0) {
            return 0;
        }
        int columns = this.poiButtonColumns(visibleActionCount);
        return (visibleActionCount + columns - 1) / columns;
    }

    /**
     * Up to 3 actions share one row; 4 or more go in 2 columns. A count of 0 still returns 1 so
     * callers can divide by it.
     */
    private int poiButtonColumns(int visibleActionCount) {
        if (visibleActionCount <= 0) {
            return 1;
        }
        if (visibleActionCount <= 3) {
            return visibleActionCount;
        }
        return 2;
    }

    /**
     * Splits the inner width (panel width minus 20) across the columns after the 4-pixel gaps,
     * never below 52. For example, at width 244, 2 columns give 110 and 3 give 72.
     */
    private int poiButtonWidth(PanelLayout layout, int visibleActionCount) {
        int columns = this.poiButtonColumns(visibleActionCount);
        int innerWidth = layout.panelWidth() - 20;
        int totalSpacing = (columns - 1) * POI_BUTTON_COLUMN_SPACING;
        return Math.max(52, (innerWidth - totalSpacing) / columns);
    }

    private ClientConfigModel clientConfig() {
        return VillagerOrdinanceConfigState.client();
    }

    /**
     * Resolves a declared field of class_492 by name through RuntimeReflectionResolver when the
     * class is loaded.
     */
    private static Field findField(String name) {
        return RuntimeReflectionResolver.resolveDeclaredField(class_492.class, name);
    }

    /**
     * Panel rectangle in screen coordinates, as produced by layout().
     */
    @Environment(EnvType.CLIENT)
    private record PanelLayout(int panelX, int panelY, int panelWidth, int panelHeight) {
    }

    /**
     * spacingAfter and indentPixels are in pixels. renderInfoPanel and infoPanelContentHeight both
     * apply them in the same way.
     */
    @Environment(EnvType.CLIENT)
    private record InfoPanelLine(class_2561 text, int color, int spacingAfter, int indentPixels) {
    }

    @Environment(EnvType.CLIENT)
    private record InfoPanelLayout(int y, int height) {
    }

    @Environment(EnvType.CLIENT)
    private record PoiPanelLayout(int y, int height) {
    }

    @Environment(EnvType.CLIENT)
    private record OverlayPanelsLayout(
            java.util.Optional<InfoPanelLayout> infoPanelLayout,
            java.util.Optional<PoiPanelLayout> poiPanelLayout
    ) {
    }

    /**
     * Package-visible result of decideTradeRender. The second value is the sticky fresh flag that
     * the caller stores back in its field.
     */
    @Environment(EnvType.CLIENT)
    record TradeRenderDecision(boolean useSyncedVisibleOffers, boolean receivedFreshTradeViewState) {
    }

    /**
     * Public entry used by the overlay key binding and by the open and close buttons. Flipping
     * resets tooltip and scroll state, re-syncs the list and buttons, and immediately sends the
     * new visibility to the server.
     */
    public void toggleOrdinanceOverlay() {
        this.showOrdinanceOverlay = !this.showOrdinanceOverlay;
        this.resetPoiTooltipHover();
        this.villagerInfoScrollOffset = 0;
        this.poiDebugScrollOffset = 0;
        this.syncTradeListUi(this.displayedTradeViewState());
        this.updateButtonState();
        this.requestCurrentState();
    }

    /**
     * Only toggles when the state actually differs, so repeated presses cannot invert the intended
     * state.
     */
    private void openOrdinanceOverlay() {
        if (!this.showOrdinanceOverlay) {
            this.toggleOrdinanceOverlay();
        }
    }

    private void closeOrdinanceOverlay() {
        if (this.showOrdinanceOverlay) {
            this.toggleOrdinanceOverlay();
        }
    }
}
