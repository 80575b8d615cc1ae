/*
 * Shows an inspection view for one villager, found by UUID: a centered panel with a row of top
 * buttons, an info panel and a POI debug panel stacked on the left, and an inventory grid on the
 * right. All geometry is worked out again from the current screen size whenever it is needed, so
 * nothing about the layout is cached. Displayed data comes from VillagerOrdinanceClientSyncState
 * for the target's UUID, with an empty state used as a fallback, so the panels draw before any
 * server reply arrives. The screen keeps that data fresh by sending view preferences and the
 * active condition tree in method_25426 and on every 20th method_25393 call. It sends all-false
 * preferences in method_25432. Slot clicks, POI action buttons and pickup only send C2S requests;
 * their results show up later through the synced state.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.ClientItemStackSnapshots;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorPersistence;
import art.arcane.pepsied.villagerordinance.config.ClientConfigModel;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.network.client.ClientPacketSender;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerInfoState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestPickupVillagerPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestPoiActionPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestTakeVillagerInventoryStackPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateViewPreferencesPayload;
import art.arcane.pepsied.villagerordinance.network.sync.SyncedVillagerState;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Inspector screen for one villager, showing info, POI debug and inventory panels.
 */
@Environment(EnvType.CLIENT)
public final class VillagerOrdinanceInspectorScreen
        extends Minecraft1211Screen
        implements VillagerOrdinanceJeiExclusionProvider {
    private static final int PANEL_BACKGROUND = 0xD0101519;
    private static final int PANEL_BORDER = 0xFF557385;
    private static final int TEXT_PRIMARY = 0xFFEAF4F6;
    private static final int TEXT_MUTED = 0xFF9EB1BC;
    private static final int TEXT_ACCENT = 0xFFF7C65D;
    /**
     * One grid step is SLOT_SIZE + SLOT_SPACING = 22 pixels, and four slots per row make a grid
     * 4*18 + 3*4 = 84 pixels wide. That leaves 14 pixels on each side inside the 112-pixel
     * inventory panel.
     */
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_SPACING = 4;
    private static final int SLOTS_PER_ROW = 4;
    /**
     * The five top buttons also use this height. POI_BUTTON_ROW_SPACING is this height plus a
     * 4-pixel gap.
     */
    private static final int POI_BUTTON_HEIGHT = 20;
    private static final int POI_BUTTON_COLUMN_SPACING = 4;
    private static final int POI_BUTTON_ROW_SPACING = 24;
    /**
     * Counted in method_25393 calls, not in wall time.
     */
    private static final int STATE_SYNC_INTERVAL_TICKS = 20;
    /**
     * These offsets are measured from the panel's top edge. The button row spans 10 to 30, the
     * title sits at 36, and the content panels start at 54, so they clear both.
     */
    private static final int BUTTON_ROW_Y_OFFSET = 10;
    private static final int TITLE_Y_OFFSET = 36;
    private static final int CONTENT_TOP_OFFSET = 54;
    private static final int CONTENT_BOTTOM_MARGIN = 12;
    private final VillagerTarget villagerTarget;
    private final ClientPacketSender packetSender;
    /**
     * Worked out once from the active profile when the screen is built, then resent unchanged with
     * every state request.
     */
    private final ConditionTreePayload conditionPayload;
    /**
     * Holds one button per PoiAction, all created in method_25426. updateButtonState shows only
     * those listed in the synced availableActions.
     */
    private final EnumMap<PoiDebugState.PoiAction, class_4185> poiButtons =
            new EnumMap<PoiDebugState.PoiAction, class_4185>(PoiDebugState.PoiAction.class);
    /**
     * These fields are assigned only in method_25426, which is why updateButtonState null-checks
     * the toggle and pickup buttons.
     */
    private class_4185 doneButton;
    private class_4185 toggleInfoButton;
    private class_4185 togglePoiButton;
    private class_4185 pickupButton;
    private class_4185 settingsButton;
    private boolean showVillagerInfoPanel;
    private boolean showPoiDebugPanel;
    /**
     * Counts up in method_25393 and goes back to 0 once it reaches STATE_SYNC_INTERVAL_TICKS.
     */
    private int stateSyncTicker;
    /**
     * Scroll offsets are in pixels and are subtracted from the first text line's y. They are reset
     * to 0 whenever the matching panel is toggled.
     */
    private int villagerInfoScrollOffset;
    private int poiDebugScrollOffset;

    /**
     * Creates the inspector for one tracked villager.
     */
    public VillagerOrdinanceInspectorScreen(final VillagerTarget villagerTarget, final ClientPacketSender packetSender) {
        // The title comes from a translation key. The constructor throws NullPointerException for
        // a null target or sender.
        super(class_2561.method_43471("screen.villager_ordinance.inspector"));
        this.villagerTarget = Objects.requireNonNull(villagerTarget, "villagerTarget");
        this.packetSender = Objects.requireNonNull(packetSender, "packetSender");
        this.conditionPayload = ConditionEditorPersistence.currentProfiles()
                .activeProfile()
                .model()
                .toPayload();
        // The info panel always starts visible. POI visibility comes from
        // ConditionEditorPersistence, which is given the client config's
        // showPoiDebugPanelByDefault flag.
        this.showVillagerInfoPanel = true;
        this.showPoiDebugPanel = ConditionEditorPersistence.currentPoiDebugPanelVisible(
                clientConfig().localUiBehavior().showPoiDebugPanelByDefault());
    }

    /**
     * Returns whether this screen currently inspects the supplied target.
     */
    public boolean inspects(final VillagerTarget target) {
        // Only the villager UUIDs are compared, so targets that differ in other fields still count
        // as the same villager. A null target throws.
        return this.villagerTarget.villagerUuid().equals(Objects.requireNonNull(target, "target").villagerUuid());
    }

    protected void method_25426() {
        // Builds the top button row and the hidden POI buttons, then sends a state request right
        // away so the server need not wait for the first tick interval.
        final PanelLayout layout = layout();
        final int topButtonY = layout.panelY() + BUTTON_ROW_Y_OFFSET;
        final int doneButtonWidth = 60;
        final int infoButtonWidth = 78;
        final int poiButtonWidth = 80;
        final int pickupButtonWidth = 44;
        final int settingsButtonWidth = 30;
        final int topButtonGap = 4;
        // 60+78+80+44+30 plus four 4-pixel gaps gives 308. layout() keeps the panel width between
        // 340 and 400, so the centered row starts 16 to 46 pixels from the panel's left edge.
        final int totalButtonWidth = doneButtonWidth
                + infoButtonWidth
                + poiButtonWidth
                + pickupButtonWidth
                + settingsButtonWidth
                + (topButtonGap * 4);
        final int buttonRowX = layout.panelX() + Math.max(10, (layout.panelWidth() - totalButtonWidth) / 2);
        final int doneButtonX = buttonRowX;
        final int infoButtonX = doneButtonX + doneButtonWidth + topButtonGap;
        final int poiButtonX = infoButtonX + infoButtonWidth + topButtonGap;
        final int pickupButtonX = poiButtonX + poiButtonWidth + topButtonGap;
        final int settingsButtonX = pickupButtonX + pickupButtonWidth + topButtonGap;

        // Each button is built with class_4185.method_46430 (label and click handler), positioned
        // with method_46434, finished with method_46431 and registered through method_37063. The
        // registered instance is kept so it can be relabeled or enabled later.
        this.doneButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.done"),
                        button -> this.method_25419())
                .method_46434(doneButtonX, topButtonY, doneButtonWidth, POI_BUTTON_HEIGHT)
                .method_46431());
        this.toggleInfoButton = this.method_37063(class_4185.method_46430(
                        this.toggleInfoLabel(),
                        button -> {
                            // Toggling info resets its scroll, relabels the button and pushes the
                            // new preferences. updateButtonState must run afterwards because the
                            // POI panel's position and the POI buttons' position depend on whether
                            // the info panel is shown.
                            this.showVillagerInfoPanel = !this.showVillagerInfoPanel;
                            this.villagerInfoScrollOffset = 0;
                            button.method_25355(this.toggleInfoLabel());
                            this.pushViewPreferences(true);
                            this.updateButtonState();
                        })
                .method_46434(infoButtonX, topButtonY, infoButtonWidth, POI_BUTTON_HEIGHT)
                .method_46431());
        this.togglePoiButton = this.method_37063(class_4185.method_46430(
                        this.togglePoiLabel(),
                        button -> {
                            this.showPoiDebugPanel = !this.showPoiDebugPanel;
                            this.poiDebugScrollOffset = 0;
                            // POI visibility is saved as soon as it changes, and again when the
                            // screen closes.
                            ConditionEditorPersistence.savePoiDebugPanelVisibility(this.showPoiDebugPanel);
                            button.method_25355(this.togglePoiLabel());
                            this.pushViewPreferences(true);
                            this.updateButtonState();
                        })
                .method_46434(poiButtonX, topButtonY, poiButtonWidth, POI_BUTTON_HEIGHT)
                .method_46431());
        this.pickupButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.pickup_short"),
                        button -> this.requestPickupVillager())
                .method_46434(pickupButtonX, topButtonY, pickupButtonWidth, POI_BUTTON_HEIGHT)
                .method_46431());
        this.settingsButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.settings_short"),
                        button -> this.openConfigScreen())
                .method_46434(settingsButtonX, topButtonY, settingsButtonWidth, POI_BUTTON_HEIGHT)
                .method_46431());

        // Every action gets a button up front at a placeholder spot at the panel origin, 60 wide,
        // with field_22764 false. positionPoiButtons later moves, resizes and reveals only the
        // available ones.
        for (final PoiDebugState.PoiAction action : PoiDebugState.PoiAction.values()) {
            final class_4185 button = class_4185.method_46430(
                            this.actionLabel(action),
                            clickedButton -> this.requestPoiAction(action))
                    .method_46434(layout.panelX(), layout.panelY(), 60, POI_BUTTON_HEIGHT)
                    .method_46431();
            button.field_22764 = false;
            this.poiButtons.put(action, this.method_37063(button));
        }
        this.requestCurrentState();
        this.updateButtonState();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.updateButtonState();
        this.stateSyncTicker++;
        if (this.stateSyncTicker >= STATE_SYNC_INTERVAL_TICKS) {
            this.stateSyncTicker = 0;
            this.requestCurrentState();
        }
    }

    @Override
    public void method_25432() {
        // All-false preferences are sent first, then POI visibility is stored, before the
        // superclass handling runs.
        this.pushViewPreferences(false);
        ConditionEditorPersistence.savePoiDebugPanelVisibility(this.showPoiDebugPanel);
        super.method_25432();
    }

    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25404(final int keyCode, final int scanCode, final int modifiers) {
        // If field_22787 is set and the key matches the mapping at
        // field_22787.field_1690.field_1822, method_25419 is called and the key counts as
        // consumed. Otherwise the superclass decides.
        if (this.field_22787 != null && this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
            this.method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(final double mouseX, final double mouseY, final int button) {
        // Widgets get the click first. Only button 0 reaches the inventory hit test.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0) {
            return false;
        }

        final PanelLayout layout = this.layout();
        final InventoryPanelLayout inventoryLayout = this.inventoryPanelLayout(layout);
        final VillagerInfoState infoState = this.currentVillagerInfoState();
        // When the synced state disables the empty-inventory action, slot clicks are ignored
        // entirely, even on occupied slots.
        if (!infoState.emptyInventoryActionEnabled()) {
            return false;
        }

        // The index is the slot's position in the synced inventorySlots list. It is the only slot
        // reference sent in the take request, and no stack is removed on the client side.
        final int slotIndex = this.slotIndexAt(mouseX, mouseY, inventoryLayout, infoState.inventorySlots().size());
        if (slotIndex < 0) {
            return false;
        }
        final ItemStackSnapshot snapshot = infoState.inventorySlots().get(slotIndex);
        if (snapshot.empty()) {
            return false;
        }
        this.packetSender.send(new C2SRequestTakeVillagerInventoryStackPayload(this.villagerTarget, slotIndex));
        return true;
    }

    @Override
    public boolean method_25401(final double mouseX, final double mouseY, final double horizontalAmount, final double verticalAmount) {
        final PanelLayout layout = this.layout();
        final VillagerInfoState infoState = this.currentVillagerInfoState();
        final PoiDebugState poiState = this.currentPoiDebugState();
        final Optional<InfoPanelLayout> infoLayout = this.infoPanelLayout(layout);
        if (infoLayout.isPresent() && this.isMouseInInfoPanel(mouseX, mouseY, infoLayout.get())) {
            this.villagerInfoScrollOffset = this.clampInfoPanelScrollOffset(
                    this.villagerInfoScrollOffset + (verticalAmount > 0 ? -12 : 12),
                    infoLayout.get(),
                    infoState);
            return true;
        }
        final Optional<PoiPanelLayout> poiLayout = this.poiPanelLayout(layout);
        if (poiLayout.isPresent() && this.isMouseInPoiPanel(mouseX, mouseY, poiLayout.get())) {
            this.poiDebugScrollOffset = this.clampPoiDebugScrollOffset(
                    this.poiDebugScrollOffset + (verticalAmount > 0 ? -12 : 12),
                    poiLayout.get(),
                    poiState);
            return true;
        }
        // Events outside both panels go to the superclass with the horizontal amount forced to 0.
        return super.method_25401(mouseX, mouseY, 0.0D, verticalAmount);
    }

    @Override
    public void method_25394(final class_332 guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        // Drawing order matters. Background and panel frame come first, then the inset
        // backgrounds, then the panel contents, then the widgets, and the item tooltip last so it
        // sits on top of everything.
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        final PanelLayout layout = this.layout();
        guiGraphics.method_25294(layout.panelX(), layout.panelY(), layout.panelX() + layout.panelWidth(), layout.panelY() + layout.panelHeight(), PANEL_BACKGROUND);
        guiGraphics.method_49601(layout.panelX(), layout.panelY(), layout.panelWidth(), layout.panelHeight(), PANEL_BORDER);
        guiGraphics.method_27534(this.field_22793, this.field_22785, layout.panelX() + (layout.panelWidth() / 2), layout.panelY() + TITLE_Y_OFFSET, TEXT_PRIMARY);
        final Optional<InfoPanelLayout> infoLayout = this.infoPanelLayout(layout);
        final Optional<PoiPanelLayout> poiLayout = this.poiPanelLayout(layout);
        final InventoryPanelLayout inventoryLayout = this.inventoryPanelLayout(layout);
        infoLayout.ifPresent(panel -> this.drawInsetPanelBackground(guiGraphics, panel.x(), panel.y(), panel.width(), panel.height()));
        poiLayout.ifPresent(panel -> this.drawInsetPanelBackground(guiGraphics, panel.x(), panel.y(), panel.width(), panel.height()));
        this.drawInsetPanelBackground(guiGraphics, inventoryLayout.x(), inventoryLayout.y(), inventoryLayout.width(), inventoryLayout.height());
        infoLayout.ifPresent(panel -> this.renderInfoPanel(guiGraphics, panel, this.currentVillagerInfoState()));
        poiLayout.ifPresent(panel -> this.renderPoiPanel(guiGraphics, panel, this.currentPoiDebugState()));
        this.renderInventoryPanel(guiGraphics, inventoryLayout, mouseX, mouseY, this.currentVillagerInfoState());
        this.renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn only when the hovered slot converts to a stack that method_7960
        // reports as non-empty. Empty slots and gaps between slots show nothing.
        final class_1799 hoveredStack = this.hoveredInventoryStack(mouseX, mouseY, inventoryLayout, this.currentVillagerInfoState());
        if (!hoveredStack.method_7960()) {
            guiGraphics.method_51446(this.field_22793, hoveredStack, mouseX, mouseY);
        }
    }

    /**
     * Runs every tick. It relabels the toggles and enables pickup from the synced
     * pickupActionEnabled flag, then re-lays the POI buttons.
     */
    private void updateButtonState() {
        if (this.toggleInfoButton != null) {
            this.toggleInfoButton.method_25355(this.toggleInfoLabel());
        }
        if (this.togglePoiButton != null) {
            this.togglePoiButton.method_25355(this.togglePoiLabel());
        }
        if (this.pickupButton != null) {
            this.pickupButton.field_22763 = this.currentVillagerInfoState().pickupActionEnabled();
        }
        final PoiDebugState poiDebugState = this.currentPoiDebugState();
        // With the POI panel hidden, the list is empty, so every POI button ends up hidden and
        // disabled.
        final List<PoiDebugState.PoiAction> availableActions =
                this.showPoiDebugPanel ? poiDebugState.availableActions() : List.of();
        this.positionPoiButtons(this.poiPanelLayout(this.layout()).orElse(null), availableActions);
        // Visibility and enabled state are derived again from list membership, so the two flags
        // always match for each POI button.
        for (final Map.Entry<PoiDebugState.PoiAction, class_4185> entry : this.poiButtons.entrySet()) {
            final class_4185 button = entry.getValue();
            button.field_22764 = availableActions.contains(entry.getKey());
            button.field_22763 = button.field_22764;
        }
    }

    private void requestCurrentState() {
        // Preferences go out before the condition tree on every refresh.
        this.pushViewPreferences(true);
        this.packetSender.send(new C2SUpdateConditionTreePayload(this.villagerTarget, this.conditionPayload));
    }

    private void requestPickupVillager() {
        // The request is sent first, then method_25419 is called. Success is not awaited.
        this.packetSender.send(new C2SRequestPickupVillagerPayload(this.villagerTarget));
        this.method_25419();
    }

    private void openConfigScreen() {
        // This screen instance is passed to the config screen's constructor.
        this.field_22787.method_1507(new VillagerOrdinanceConfigScreen(this));
    }

    /**
     * False sends false for all four flags. True sends true, the two panel flags, and
     * inspectionActive, which is true on this path, so the first and last flags always match.
     */
    private void pushViewPreferences(final boolean inspectionActive) {
        if (!inspectionActive) {
            this.packetSender.send(new C2SUpdateViewPreferencesPayload(this.villagerTarget, false, false, false, false));
            return;
        }
        this.packetSender.send(new C2SUpdateViewPreferencesPayload(
                this.villagerTarget,
                true,
                this.showVillagerInfoPanel,
                this.showPoiDebugPanel,
                inspectionActive));
    }

    private void requestPoiAction(final PoiDebugState.PoiAction action) {
        this.packetSender.send(new C2SRequestPoiActionPayload(this.villagerTarget, action));
    }

    private SyncedVillagerState currentSyncedState() {
        // When no state has been synced for this UUID yet, an empty state is built, so callers
        // never deal with a missing value.
        return VillagerOrdinanceClientSyncState.stateFor(this.villagerTarget.villagerUuid())
                .orElseGet(() -> SyncedVillagerState.empty(this.villagerTarget));
    }

    private VillagerInfoState currentVillagerInfoState() {
        return this.currentSyncedState().villagerInfoState();
    }

    private PoiDebugState currentPoiDebugState() {
        return this.currentSyncedState().poiDebugState();
    }

    private ClientConfigModel clientConfig() {
        return VillagerOrdinanceConfigState.client();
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
     * These labels are literal strings, not translation keys. The switch expression has no
     * default, so a new PoiAction constant without a case here fails to compile.
     */
    private class_2561 actionLabel(final PoiDebugState.PoiAction action) {
        return switch (action) {
            case FORCE_UNLINK_WORKSTATION -> class_2561.method_43470("Unlink WS");
            case FORCE_RESCAN -> class_2561.method_43470("Rescan");
            case REEVALUATE_POI -> class_2561.method_43470("Recheck");
            case FORCE_UNLINK_BED -> class_2561.method_43470("Unlink Bed");
        };
    }

    private PanelLayout layout() {
        // Width is the screen width minus 24, held between 340 and 400; height is the screen
        // height minus 24, held between 228 and 260. Example: a 427x240 screen gives 400x228 at
        // (13, 6).
        final int panelWidth = Math.min(Math.max(340, this.field_22789 - 24), 400);
        final int panelHeight = Math.min(Math.max(228, this.field_22790 - 24), 260);
        final int panelX = (this.field_22789 - panelWidth) / 2;
        final int panelY = (this.field_22790 - panelHeight) / 2;
        return new PanelLayout(panelX, panelY, panelWidth, panelHeight);
    }

    private Optional<InfoPanelLayout> infoPanelLayout(final PanelLayout layout) {
        if (!this.showVillagerInfoPanel) {
            return Optional.empty();
        }
        final int leftX = layout.panelX() + 8;
        final int topY = layout.panelY() + CONTENT_TOP_OFFSET;
        // The left column ends 8 pixels before the inventory panel. With a 400-wide panel,
        // inventory x is panelX+280, so leftWidth = 280 - 8 - 8 = 264.
        final int leftWidth = this.inventoryPanelLayout(layout).x() - leftX - 8;
        final int bodyHeight = layout.panelHeight() - (CONTENT_TOP_OFFSET + CONTENT_BOTTOM_MARGIN);

        if (this.showPoiDebugPanel) {
            // bodyHeight ranges from 162 to 194, so bodyHeight/3 is 54 to 64 and the POI height
            // comes out as 72 in practice. For a 228-high panel that leaves info 162 - 72 - 8 = 82
            // pixels.
            final int poiHeight = Math.max(72, Math.min(104, bodyHeight / 3));
            return Optional.of(new InfoPanelLayout(leftX, topY, leftWidth, Math.max(56, bodyHeight - poiHeight - 8)));
        }
        return Optional.of(new InfoPanelLayout(leftX, topY, leftWidth, bodyHeight));
    }

    private Optional<PoiPanelLayout> poiPanelLayout(final PanelLayout layout) {
        if (!this.showPoiDebugPanel) {
            return Optional.empty();
        }
        final int leftX = layout.panelX() + 8;
        final int topY = layout.panelY() + CONTENT_TOP_OFFSET;
        final int leftWidth = this.inventoryPanelLayout(layout).x() - leftX - 8;
        final int bodyHeight = layout.panelHeight() - (CONTENT_TOP_OFFSET + CONTENT_BOTTOM_MARGIN);
        if (!this.showVillagerInfoPanel) {
            return Optional.of(new PoiPanelLayout(leftX, topY, leftWidth, bodyHeight));
        }

        // The POI panel starts 8 pixels below the info panel and runs down to the bottom margin.
        // Example: with info at 54 and height 82, poiY is panelY+144 and height is (228 - 12) -
        // 144 = 72.
        final InfoPanelLayout infoLayout = this.infoPanelLayout(layout).orElseThrow();
        final int poiY = infoLayout.y() + infoLayout.height() + 8;
        final int poiHeight = Math.max(56, (layout.panelY() + layout.panelHeight() - CONTENT_BOTTOM_MARGIN) - poiY);
        return Optional.of(new PoiPanelLayout(leftX, poiY, leftWidth, poiHeight));
    }

    private InventoryPanelLayout inventoryPanelLayout(final PanelLayout layout) {
        // Fixed at 112 pixels wide, right-aligned 8 pixels inside the panel, and spanning the full
        // content height.
        final int width = 112;
        return new InventoryPanelLayout(
                layout.panelX() + layout.panelWidth() - width - 8,
                layout.panelY() + CONTENT_TOP_OFFSET,
                width,
                layout.panelHeight() - (CONTENT_TOP_OFFSET + CONTENT_BOTTOM_MARGIN));
    }

    private void renderInfoPanel(
            final class_332 guiGraphics,
            final InfoPanelLayout layout,
            final VillagerInfoState villagerInfoState) {
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Villager Info"), layout.x() + 8, layout.y() + 6, TEXT_ACCENT, false);
        // method_44379 receives this rectangle before any lines are drawn, and method_44380 is
        // called after the loop. The calls must stay paired, and text scrolled outside the
        // rectangle is cut off.
        final int clipLeft = layout.x() + 4;
        final int clipTop = layout.y() + 18;
        final int clipRight = layout.x() + layout.width() - 4;
        final int clipBottom = layout.y() + layout.height() - 4;
        // Text starts 20 pixels below the panel top, shifted up by the scroll offset.
        int currentY = layout.y() + 20 - this.villagerInfoScrollOffset;
        guiGraphics.method_44379(clipLeft, clipTop, clipRight, clipBottom);
        for (final InfoPanelLine line : this.infoPanelLines(villagerInfoState)) {
            final int lineX = layout.x() + 8 + line.indentPixels();
            final int lineWidth = Math.max(32, layout.width() - 16 - line.indentPixels());
            guiGraphics.method_51440(this.field_22793, line.text(), lineX, currentY, lineWidth, line.color());
            // Each line advances by its wrapped height at the current width plus its own
            // spacingAfter. infoPanelContentHeight sums the same quantities to bound scrolling.
            currentY += this.field_22793.method_44378(line.text(), lineWidth) + line.spacingAfter();
        }
        guiGraphics.method_44380();
    }

    private void renderPoiPanel(
            final class_332 guiGraphics,
            final PoiPanelLayout layout,
            final PoiDebugState poiDebugState) {
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("POI Debug"), layout.x() + 8, layout.y() + 6, TEXT_ACCENT, false);
        // Room for the action buttons is reserved at the bottom. Example: 4 actions form 2 rows,
        // so 2*24 + 4 = 52 pixels are kept free and the text clip ends above them.
        final int buttonRows = this.poiActionRowCount(poiDebugState.availableActions().size());
        final int buttonSpace = buttonRows <= 0 ? 0 : (buttonRows * POI_BUTTON_ROW_SPACING) + 4;
        final int clipLeft = layout.x() + 4;
        final int clipTop = layout.y() + 18;
        final int clipRight = layout.x() + layout.width() - 4;
        final int clipBottom = layout.y() + layout.height() - buttonSpace - 4;
        final int textWidth = layout.width() - 16;
        int currentY = layout.y() + 20 - this.poiDebugScrollOffset;
        guiGraphics.method_44379(clipLeft, clipTop, clipRight, clipBottom);
        // Each call returns the y for the next line. The six lines must stay in the same order and
        // wording as poiPanelContentHeight, or scroll limits will drift from what is drawn.
        currentY = this.drawPoiDebugLine(
                guiGraphics,
                layout.x() + 8,
                currentY,
                textWidth,
                "Job Site",
                poiDebugState.hasValidJobSite() ? "Valid" : "Missing",
                TEXT_PRIMARY);
        currentY = this.drawPoiDebugLine(
                guiGraphics,
                layout.x() + 8,
                currentY,
                textWidth,
                "Profession Match",
                poiDebugState.workstationMatchesProfession() ? "Yes" : "No",
                TEXT_PRIMARY);
        currentY = this.drawPoiDebugLine(
                guiGraphics,
                layout.x() + 8,
                currentY,
                textWidth,
                "Owner",
                poiDebugState.workstationOwnerDescription(),
                TEXT_MUTED);
        currentY = this.drawPoiDebugLine(
                guiGraphics,
                layout.x() + 8,
                currentY,
                textWidth,
                "Bed",
                poiDebugState.linkedBedDescription(),
                TEXT_MUTED);
        currentY = this.drawPoiDebugLine(
                guiGraphics,
                layout.x() + 8,
                currentY,
                textWidth,
                "Restock",
                poiDebugState.restockFailureReason(),
                TEXT_MUTED);
        this.drawPoiDebugLine(
                guiGraphics,
                layout.x() + 8,
                currentY,
                textWidth,
                "State",
                poiDebugState.professionDebugText(),
                TEXT_MUTED);
        guiGraphics.method_44380();
    }

    private void renderInventoryPanel(
            final class_332 guiGraphics,
            final InventoryPanelLayout layout,
            final int mouseX,
            final int mouseY,
            final VillagerInfoState villagerInfoState) {
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Inventory"), layout.x() + 8, layout.y() + 6, TEXT_ACCENT, false);
        // The grid geometry here must match slotIndexAt exactly, or clicks and tooltips will land
        // on the wrong slot.
        final int gridWidth = ((SLOTS_PER_ROW * SLOT_SIZE) + ((SLOTS_PER_ROW - 1) * SLOT_SPACING));
        final int gridX = layout.x() + ((layout.width() - gridWidth) / 2);
        final int gridY = layout.y() + 22;

        for (int index = 0; index < villagerInfoState.inventorySlots().size(); index++) {
            final int column = index % SLOTS_PER_ROW;
            final int row = index / SLOTS_PER_ROW;
            final int slotX = gridX + (column * (SLOT_SIZE + SLOT_SPACING));
            final int slotY = gridY + (row * (SLOT_SIZE + SLOT_SPACING));
            guiGraphics.method_25294(slotX, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, 0xB0151B20);
            guiGraphics.method_49601(slotX, slotY, SLOT_SIZE, SLOT_SIZE, PANEL_BORDER);
            final class_1799 stack =
                    ClientItemStackSnapshots.toClientItemStack(villagerInfoState.inventorySlots().get(index));
            if (!stack.method_7960()) {
                // Items are inset by 1 pixel inside the 18-pixel slot, and the stack's overlay
                // text is drawn on top.
                guiGraphics.method_51427(stack, slotX + 1, slotY + 1);
                guiGraphics.method_51431(this.field_22793, stack, slotX + 1, slotY + 1);
            }
        }

        // The row count rounds up. Example: 8 slots give 2 rows, so the summary sits at gridY +
        // 2*22 + 6 = gridY+50. With 0 slots it sits at gridY+6.
        final int textY = gridY + (((villagerInfoState.inventorySlots().size() + SLOTS_PER_ROW - 1) / SLOTS_PER_ROW) * (SLOT_SIZE + SLOT_SPACING)) + 6;
        guiGraphics.method_27534(
                this.field_22793,
                class_2561.method_43469(
                        "screen.villager_ordinance.inventory_slots_used",
                        this.occupiedSlotCount(villagerInfoState.inventorySlots()),
                        villagerInfoState.inventorySlots().size()),
                layout.x() + (layout.width() / 2),
                textY,
                TEXT_PRIMARY);
        // The hint below the summary picks its translation key from emptyInventoryActionEnabled
        // and wraps to the panel width minus 16.
        guiGraphics.method_51440(
                this.field_22793,
                class_2561.method_43471(villagerInfoState.emptyInventoryActionEnabled()
                        ? "screen.villager_ordinance.inventory_overflow_hint"
                        : "screen.villager_ordinance.inventory_empty_disabled"),
                layout.x() + 8,
                textY + 12,
                layout.width() - 16,
                TEXT_MUTED);
    }

    private class_1799 hoveredInventoryStack(
            final int mouseX,
            final int mouseY,
            final InventoryPanelLayout layout,
            final VillagerInfoState villagerInfoState) {
        final int slotIndex = this.slotIndexAt(mouseX, mouseY, layout, villagerInfoState.inventorySlots().size());
        if (slotIndex < 0) {
            // Mouse positions outside every slot return class_1799.field_8037. An occupied slot
            // returns its converted stack.
            return class_1799.field_8037;
        }
        return ClientItemStackSnapshots.toClientItemStack(villagerInfoState.inventorySlots().get(slotIndex));
    }

    /**
     * Checks each slot in a linear scan. Bounds are half-open and cover only the 18-pixel square,
     * so the 4-pixel gaps match nothing. Example: a point at gridX+23, gridY+5 falls in column 1
     * (gridX+22 to +40) and returns 1. The method returns -1 when no slot matches.
     */
    private int slotIndexAt(
            final double mouseX,
            final double mouseY,
            final InventoryPanelLayout layout,
            final int slotCount) {
        final int gridWidth = ((SLOTS_PER_ROW * SLOT_SIZE) + ((SLOTS_PER_ROW - 1) * SLOT_SPACING));
        final int gridX = layout.x() + ((layout.width() - gridWidth) / 2);
        final int gridY = layout.y() + 22;
        for (int index = 0; index < slotCount; index++) {
            final int column = index % SLOTS_PER_ROW;
            final int row = index / SLOTS_PER_ROW;
            final int slotX = gridX + (column * (SLOT_SIZE + SLOT_SPACING));
            final int slotY = gridY + (row * (SLOT_SIZE + SLOT_SPACING));
            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                return index;
            }
        }
        return -1;
    }

    private void positionPoiButtons(
            final PoiPanelLayout layout,
            final List<PoiDebugState.PoiAction> availableActions) {
        // All POI buttons are hidden first, so actions missing from the new list never stay
        // visible from an earlier call.
        for (final class_4185 button : this.poiButtons.values()) {
            button.field_22764 = false;
        }
        if (layout == null || availableActions.isEmpty()) {
            return;
        }

        final int columns = this.poiButtonColumns(availableActions.size());
        final int totalSpacing = (columns - 1) * POI_BUTTON_COLUMN_SPACING;
        // Example: a 264-wide panel with 4 actions has 2 columns and one 4-pixel gap, giving
        // max(52, (264 - 16 - 4) / 2) = 122 pixels per button.
        final int buttonWidth = Math.max(52, (layout.width() - 16 - totalSpacing) / columns);
        final int buttonX = layout.x() + 8;
        // Buttons are anchored to the panel's bottom. With a 72-high panel and 2 rows, the first
        // row starts 72 - 48 - 4 = 20 pixels below the top.
        final int buttonY = layout.y()
                + layout.height()
                - (this.poiActionRowCount(availableActions.size()) * POI_BUTTON_ROW_SPACING)
                - 4;
        int index = 0;
        for (final PoiDebugState.PoiAction action : availableActions) {
            // The lookup never misses, because method_25426 created a button for every PoiAction
            // value.
            final class_4185 button = this.poiButtons.get(action);
            final int column = index % columns;
            final int row = index / columns;
            button.method_48229(buttonX + (column * (buttonWidth + POI_BUTTON_COLUMN_SPACING)), buttonY + (row * POI_BUTTON_ROW_SPACING));
            button.method_25358(buttonWidth);
            button.field_22764 = true;
            button.field_22763 = true;
            index++;
        }
    }

    /**
     * Rows are the action count divided by the column count, rounded up. Zero actions give zero
     * rows, which lets callers skip reserving any button space.
     */
    private int poiActionRowCount(final int visibleActionCount) {
        if (visibleActionCount <= 0) {
            return 0;
        }
        final int columns = this.poiButtonColumns(visibleActionCount);
        return (visibleActionCount + columns - 1) / columns;
    }

    /**
     * 1 action gives 1 column, 2 give 2, 3 give 3 in a single row, and 4 or more give 2 columns.
     * So 4 actions form a 2x2 grid and 5 form 3 rows.
     */
    private int poiButtonColumns(final int visibleActionCount) {
        if (visibleActionCount <= 1) {
            return 1;
        }
        if (visibleActionCount == 2) {
            return 2;
        }
        return visibleActionCount <= 3 ? 3 : 2;
    }

    private int drawPoiDebugLine(
            final class_332 guiGraphics,
            final int x,
            final int y,
            final int width,
            final String label,
            final String value,
            final int color) {
        // Draws "label: value" wrapped to the given width. It returns the next y: this y plus the
        // wrapped height plus a 3-pixel gap.
        final class_2561 line = class_2561.method_43470(label + ": " + value);
        guiGraphics.method_51440(this.field_22793, line, x, y, width, color);
        return y + this.field_22793.method_44378(line, width) + 3;
    }

    /**
     * Builds the info panel's sections in a fixed order. Lines inside a section get 2 pixels after
     * them, and a section's last line gets 5 via a placeholder line or bumpLastLineSpacing. Detail
     * lines are indented 10 pixels.
     */
    private List<InfoPanelLine> infoPanelLines(final VillagerInfoState villagerInfoState) {
        final List<InfoPanelLine> lines = new java.util.ArrayList<InfoPanelLine>();
        lines.add(this.infoLine("Breeding", TEXT_ACCENT, 2));
        lines.add(this.infoLine("Ready: " + this.yesNo(villagerInfoState.willingToBreed()), TEXT_PRIMARY, 2));
        lines.add(this.infoLine("Cooldown: " + villagerInfoState.breedingCooldownSeconds() + "s remaining", TEXT_PRIMARY, 2));
        // The grow-up line appears only while the value is positive.
        if (villagerInfoState.babyGrowthSeconds() > 0L) {
            lines.add(this.infoLine("Grow Up: " + villagerInfoState.babyGrowthSeconds() + "s remaining", TEXT_PRIMARY, 2));
        }
        lines.add(this.infoLine("Missing Checks", TEXT_MUTED, 2));
        if (villagerInfoState.missingBreedingRequirements().isEmpty()) {
            lines.add(this.indentedInfoLine("- None", TEXT_MUTED, 5, 10));
        } else {
            for (final String requirement : villagerInfoState.missingBreedingRequirements()) {
                lines.add(this.indentedInfoLine("- " + requirement, TEXT_MUTED, 2, 10));
            }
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
            for (final String gossipLine : villagerInfoState.playerGossipLines()) {
                lines.add(this.indentedInfoLine("- " + gossipLine, TEXT_MUTED, 2, 10));
            }
            this.bumpLastLineSpacing(lines, 5);
        }
        lines.add(this.infoLine("Iron Golems", TEXT_ACCENT, 2));
        if (villagerInfoState.ironGolemInfoLines().isEmpty()) {
            lines.add(this.indentedInfoLine("No synced iron golem data.", TEXT_MUTED, 5, 10));
        } else {
            for (final String line : villagerInfoState.ironGolemInfoLines()) {
                lines.add(this.indentedInfoLine(line, TEXT_MUTED, 2, 10));
            }
            this.bumpLastLineSpacing(lines, 5);
        }
        lines.add(this.infoLine("Trade Pricing", TEXT_ACCENT, 2));
        if (villagerInfoState.pricingBreakdownLines().isEmpty()) {
            lines.add(this.indentedInfoLine("No synced pricing data.", TEXT_MUTED, 2, 10));
        } else {
            boolean firstOffer = true;
            for (final String pricingLine : villagerInfoState.pricingBreakdownLines()) {
                // Pricing lines starting with "Offer " are headers drawn unindented. Every header
                // after the first first widens the gap after the previous line to 6 pixels. Other
                // pricing lines have their leading whitespace stripped and are indented 12.
                if (pricingLine.startsWith("Offer ")) {
                    if (!firstOffer) {
                        this.bumpLastLineSpacing(lines, 6);
                    }
                    lines.add(this.infoLine(pricingLine, TEXT_PRIMARY, 2));
                    firstOffer = false;
                } else {
                    lines.add(this.indentedInfoLine(pricingLine.stripLeading(), TEXT_MUTED, 2, 12));
                }
            }
            this.bumpLastLineSpacing(lines, 4);
        }
        // Returns an unmodifiable copy, so the rendering and measuring callers cannot change the
        // built list.
        return List.copyOf(lines);
    }

    private int infoPanelContentHeight(
            final InfoPanelLayout layout,
            final VillagerInfoState villagerInfoState) {
        // Repeats the full line build and wrap measurement on every call, which happens once per
        // scroll event.
        int height = 0;
        for (final InfoPanelLine line : this.infoPanelLines(villagerInfoState)) {
            final int lineWidth = Math.max(24, layout.width() - 16 - line.indentPixels());
            height += this.field_22793.method_44378(line.text(), lineWidth) + line.spacingAfter();
        }
        return height;
    }

    private int clampInfoPanelScrollOffset(
            final int value,
            final InfoPanelLayout layout,
            final VillagerInfoState villagerInfoState) {
        // 26 pixels of the panel are treated as header and padding. Example: content 300 in an
        // 82-high panel leaves 56 visible, so scrolling stops at 244. Content shorter than the
        // visible area pins the offset at 0.
        final int visibleHeight = Math.max(1, layout.height() - 26);
        return Math.max(0, Math.min(
                Math.max(0, this.infoPanelContentHeight(layout, villagerInfoState) - visibleHeight),
                value));
    }

    private int poiPanelContentHeight(
            final PoiPanelLayout layout,
            final PoiDebugState poiDebugState) {
        final int textWidth = layout.width() - 16;
        int height = 0;
        // These strings copy renderPoiPanel's label and value text so the measured height matches
        // what is drawn.
        height += this.field_22793.method_44378(class_2561.method_43470("Job Site: " + (poiDebugState.hasValidJobSite() ? "Valid" : "Missing")), textWidth) + 3;
        height += this.field_22793.method_44378(class_2561.method_43470("Profession Match: " + (poiDebugState.workstationMatchesProfession() ? "Yes" : "No")), textWidth) + 3;
        height += this.field_22793.method_44378(class_2561.method_43470("Owner: " + poiDebugState.workstationOwnerDescription()), textWidth) + 3;
        height += this.field_22793.method_44378(class_2561.method_43470("Bed: " + poiDebugState.linkedBedDescription()), textWidth) + 3;
        height += this.field_22793.method_44378(class_2561.method_43470("Restock: " + poiDebugState.restockFailureReason()), textWidth) + 3;
        height += this.field_22793.method_44378(class_2561.method_43470("State: " + poiDebugState.professionDebugText()), textWidth) + 3;
        return height;
    }

    private int clampPoiDebugScrollOffset(
            final int value,
            final PoiPanelLayout layout,
            final PoiDebugState poiDebugState) {
        final int buttonRows = this.poiActionRowCount(poiDebugState.availableActions().size());
        final int buttonSpace = buttonRows <= 0 ? 0 : (buttonRows * POI_BUTTON_ROW_SPACING) + 4;
        // The button area is subtracted from the visible height. Example: a 72-high panel with 4
        // actions gives 72 - 22 - 52 = -2, floored to 1, so nearly all the text becomes scroll
        // range.
        final int visibleHeight = Math.max(1, layout.height() - 22 - buttonSpace);
        return Math.max(0, Math.min(
                Math.max(0, this.poiPanelContentHeight(layout, poiDebugState) - visibleHeight),
                value));
    }

    private boolean isMouseInInfoPanel(final double mouseX, final double mouseY, final InfoPanelLayout layout) {
        // Both edges are inclusive, unlike the half-open slot hit test.
        return mouseX >= layout.x()
                && mouseX <= layout.x() + layout.width()
                && mouseY >= layout.y()
                && mouseY <= layout.y() + layout.height();
    }

    private boolean isMouseInPoiPanel(final double mouseX, final double mouseY, final PoiPanelLayout layout) {
        return mouseX >= layout.x()
                && mouseX <= layout.x() + layout.width()
                && mouseY >= layout.y()
                && mouseY <= layout.y() + layout.height();
    }

    private void drawInsetPanelBackground(
            final class_332 guiGraphics,
            final int x,
            final int y,
            final int width,
            final int height) {
        // The same fill color and border are used for the slot backgrounds.
        guiGraphics.method_25294(x, y, x + width, y + height, 0xB0151B20);
        guiGraphics.method_49601(x, y, width, height, PANEL_BORDER);
    }

    @Override
    public List<JeiExclusionArea> villagerOrdinanceJeiExclusionAreas() {
        // Covers the whole outer panel. It is recomputed on each call, so it follows screen
        // resizes.
        final PanelLayout layout = this.layout();
        return List.of(new JeiExclusionArea(layout.panelX(), layout.panelY(), layout.panelWidth(), layout.panelHeight()));
    }

    /**
     * Counts slots whose snapshot is not empty. This feeds the "used of total" summary.
     */
    private int occupiedSlotCount(final List<ItemStackSnapshot> inventorySlots) {
        int occupied = 0;
        for (final ItemStackSnapshot inventorySlot : inventorySlots) {
            if (!inventorySlot.empty()) {
                occupied++;
            }
        }
        return occupied;
    }

    /**
     * Records are immutable, so the last line is replaced with a copy that has the new spacing. An
     * empty list is left unchanged.
     */
    private void bumpLastLineSpacing(final List<InfoPanelLine> lines, final int spacingAfter) {
        if (lines.isEmpty()) {
            return;
        }
        final InfoPanelLine lastLine = lines.get(lines.size() - 1);
        lines.set(lines.size() - 1, new InfoPanelLine(lastLine.text(), lastLine.color(), spacingAfter, lastLine.indentPixels()));
    }

    private InfoPanelLine infoLine(final String text, final int color, final int spacingAfter) {
        return new InfoPanelLine(class_2561.method_43470(text), color, spacingAfter, 0);
    }

    private InfoPanelLine indentedInfoLine(
            final String text,
            final int color,
            final int spacingAfter,
            final int indentPixels) {
        return new InfoPanelLine(class_2561.method_43470(text), color, spacingAfter, indentPixels);
    }

    private String yesNo(final boolean value) {
        return value ? "Yes" : "No";
    }

    @Environment(EnvType.CLIENT)
    private record PanelLayout(int panelX, int panelY, int panelWidth, int panelHeight) {
    }

    @Environment(EnvType.CLIENT)
    private record InfoPanelLayout(int x, int y, int width, int height) {
    }

    @Environment(EnvType.CLIENT)
    private record PoiPanelLayout(int x, int y, int width, int height) {
    }

    @Environment(EnvType.CLIENT)
    private record InventoryPanelLayout(int x, int y, int width, int height) {
    }

    /**
     * spacingAfter is added below the line's wrapped height. indentPixels shifts the line right
     * and shrinks its wrap width by the same amount.
     */
    @Environment(EnvType.CLIENT)
    private record InfoPanelLine(class_2561 text, int color, int spacingAfter, int indentPixels) {
    }
}
