/*
 * Holds the client-side settings as one immutable record tree: a panel placement, three boolean UI
 * flags, a handheld rotation offset for picked-villager rendering, locate-command distance and
 * glow duration, and a village trade menu with its browse radius, sort mode and a 37-field layout.
 * Each section has a defaults() factory, and the numeric sections have sanitized() methods that
 * rebuild the record with every number clamped into a fixed range; the outer sanitized() calls
 * those. Changes go through with* methods or the layout Builder, which return new instances rather
 * than mutating. Values set that way are not clamped until sanitized() runs.
 */
package art.arcane.pepsied.villagerordinance.config;

import java.util.Objects;

/**
 * Every component is required here; unlike VillageTradeMenuConfig, this record has no fallback for
 * a null part.
 */
public record ClientConfigModel(
        PanelPlacement panelPlacement,
        LocalUiBehaviorConfig localUiBehavior,
        PickedVillagerRenderConfig pickedVillagerRender,
        LocateCommandConfig locateCommand,
        VillageTradeMenuConfig villageTradeMenu
) {
    /**
     * Runs for every construction path, including defaults(), sanitized() and each with* copy, so
     * passing null to any with* method throws NullPointerException whose message is the component
     * name.
     */
    public ClientConfigModel {
        panelPlacement = Objects.requireNonNull(panelPlacement, "panelPlacement");
        localUiBehavior = Objects.requireNonNull(localUiBehavior, "localUiBehavior");
        pickedVillagerRender = Objects.requireNonNull(pickedVillagerRender, "pickedVillagerRender");
        locateCommand = Objects.requireNonNull(locateCommand, "locateCommand");
        villageTradeMenu = Objects.requireNonNull(villageTradeMenu, "villageTradeMenu");
    }

    /**
     * Each numeric default lies inside its sanitize range, and each paired maximum, target or
     * stride is at least its minimum, so sanitized() on this result yields an equal record.
     */
    public static ClientConfigModel defaults() {
        return new ClientConfigModel(
                PanelPlacement.RIGHT,
                LocalUiBehaviorConfig.defaults(),
                PickedVillagerRenderConfig.defaults(),
                LocateCommandConfig.defaults(),
                VillageTradeMenuConfig.defaults()
        );
    }

    /**
     * Only the three sections with numeric ranges are rebuilt; panelPlacement and localUiBehavior
     * have nothing to clamp and are passed on as the same instances. Calling it twice gives the
     * same values as calling it once, because clamping an in-range value returns it unchanged.
     */
    public ClientConfigModel sanitized() {
        return new ClientConfigModel(
                panelPlacement,
                localUiBehavior,
                pickedVillagerRender.sanitized(),
                locateCommand.sanitized(),
                villageTradeMenu.sanitized()
        );
    }

    /**
     * Each with* method keeps the other four components by reference and swaps in one; the new
     * value is not sanitized, so call sanitized() afterward if it may be out of range.
     */
    public ClientConfigModel withPanelPlacement(PanelPlacement value) {
        return new ClientConfigModel(value, localUiBehavior, pickedVillagerRender, locateCommand, villageTradeMenu);
    }

    public ClientConfigModel withLocalUiBehavior(LocalUiBehaviorConfig value) {
        return new ClientConfigModel(panelPlacement, value, pickedVillagerRender, locateCommand, villageTradeMenu);
    }

    public ClientConfigModel withPickedVillagerRender(PickedVillagerRenderConfig value) {
        return new ClientConfigModel(panelPlacement, localUiBehavior, value, locateCommand, villageTradeMenu);
    }

    public ClientConfigModel withLocateCommand(LocateCommandConfig value) {
        return new ClientConfigModel(panelPlacement, localUiBehavior, pickedVillagerRender, value, villageTradeMenu);
    }

    public ClientConfigModel withVillageTradeMenu(VillageTradeMenuConfig value) {
        return new ClientConfigModel(panelPlacement, localUiBehavior, pickedVillagerRender, locateCommand, value);
    }

    /**
     * Any boolean is valid, so this section has no sanitized() method.
     */
    public record LocalUiBehaviorConfig(
            boolean showPoiDebugPanelByDefault,
            boolean disablePoiActionTooltips,
            boolean showXpNeededForNextLevel
    ) {
        /**
         * Only showXpNeededForNextLevel starts on; the other two flags start off.
         */
        public static LocalUiBehaviorConfig defaults() {
            return new LocalUiBehaviorConfig(
                    false,
                    false,
                    true
            );
        }
    }

    public record PickedVillagerRenderConfig(
            int handheldRotationYOffsetDegrees
    ) {
        private static final int MIN_ROTATION_OFFSET_DEGREES = -180;
        private static final int MAX_ROTATION_OFFSET_DEGREES = 180;

        public static PickedVillagerRenderConfig defaults() {
            return new PickedVillagerRenderConfig(0);
        }

        /**
         * Clamps rather than wraps: 270 becomes 180 and -400 becomes -180, not -90 and -40.
         */
        public PickedVillagerRenderConfig sanitized() {
            return new PickedVillagerRenderConfig(
                    clamp(handheldRotationYOffsetDegrees, MIN_ROTATION_OFFSET_DEGREES, MAX_ROTATION_OFFSET_DEGREES)
            );
        }

        /**
         * Math.min caps the value at maximum first, then Math.max lifts it to minimum: clamp(5, 1,
         * 256) is 5 and clamp(0, 1, 256) is 1. Every call in this file passes minimum <= maximum.
         */
        private static int clamp(int value, int minimum, int maximum) {
            return Math.max(minimum, Math.min(maximum, value));
        }
    }

    /**
     * After sanitizing, both fields are at least 1, so zero or negative input becomes 1.
     */
    public record LocateCommandConfig(
            int locateDistanceBlocks,
            int glowDurationSeconds
    ) {
        private static final int MIN_RADIUS = 1;
        private static final int MAX_RADIUS = 256;
        private static final int MIN_DURATION_SECONDS = 1;
        private static final int MAX_DURATION_SECONDS = 600;

        public static LocateCommandConfig defaults() {
            return new LocateCommandConfig(64, 20);
        }

        /**
         * A distance of 0 becomes 1 and 300 becomes 256; a glow of 900 seconds becomes 600.
         */
        public LocateCommandConfig sanitized() {
            return new LocateCommandConfig(
                    clamp(locateDistanceBlocks, MIN_RADIUS, MAX_RADIUS),
                    clamp(glowDurationSeconds, MIN_DURATION_SECONDS, MAX_DURATION_SECONDS)
            );
        }

        /**
         * Same clamp as in PickedVillagerRenderConfig; each nested record keeps its own private
         * copy.
         */
        private static int clamp(int value, int minimum, int maximum) {
            return Math.max(minimum, Math.min(maximum, value));
        }
    }

    /**
     * Unlike the outer record, this section accepts a null sortMode or layout and fills it in,
     * while browseRadiusBlocks is kept as given until sanitized().
     */
    public record VillageTradeMenuConfig(
            int browseRadiusBlocks,
            VillageTradeBrowserSortMode sortMode,
            VillageTradeMenuLayoutConfig layout
    ) {
        private static final int MIN_RADIUS = 8;
        private static final int MAX_RADIUS = 256;

        /**
         * The null substitution covers every constructor, the two-argument form and each with*
         * copy, so withSortMode(null) gives a NAME sort and withLayout(null) gives the default
         * layout.
         */
        public VillageTradeMenuConfig {
            sortMode = sortMode == null ? VillageTradeBrowserSortMode.NAME : sortMode;
            layout = layout == null ? VillageTradeMenuLayoutConfig.defaults() : layout;
        }

        /**
         * For callers that set no layout; it delegates to the canonical constructor with the
         * default layout.
         */
        public VillageTradeMenuConfig(int browseRadiusBlocks, VillageTradeBrowserSortMode sortMode) {
            this(browseRadiusBlocks, sortMode, VillageTradeMenuLayoutConfig.defaults());
        }

        /**
         * The default radius of 256 equals MAX_RADIUS, so the browser starts at the widest allowed
         * range.
         */
        public static VillageTradeMenuConfig defaults() {
            return new VillageTradeMenuConfig(256, VillageTradeBrowserSortMode.NAME, VillageTradeMenuLayoutConfig.defaults());
        }

        /**
         * Clamps the radius to 8..256 and sanitizes the nested layout: a radius of 4 becomes 8 and
         * 1000 becomes 256. Since the compact constructor has already replaced nulls, layout is
         * non-null here and gets layout.sanitized().
         */
        public VillageTradeMenuConfig sanitized() {
            return new VillageTradeMenuConfig(
                    clamp(browseRadiusBlocks, MIN_RADIUS, MAX_RADIUS),
                    sortMode == null ? VillageTradeBrowserSortMode.NAME : sortMode,
                    layout == null ? VillageTradeMenuLayoutConfig.defaults() : layout.sanitized()
            );
        }

        /**
         * The with* copies keep the other two components and do not re-clamp the radius.
         */
        public VillageTradeMenuConfig withBrowseRadiusBlocks(int value) {
            return new VillageTradeMenuConfig(value, sortMode, layout);
        }

        public VillageTradeMenuConfig withSortMode(VillageTradeBrowserSortMode value) {
            return new VillageTradeMenuConfig(browseRadiusBlocks, value, layout);
        }

        public VillageTradeMenuConfig withLayout(VillageTradeMenuLayoutConfig value) {
            return new VillageTradeMenuConfig(browseRadiusBlocks, sortMode, value);
        }

        /**
         * Same clamp as in the other nested records.
         */
        private static int clamp(int value, int minimum, int maximum) {
            return Math.max(minimum, Math.min(maximum, value));
        }
    }

    /**
     * Thirty-seven positional int components. defaults(), sanitized() and Builder.build() all pass
     * them in this exact order, so adding, removing or reordering a component means updating all
     * three calls, the Builder fields and the Builder's copying constructor.
     */
    public record VillageTradeMenuLayoutConfig(
            int contentTopOffset,
            int contentBottomMargin,
            int listBottomPadding,
            int buttonRowYOffset,
            int titleYOffset,
            int searchControlsXPadding,
            int searchControlsYOffset,
            int listXOffset,
            int listRightPadding,
            int listInnerPadding,
            int topButtonGap,
            int doneButtonWidth,
            int refreshButtonWidth,
            int settingsButtonWidth,
            int searchControlsGap,
            int searchMinWidth,
            int sortControlMinWidth,
            int sortControlMaxWidth,
            int radiusControlMinWidth,
            int radiusControlMaxWidth,
            int gridColumns,
            int visibleRowsTarget,
            int targetCardWidth,
            int minimumCardWidth,
            int rowHeight,
            int rowGap,
            int cardInnerPadding,
            int offerAreaYOffset,
            int offerRowsVisible,
            int offerRowStep,
            int scrollbarWidth,
            int scrollbarRightPadding,
            int itemSlotSize,
            int itemSlotStride,
            int itemRowLeftPadding,
            int arrowGap,
            int arrowWidth
    ) {
        /**
         * Each MIN/MAX pair bounds one or more components in sanitized(); MIN_SIDE_PADDING and
         * MAX_SIDE_PADDING are shared by searchControlsXPadding and listXOffset.
         */
        private static final int MIN_CONTENT_TOP_OFFSET = 40;
        private static final int MAX_CONTENT_TOP_OFFSET = 220;
        private static final int MIN_CONTENT_BOTTOM_MARGIN = 0;
        private static final int MAX_CONTENT_BOTTOM_MARGIN = 80;
        private static final int MIN_LIST_BOTTOM_PADDING = 0;
        private static final int MAX_LIST_BOTTOM_PADDING = 80;
        private static final int MIN_BUTTON_ROW_Y_OFFSET = 0;
        private static final int MAX_BUTTON_ROW_Y_OFFSET = 40;
        private static final int MIN_TITLE_Y_OFFSET = 12;
        private static final int MAX_TITLE_Y_OFFSET = 90;
        private static final int MIN_SIDE_PADDING = 0;
        private static final int MAX_SIDE_PADDING = 40;
        private static final int MIN_LIST_RIGHT_PADDING = 12;
        private static final int MAX_LIST_RIGHT_PADDING = 96;
        private static final int MIN_LIST_INNER_PADDING = 0;
        private static final int MAX_LIST_INNER_PADDING = 24;
        private static final int MIN_BUTTON_GAP = 0;
        private static final int MAX_BUTTON_GAP = 16;
        private static final int MIN_DONE_BUTTON_WIDTH = 48;
        private static final int MAX_DONE_BUTTON_WIDTH = 180;
        private static final int MIN_REFRESH_BUTTON_WIDTH = 48;
        private static final int MAX_REFRESH_BUTTON_WIDTH = 180;
        private static final int MIN_SETTINGS_BUTTON_WIDTH = 20;
        private static final int MAX_SETTINGS_BUTTON_WIDTH = 80;
        private static final int MIN_SEARCH_CONTROLS_GAP = 0;
        private static final int MAX_SEARCH_CONTROLS_GAP = 16;
        private static final int MIN_SEARCH_WIDTH = 40;
        private static final int MAX_SEARCH_WIDTH = 260;
        /**
         * Shared by all four sort and radius control widths, minimum and maximum alike.
         */
        private static final int MIN_CONTROL_WIDTH = 64;
        private static final int MAX_CONTROL_WIDTH = 320;
        private static final int MIN_GRID_COLUMNS = 1;
        private static final int MAX_GRID_COLUMNS = 6;
        private static final int MIN_VISIBLE_ROWS = 1;
        private static final int MAX_VISIBLE_ROWS = 6;
        /**
         * Shared by targetCardWidth and minimumCardWidth.
         */
        private static final int MIN_CARD_WIDTH = 96;
        private static final int MAX_CARD_WIDTH = 420;
        private static final int MIN_ROW_HEIGHT = 72;
        private static final int MAX_ROW_HEIGHT = 240;
        private static final int MIN_ROW_GAP = 0;
        private static final int MAX_ROW_GAP = 24;
        private static final int MIN_CARD_INNER_PADDING = 0;
        private static final int MAX_CARD_INNER_PADDING = 20;
        private static final int MIN_OFFER_AREA_Y_OFFSET = 18;
        private static final int MAX_OFFER_AREA_Y_OFFSET = 100;
        private static final int MIN_OFFER_ROWS_VISIBLE = 1;
        private static final int MAX_OFFER_ROWS_VISIBLE = 8;
        private static final int MIN_OFFER_ROW_STEP = 10;
        private static final int MAX_OFFER_ROW_STEP = 40;
        private static final int MIN_SCROLLBAR_WIDTH = 4;
        private static final int MAX_SCROLLBAR_WIDTH = 16;
        private static final int MIN_SCROLLBAR_RIGHT_PADDING = 0;
        private static final int MAX_SCROLLBAR_RIGHT_PADDING = 24;
        private static final int MIN_ITEM_SLOT_SIZE = 16;
        private static final int MAX_ITEM_SLOT_SIZE = 24;
        private static final int MIN_ITEM_SLOT_STRIDE = 16;
        private static final int MAX_ITEM_SLOT_STRIDE = 48;
        private static final int MIN_ITEM_ROW_LEFT_PADDING = 0;
        private static final int MAX_ITEM_ROW_LEFT_PADDING = 24;
        private static final int MIN_ARROW_GAP = 0;
        private static final int MAX_ARROW_GAP = 16;
        private static final int MIN_ARROW_WIDTH = 6;
        private static final int MAX_ARROW_WIDTH = 24;

        /**
         * Arguments follow component order: 78 is contentTopOffset, 4 is gridColumns, 3 is
         * visibleRowsTarget, 220 and 120 are the target and minimum card widths, 18 and 20 are
         * item slot size and stride, and the final 10 is arrowWidth.
         */
        public static VillageTradeMenuLayoutConfig defaults() {
            return new VillageTradeMenuLayoutConfig(
                    78,
                    10,
                    10,
                    8,
                    30,
                    10,
                    58,
                    8,
                    28,
                    6,
                    4,
                    88,
                    78,
                    30,
                    6,
                    80,
                    136,
                    180,
                    144,
                    188,
                    4,
                    3,
                    220,
                    120,
                    100,
                    6,
                    6,
                    30,
                    4,
                    17,
                    6,
                    4,
                    18,
                    20,
                    6,
                    4,
                    10
            );
        }

        /**
         * Works in two stages: the fields that depend on one another are clamped first into
         * locals, then the rest are clamped inline in the constructor call.
         */
        public VillageTradeMenuLayoutConfig sanitized() {
            // searchMinWidth has no paired maximum, so it is clamped alone.
            int clampedSearchMinWidth = clamp(searchMinWidth, MIN_SEARCH_WIDTH, MAX_SEARCH_WIDTH);
            int clampedSortMinWidth = clamp(sortControlMinWidth, MIN_CONTROL_WIDTH, MAX_CONTROL_WIDTH);
            int clampedRadiusMinWidth = clamp(radiusControlMinWidth, MIN_CONTROL_WIDTH, MAX_CONTROL_WIDTH);
            // The maximum is clamped to its own range and then raised to the clamped minimum, so
            // afterward the maximum is never below the minimum. With sortControlMinWidth 200 and
            // sortControlMaxWidth 100, the minimum stays 200 and the maximum becomes Math.max(200,
            // 100) = 200.
            int clampedSortMaxWidth = Math.max(
                    clampedSortMinWidth,
                    clamp(sortControlMaxWidth, MIN_CONTROL_WIDTH, MAX_CONTROL_WIDTH)
            );
            // Same rule for the radius control: a radius minimum of 400 clamps to 320, and any
            // maximum then becomes 320 as well.
            int clampedRadiusMaxWidth = Math.max(
                    clampedRadiusMinWidth,
                    clamp(radiusControlMaxWidth, MIN_CONTROL_WIDTH, MAX_CONTROL_WIDTH)
            );
            // The minimum card width is settled first because the target width depends on it.
            int clampedMinimumCardWidth = clamp(minimumCardWidth, MIN_CARD_WIDTH, MAX_CARD_WIDTH);
            // The target card width never drops below the minimum: minimumCardWidth 500 clamps to
            // 420, and a target of 100 then rises to 420.
            int clampedTargetCardWidth = Math.max(
                    clampedMinimumCardWidth,
                    clamp(targetCardWidth, MIN_CARD_WIDTH, MAX_CARD_WIDTH)
            );
            // The stride is raised to the slot size, so it is never smaller than one slot: size 24
            // with stride 16 yields stride 24.
            int clampedItemSlotSize = clamp(itemSlotSize, MIN_ITEM_SLOT_SIZE, MAX_ITEM_SLOT_SIZE);
            int clampedItemSlotStride = Math.max(
                    clampedItemSlotSize,
                    clamp(itemSlotStride, MIN_ITEM_SLOT_STRIDE, MAX_ITEM_SLOT_STRIDE)
            );
            // Argument order must match the record components; searchControlsYOffset is the only
            // field bounded by literal limits, 0..220, instead of named constants.
            return new VillageTradeMenuLayoutConfig(
                    clamp(contentTopOffset, MIN_CONTENT_TOP_OFFSET, MAX_CONTENT_TOP_OFFSET),
                    clamp(contentBottomMargin, MIN_CONTENT_BOTTOM_MARGIN, MAX_CONTENT_BOTTOM_MARGIN),
                    clamp(listBottomPadding, MIN_LIST_BOTTOM_PADDING, MAX_LIST_BOTTOM_PADDING),
                    clamp(buttonRowYOffset, MIN_BUTTON_ROW_Y_OFFSET, MAX_BUTTON_ROW_Y_OFFSET),
                    clamp(titleYOffset, MIN_TITLE_Y_OFFSET, MAX_TITLE_Y_OFFSET),
                    clamp(searchControlsXPadding, MIN_SIDE_PADDING, MAX_SIDE_PADDING),
                    clamp(searchControlsYOffset, 0, 220),
                    clamp(listXOffset, MIN_SIDE_PADDING, MAX_SIDE_PADDING),
                    clamp(listRightPadding, MIN_LIST_RIGHT_PADDING, MAX_LIST_RIGHT_PADDING),
                    clamp(listInnerPadding, MIN_LIST_INNER_PADDING, MAX_LIST_INNER_PADDING),
                    clamp(topButtonGap, MIN_BUTTON_GAP, MAX_BUTTON_GAP),
                    clamp(doneButtonWidth, MIN_DONE_BUTTON_WIDTH, MAX_DONE_BUTTON_WIDTH),
                    clamp(refreshButtonWidth, MIN_REFRESH_BUTTON_WIDTH, MAX_REFRESH_BUTTON_WIDTH),
                    clamp(settingsButtonWidth, MIN_SETTINGS_BUTTON_WIDTH, MAX_SETTINGS_BUTTON_WIDTH),
                    clamp(searchControlsGap, MIN_SEARCH_CONTROLS_GAP, MAX_SEARCH_CONTROLS_GAP),
                    clampedSearchMinWidth,
                    clampedSortMinWidth,
                    clampedSortMaxWidth,
                    clampedRadiusMinWidth,
                    clampedRadiusMaxWidth,
                    clamp(gridColumns, MIN_GRID_COLUMNS, MAX_GRID_COLUMNS),
                    clamp(visibleRowsTarget, MIN_VISIBLE_ROWS, MAX_VISIBLE_ROWS),
                    clampedTargetCardWidth,
                    clampedMinimumCardWidth,
                    clamp(rowHeight, MIN_ROW_HEIGHT, MAX_ROW_HEIGHT),
                    clamp(rowGap, MIN_ROW_GAP, MAX_ROW_GAP),
                    clamp(cardInnerPadding, MIN_CARD_INNER_PADDING, MAX_CARD_INNER_PADDING),
                    clamp(offerAreaYOffset, MIN_OFFER_AREA_Y_OFFSET, MAX_OFFER_AREA_Y_OFFSET),
                    clamp(offerRowsVisible, MIN_OFFER_ROWS_VISIBLE, MAX_OFFER_ROWS_VISIBLE),
                    clamp(offerRowStep, MIN_OFFER_ROW_STEP, MAX_OFFER_ROW_STEP),
                    clamp(scrollbarWidth, MIN_SCROLLBAR_WIDTH, MAX_SCROLLBAR_WIDTH),
                    clamp(scrollbarRightPadding, MIN_SCROLLBAR_RIGHT_PADDING, MAX_SCROLLBAR_RIGHT_PADDING),
                    clampedItemSlotSize,
                    clampedItemSlotStride,
                    clamp(itemRowLeftPadding, MIN_ITEM_ROW_LEFT_PADDING, MAX_ITEM_ROW_LEFT_PADDING),
                    clamp(arrowGap, MIN_ARROW_GAP, MAX_ARROW_GAP),
                    clamp(arrowWidth, MIN_ARROW_WIDTH, MAX_ARROW_WIDTH)
            );
        }

        /**
         * Returns a Builder preloaded with this record's values, for changing a few fields of an
         * existing layout.
         */
        public Builder toBuilder() {
            return new Builder(this);
        }

        /**
         * Same clamp as in the other nested records.
         */
        private static int clamp(int value, int minimum, int maximum) {
            return Math.max(minimum, Math.min(maximum, value));
        }

        /**
         * A mutable copy of a layout: its package-private fields are set directly and then build()
         * is called, with no clamping along the way.
         */
        public static final class Builder {
            int contentTopOffset;
            int contentBottomMargin;
            int listBottomPadding;
            int buttonRowYOffset;
            int titleYOffset;
            int searchControlsXPadding;
            int searchControlsYOffset;
            int listXOffset;
            int listRightPadding;
            int listInnerPadding;
            int topButtonGap;
            int doneButtonWidth;
            int refreshButtonWidth;
            int settingsButtonWidth;
            int searchControlsGap;
            int searchMinWidth;
            int sortControlMinWidth;
            int sortControlMaxWidth;
            int radiusControlMinWidth;
            int radiusControlMaxWidth;
            int gridColumns;
            int visibleRowsTarget;
            int targetCardWidth;
            int minimumCardWidth;
            int rowHeight;
            int rowGap;
            int cardInnerPadding;
            int offerAreaYOffset;
            int offerRowsVisible;
            int offerRowStep;
            int scrollbarWidth;
            int scrollbarRightPadding;
            int itemSlotSize;
            int itemSlotStride;
            int itemRowLeftPadding;
            int arrowGap;
            int arrowWidth;

            /**
             * Private, so a Builder comes only from toBuilder(). It copies every component through
             * the record accessors, so the builder starts out equal to its source.
             */
            private Builder(VillageTradeMenuLayoutConfig source) {
                this.contentTopOffset = source.contentTopOffset();
                this.contentBottomMargin = source.contentBottomMargin();
                this.listBottomPadding = source.listBottomPadding();
                this.buttonRowYOffset = source.buttonRowYOffset();
                this.titleYOffset = source.titleYOffset();
                this.searchControlsXPadding = source.searchControlsXPadding();
                this.searchControlsYOffset = source.searchControlsYOffset();
                this.listXOffset = source.listXOffset();
                this.listRightPadding = source.listRightPadding();
                this.listInnerPadding = source.listInnerPadding();
                this.topButtonGap = source.topButtonGap();
                this.doneButtonWidth = source.doneButtonWidth();
                this.refreshButtonWidth = source.refreshButtonWidth();
                this.settingsButtonWidth = source.settingsButtonWidth();
                this.searchControlsGap = source.searchControlsGap();
                this.searchMinWidth = source.searchMinWidth();
                this.sortControlMinWidth = source.sortControlMinWidth();
                this.sortControlMaxWidth = source.sortControlMaxWidth();
                this.radiusControlMinWidth = source.radiusControlMinWidth();
                this.radiusControlMaxWidth = source.radiusControlMaxWidth();
                this.gridColumns = source.gridColumns();
                this.visibleRowsTarget = source.visibleRowsTarget();
                this.targetCardWidth = source.targetCardWidth();
                this.minimumCardWidth = source.minimumCardWidth();
                this.rowHeight = source.rowHeight();
                this.rowGap = source.rowGap();
                this.cardInnerPadding = source.cardInnerPadding();
                this.offerAreaYOffset = source.offerAreaYOffset();
                this.offerRowsVisible = source.offerRowsVisible();
                this.offerRowStep = source.offerRowStep();
                this.scrollbarWidth = source.scrollbarWidth();
                this.scrollbarRightPadding = source.scrollbarRightPadding();
                this.itemSlotSize = source.itemSlotSize();
                this.itemSlotStride = source.itemSlotStride();
                this.itemRowLeftPadding = source.itemRowLeftPadding();
                this.arrowGap = source.arrowGap();
                this.arrowWidth = source.arrowWidth();
            }

            /**
             * Package-private. It creates a new record from the current field values in component
             * order without clamping, so pass the result through sanitized() when fields may be
             * out of range. Calling build() right after toBuilder() with no changes returns a
             * record equal to the source.
             */
            VillageTradeMenuLayoutConfig build() {
                return new VillageTradeMenuLayoutConfig(
                        contentTopOffset,
                        contentBottomMargin,
                        listBottomPadding,
                        buttonRowYOffset,
                        titleYOffset,
                        searchControlsXPadding,
                        searchControlsYOffset,
                        listXOffset,
                        listRightPadding,
                        listInnerPadding,
                        topButtonGap,
                        doneButtonWidth,
                        refreshButtonWidth,
                        settingsButtonWidth,
                        searchControlsGap,
                        searchMinWidth,
                        sortControlMinWidth,
                        sortControlMaxWidth,
                        radiusControlMinWidth,
                        radiusControlMaxWidth,
                        gridColumns,
                        visibleRowsTarget,
                        targetCardWidth,
                        minimumCardWidth,
                        rowHeight,
                        rowGap,
                        cardInnerPadding,
                        offerAreaYOffset,
                        offerRowsVisible,
                        offerRowStep,
                        scrollbarWidth,
                        scrollbarRightPadding,
                        itemSlotSize,
                        itemSlotStride,
                        itemRowLeftPadding,
                        arrowGap,
                        arrowWidth
                );
            }
        }
    }
}
