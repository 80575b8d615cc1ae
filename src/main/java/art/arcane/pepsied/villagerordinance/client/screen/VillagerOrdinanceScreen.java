/*
 * Draws a client-side status screen for one villager from a VillagerOrdinanceScreenData snapshot,
 * which comes from the latest synced state or, failing that, from VillagerOrdinancePreviewFactory.
 * Each frame lays out a trade list, a cycle status panel, a villager panel and an optional POI
 * debug panel. The width and height fields set every position. A row under the mouse is returned
 * from the trade panel and shown as a tooltip after the widgets are drawn. Three buttons along the
 * bottom open the trade browser through the packet sender, toggle the POI panel, or close the
 * screen.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.village.VillageTradeBrowserClientController;
import art.arcane.pepsied.villagerordinance.network.client.ClientPacketSender;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public final class VillagerOrdinanceScreen extends Minecraft1211Screen {
    /**
     * Fill and border colours for panels and rows, and text colours, all as packed integer colours
     * with an alpha byte.
     */
    private static final int PANEL_BACKGROUND = 0xCC11161B;
    private static final int PANEL_BORDER = 0xFF567A8A;
    private static final int VISIBLE_ROW = 0xCC234A2C;
    private static final int LOCKED_ROW = 0xCC30343C;
    private static final int ROW_BORDER = 0xFF8FA5B3;
    private static final int TEXT_PRIMARY = 0xFFEAF4F6;
    private static final int TEXT_MUTED = 0xFFA8B8C2;
    private static final int TEXT_LOCKED = 0xFFD0D6DB;
    private static final int TEXT_ACCENT = 0xFFF7C65D;

    private final VillagerOrdinanceScreenData screenData;
    /**
     * May be null when the screen is built through the no-argument preview, which leaves the trade
     * browser unreachable.
     */
    private final ClientPacketSender packetSender;
    /**
     * Read on every frame by method_25394. When true, it shrinks the trade and status panels by
     * 118 pixels to make room for the POI panel. The toggle button flips it.
     */
    private boolean showPoiDebugPanel = true;

    private VillagerOrdinanceScreen(VillagerOrdinanceScreenData screenData, ClientPacketSender packetSender) {
        super(class_2561.method_43471("screen.villager_ordinance.title"));
        this.screenData = screenData;
        this.packetSender = packetSender;
    }

    /**
     * Uses the most recent synced villager state if one exists, and otherwise builds placeholder
     * data. No packet sender is passed, so the trade browser button is created but not usable.
     */
    public static VillagerOrdinanceScreen preview() {
        VillagerOrdinanceScreenData screenData = VillagerOrdinanceClientSyncState.latestState()
                .map(VillagerOrdinanceScreenData::fromSyncedState)
                .orElseGet(VillagerOrdinancePreviewFactory::create);
        return new VillagerOrdinanceScreen(screenData, null);
    }

    public static VillagerOrdinanceScreen preview(ClientPacketSender packetSender) {
        VillagerOrdinanceScreenData screenData = VillagerOrdinanceClientSyncState.latestState()
                .map(VillagerOrdinanceScreenData::fromSyncedState)
                .orElseGet(VillagerOrdinancePreviewFactory::create);
        return new VillagerOrdinanceScreen(screenData, packetSender);
    }

    @Override
    protected void method_25426() {
        // Buttons are placed right to left, starting 24 pixels in from the right edge with 8-pixel
        // gaps. At width 854, for example, close starts at 746, the POI toggle at 640 and the
        // trade browser at 516, all 28 pixels above the bottom.
        int buttonY = this.field_22790 - 28;
        int closeButtonWidth = 84;
        int togglePoiButtonWidth = 98;
        int tradeBrowserButtonWidth = 116;
        int buttonGap = 8;
        int closeButtonX = this.field_22789 - 24 - closeButtonWidth;
        int togglePoiButtonX = closeButtonX - buttonGap - togglePoiButtonWidth;
        int tradeBrowserButtonX = togglePoiButtonX - buttonGap - tradeBrowserButtonWidth;

        class_4185 tradeBrowserButton = method_37063(
                class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.trade_browser_button"), button -> openTradeBrowser())
                    .method_46434(tradeBrowserButtonX, buttonY, tradeBrowserButtonWidth, 20)
                    .method_46431()
        );
        // field_22763 follows whether a sender exists. openTradeBrowser also returns early without
        // one, so a click can never send through a null sender.
        tradeBrowserButton.field_22763 = packetSender != null;
        method_37063(
                class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.toggle_poi"), button -> showPoiDebugPanel = !showPoiDebugPanel)
                .method_46434(togglePoiButtonX, buttonY, togglePoiButtonWidth, 20)
                .method_46431()
        );
        method_37063(
                class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.close"), button -> method_25419())
                .method_46434(closeButtonX, buttonY, closeButtonWidth, 20)
                .method_46431()
        );
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        method_25420(guiGraphics, mouseX, mouseY, partialTick);

        int contentLeft = 22;
        int contentTop = 20;
        int contentWidth = this.field_22789 - 44;
        int contentHeight = this.field_22790 - 56;
        // The status column is a third of the content width, clamped to 180..220. At width 854 the
        // content is 810, so the column is 220 and the trades get 810 - 220 - 12 = 578.
        int statusWidth = Math.min(220, Math.max(180, contentWidth / 3));
        int tradeWidth = contentWidth - statusWidth - 12;
        // 118 is the 106-pixel POI panel plus its 12-pixel gap, so with the panel shown the trade
        // panel ends exactly where the POI panel begins.
        int tradeHeight = showPoiDebugPanel ? contentHeight - 118 : contentHeight;

        guiGraphics.method_51439(this.field_22793, this.field_22785, contentLeft, 8, TEXT_PRIMARY, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Preview screen bound to O for both Fabric and Forge client builds."), contentLeft, 96, TEXT_MUTED, false);

        // The hovered offer is captured here but drawn only after renderWidgets, so the tooltip is
        // painted over the buttons rather than under them.
        OfferSnapshot hoveredOffer = renderTradePanel(guiGraphics, contentLeft, contentTop, tradeWidth, tradeHeight, mouseX, mouseY);
        renderCyclePanel(guiGraphics, contentLeft + tradeWidth + 12, contentTop, statusWidth, 160);
        // The villager panel starts 172 below the top, which is the 160-pixel cycle panel plus a
        // 12-pixel gap, and ends level with the trade panel.
        renderVillagerPanel(guiGraphics, contentLeft + tradeWidth + 12, contentTop + 172, statusWidth, tradeHeight - 172);
        if (showPoiDebugPanel) {
            renderPoiPanel(guiGraphics, contentLeft, contentTop + tradeHeight + 12, contentWidth, 106);
        }

        renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
        if (hoveredOffer != null) {
            guiGraphics.method_51447(this.field_22793, buildOfferTooltip(hoveredOffer), mouseX, mouseY);
        }
    }

    /**
     * Draws one 24-pixel row per offer with a 6-pixel gap, starting 34 pixels below the panel top,
     * and returns the offer whose row contains the mouse, or null. Rows are 30 pixels apart, so
     * the inclusive hover bounds of two rows never overlap.
     */
    private OfferSnapshot renderTradePanel(class_332 guiGraphics, int x, int y, int width, int height, int mouseX, int mouseY) {
        drawPanel(guiGraphics, x, y, width, height, class_2561.method_43470("Trades"));
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Visible " + screenData.tradeViewState().visibleOffers().size() + " / Locked " + screenData.tradeViewState().lockedOffers().size()), x + 10, y + 18, TEXT_MUTED, false);

        OfferSnapshot hovered = null;
        int rowY = y + 34;
        for (OfferSnapshot offer : screenData.tradeViewState().offers()) {
            int rowHeight = 24;
            int rowBottom = rowY + rowHeight;
            // The hover test uses the same bounds as the row fill, so only rows that are actually
            // drawn can be returned.
            boolean hoveredRow = mouseX >= x + 8 && mouseX <= x + width - 8 && mouseY >= rowY && mouseY <= rowBottom;
            int fill = offer.isLocked() ? LOCKED_ROW : VISIBLE_ROW;
            guiGraphics.method_25294(x + 8, rowY, x + width - 8, rowBottom, fill);
            guiGraphics.method_49601(x + 8, rowY, width - 16, rowHeight, ROW_BORDER);

            // Shows the user-facing row, tier and slot, plus the sell item without its namespace
            // prefix.
            class_2561 leftLabel = class_2561.method_43470("#" + offer.meta().userFacingTradeRow() + "  T" + offer.meta().userFacingTier() + ":" + offer.meta().userFacingSlotInTier() + "  " + shortItemName(offer.sellItem().itemId()));
            String buyLabel = shortItemName(offer.firstBuyItem().itemId()) + " x" + offer.firstBuyItem().count();
            // Only a non-empty second buy item is appended, giving for example "emerald x5 + book
            // x1".
            if (!offer.secondBuyItem().empty()) {
                buyLabel += " + " + shortItemName(offer.secondBuyItem().itemId()) + " x" + offer.secondBuyItem().count();
            }
            guiGraphics.method_51439(this.field_22793, leftLabel, x + 14, rowY + 5, offer.isLocked() ? TEXT_LOCKED : TEXT_PRIMARY, false);
            guiGraphics.method_51439(this.field_22793, class_2561.method_43470(buyLabel), x + 14, rowY + 14, TEXT_MUTED, false);
            guiGraphics.method_51439(this.field_22793, class_2561.method_43470(offer.isLocked() ? "LOCKED" : "VISIBLE"), x + width - 64, rowY + 9, offer.isLocked() ? TEXT_ACCENT : TEXT_PRIMARY, false);

            if (hoveredRow) {
                hovered = offer;
            }
            rowY += rowHeight + 6;
            // Checked after drawing, so the first row always appears even in a too-short panel.
            // With height 100, the second row (64..88) fits under the limit of 92 but the third
            // (94..118) does not, so two rows are drawn.
            if (rowY + rowHeight > y + height - 8) {
                break;
            }
        }
        return hovered;
    }

    /**
     * Lines step down 16 pixels each. The per-tick and nearest-match lines appear only when their
     * conditions hold, so later lines shift down by the rows actually shown.
     */
    private void renderCyclePanel(class_332 guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, class_2561.method_43470("Cycle Status"));
        CycleViewState cycleViewState = screenData.cycleViewState();
        int lineY = y + 22;
        drawLabelValue(guiGraphics, x, lineY, width, "Status", cycleViewState.status().name());
        lineY += 16;
        drawLabelValue(guiGraphics, x, lineY, width, "Rerolls", formatRerollOdds(cycleViewState.rerollsUsed()));
        if (showsDynamicRerollsPerTick(cycleViewState)) {
            lineY += 16;
            drawLabelValue(guiGraphics, x, lineY, width, "Rerolls/tick", formatRerollsPerTick(cycleViewState));
        }
        if (hasNearestMatchDetails(cycleViewState)) {
            lineY += 16;
            drawLabelValue(guiGraphics, x, lineY, width, "Score", formatScoreProgress(cycleViewState.nearestMatch().matchedScore(), cycleViewState.nearestMatch().totalScore()));
            lineY += 16;
            drawLabelValue(guiGraphics, x, lineY, width, "Fields", formatCountProgress(cycleViewState.nearestMatch().matchedFields(), cycleViewState.nearestMatch().totalFields()));
            lineY += 16;
            drawLabelValue(guiGraphics, x, lineY, width, "Conditions", formatCountProgress(cycleViewState.nearestMatch().matchedConditions(), cycleViewState.nearestMatch().totalConditions()));
        }
        lineY += 16;
        drawLabelValue(guiGraphics, x, lineY, width, "Elapsed", CycleElapsedFormatter.formatTicks(cycleViewState.elapsedTicks()));
        lineY += 16;
        drawLabelValue(guiGraphics, x, lineY, width, "Tick Delay", cycleViewState.tickDelay() + "t");
        lineY += 16;
        drawLabelValue(guiGraphics, x, lineY, width, "Max Time", CycleElapsedFormatter.formatTicks(cycleViewState.maxDurationTicks()));

        lineY += 20;
        CycleViewState.CycleStopState stopState = cycleViewState.lastStop();
        if (stopState != null) {
            guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Stop Reason"), x + 10, lineY, TEXT_ACCENT, false);
            lineY += 12;
            // The stop message is drawn with a width limit of width - 20 and is given 28 pixels of
            // height before the match lines that follow.
            guiGraphics.method_51440(this.field_22793, class_2561.method_43470(stopState.uiMessage()), x + 10, lineY, width - 20, TEXT_PRIMARY);
            lineY += 28;
            // Match details are drawn only when the stop recorded a match. A stop without one
            // shows just the reason text.
            if (stopState.match() != null) {
                String matchSource = stopState.match().lockedOffer() ? "Locked Preview" : "Visible Offer";
                drawLabelValue(guiGraphics, x, lineY, width, "Match", matchSource);
                lineY += 16;
                drawLabelValue(guiGraphics, x, lineY, width, "Matched Row", "#" + stopState.match().userFacingTradeRow());
            }
        }
    }

    private void renderVillagerPanel(class_332 guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, class_2561.method_43470("Villager"));
        VillagerTarget villager = screenData.tradeViewState().villager();
        int lineY = y + 22;
        drawLabelValue(guiGraphics, x, lineY, width, "Entity Id", String.valueOf(villager.entityId()));
        lineY += 16;
        // Only the first 8 characters of the UUID's string form are shown, followed by an
        // ellipsis.
        drawLabelValue(guiGraphics, x, lineY, width, "UUID", villager.villagerUuid().toString().substring(0, 8) + "...");
        lineY += 16;
        drawLabelValue(guiGraphics, x, lineY, width, "Dimension", villager.worldPosition().dimensionId());
        lineY += 16;
        drawLabelValue(guiGraphics, x, lineY, width, "Position", villager.worldPosition().x() + ", " + villager.worldPosition().y() + ", " + villager.worldPosition().z());
    }

    private void renderPoiPanel(class_332 guiGraphics, int x, int y, int width, int height) {
        drawPanel(guiGraphics, x, y, width, height, class_2561.method_43470("POI Debug"));
        PoiDebugState poiDebugState = screenData.poiDebugState();
        int lineY = y + 22;
        drawLabelValue(guiGraphics, x, lineY, width, "Job Site", poiDebugState.hasValidJobSite() ? "Valid" : "Missing");
        lineY += 16;
        drawLabelValue(guiGraphics, x, lineY, width, "Workstation Match", poiDebugState.workstationMatchesProfession() ? "Yes" : "No");
        lineY += 16;
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Owner: " + poiDebugState.workstationOwnerDescription()), x + 10, lineY, TEXT_PRIMARY, false);
        lineY += 12;
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Bed: " + poiDebugState.linkedBedDescription()), x + 10, lineY, TEXT_PRIMARY, false);
        lineY += 12;
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Restock: " + poiDebugState.restockFailureReason()), x + 10, lineY, TEXT_PRIMARY, false);
        lineY += 12;
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Actions: " + poiDebugState.availableActions()), x + 10, lineY, TEXT_MUTED, false);
    }

    private void drawPanel(class_332 guiGraphics, int x, int y, int width, int height, class_2561 title) {
        guiGraphics.method_25294(x, y, x + width, y + height, PANEL_BACKGROUND);
        guiGraphics.method_49601(x, y, width, height, PANEL_BORDER);
        guiGraphics.method_51439(this.field_22793, title, x + 10, y + 8, TEXT_PRIMARY, false);
    }

    /**
     * Both the field_22787 reference and a sender are needed. Missing either turns the click into
     * a no-op.
     */
    private void openTradeBrowser() {
        if (field_22787 == null || packetSender == null) {
            return;
        }
        VillageTradeBrowserClientController.open(field_22787, packetSender);
    }

    /**
     * Labels sit 10 pixels from the left edge. The value's x is pulled back by its measured width
     * so that its right end sits 10 pixels in from the right edge.
     */
    private void drawLabelValue(class_332 guiGraphics, int x, int y, int width, String label, String value) {
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(label), x + 10, y, TEXT_MUTED, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(value), x + width - 10 - this.field_22793.method_1727(value), y, TEXT_PRIMARY, false);
    }

    /**
     * Builds the tooltip as text lines, then converts each one with method_30937 into the list
     * type that method_51447 takes. The second buy item and the enchantment block are added only
     * when present, and enchantment ids are shortened the same way as item ids.
     */
    private List<class_5481> buildOfferTooltip(OfferSnapshot offer) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470((offer.isLocked() ? "Locked Preview" : "Visible Trade") + "  Row #" + offer.meta().userFacingTradeRow()));
        lines.add(class_2561.method_43470("Tier " + offer.meta().userFacingTier() + " Slot " + offer.meta().userFacingSlotInTier()));
        lines.add(class_2561.method_43470("Sell: " + shortItemName(offer.sellItem().itemId()) + " x" + offer.sellItem().count()));
        lines.add(class_2561.method_43470("Buy 1: " + shortItemName(offer.firstBuyItem().itemId()) + " x" + offer.firstBuyItem().count()));
        if (!offer.secondBuyItem().empty()) {
            lines.add(class_2561.method_43470("Buy 2: " + shortItemName(offer.secondBuyItem().itemId()) + " x" + offer.secondBuyItem().count()));
        }
        lines.add(class_2561.method_43470("Base Price: " + offer.basePrice()));
        if (!offer.sellItemEnchantments().isEmpty()) {
            lines.add(class_2561.method_43470("Enchantments:"));
            for (EnchantmentSnapshot enchantment : offer.sellItemEnchantments()) {
                lines.add(class_2561.method_43470(" - " + shortItemName(enchantment.enchantmentId()) + " " + enchantment.level()));
            }
        }
        return lines.stream().map(class_2561::method_30937).toList();
    }

    /**
     * Drops everything up to and including the first colon, so "minecraft:emerald" becomes
     * "emerald". An id with no colon is returned unchanged.
     */
    private String shortItemName(String rawId) {
        int separator = rawId.indexOf(':');
        return separator >= 0 ? rawId.substring(separator + 1) : rawId;
    }

    /**
     * Shows the count with 100 divided by it as a percentage. For example, 8 gives "8 (12.500%)".
     * Zero or negative counts skip the division and always read "0 (n/a)", even for a negative
     * value.
     */
    private String formatRerollOdds(int rerollsUsed) {
        if (rerollsUsed <= 0) {
            return "0 (n/a)";
        }
        double probabilityPercent = 100.0D / rerollsUsed;
        // Locale.ROOT keeps the decimal separator a dot whatever the player's locale is.
        return rerollsUsed + " (" + String.format(Locale.ROOT, "%.3f%%", probabilityPercent) + ")";
    }

    /**
     * The score, fields and conditions lines are shown together as soon as any one of the three
     * totals is positive.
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
     * A non-positive count means no last value is available. A count of 5 gives "Dynamic (5
     * last)".
     */
    private String formatRerollsPerTick(CycleViewState cycleViewState) {
        if (cycleViewState.rerollsPerTick() <= 0) {
            return "Dynamic";
        }
        return "Dynamic (" + cycleViewState.rerollsPerTick() + " last)";
    }

    /**
     * A non-positive total skips the division and marks the percentage n/a. A matched score of 1.5
     * against 4 gives "1.5/4 (37.500%)".
     */
    private String formatScoreProgress(double matched, double total) {
        if (total <= 0.0D) {
            return formatScore(matched) + "/" + formatScore(total) + " (n/a)";
        }
        double percent = (matched / total) * 100.0D;
        return formatScore(matched) + "/" + formatScore(total) + " (" + String.format(Locale.ROOT, "%.3f%%", percent) + ")";
    }

    private String formatCountProgress(int matched, int total) {
        return matched + "/" + total;
    }

    /**
     * Whole numbers within 1e-9 print with no decimals, so 3.0 becomes "3". Other values are
     * formatted to three places and then stripped of trailing zeros and a dangling dot: 2.5
     * becomes "2.500" and then "2.5", and 0.0004 becomes "0.000" and then "0".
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
}
