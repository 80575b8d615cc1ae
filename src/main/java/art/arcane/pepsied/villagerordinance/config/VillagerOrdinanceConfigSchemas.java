/*
 * Defines two static schemas that list every setting of the client and server configuration
 * models. Each entry pairs a dotted key, a description, an optional note, a getter and a setter
 * that returns the resulting model. Entries are grouped into named sections, and each entry's key
 * starts with its section name followed by a dot. Setters build that result in one of three ways:
 * they construct new records, call a with-method on the model, or go through the private helpers.
 * The helpers carry a village trade menu change, or a layout builder change, back up to a whole
 * client model. Callers reach both schemas only through client() and server().
 */
package art.arcane.pepsied.villagerordinance.config;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * Holds only static state and static methods, and both schemas are built once when the class
 * initializes. Keys are hand-written strings that repeat their section name, so moving an entry to
 * another section means editing its key as well. The factory is picked by the getter's value type.
 * The long fields (max_time_seconds and the two cure times) use longInteger, and the zombie
 * villager spawn chance uses decimal. The five enumeration entries also pass their enum class: two
 * on the client and three on the server.
 */
public final class VillagerOrdinanceConfigSchemas {
    /**
     * The client-side schema has nine sections, passed after an empty first list. Notes such as
     * range strings are plain text handed to ConfigEntrySpec; nothing here clamps a value. An
     * integer entry may be chained into withDisplayName while its getter is an implicitly typed
     * lambda. There, the explicit <ClientConfigModel> type witness lets the compiler type those
     * lambdas, because a call used as the receiver of a chained call gets no target type. The
     * three local_ui_behavior setters rebuild LocalUiBehaviorConfig positionally: panel shown by
     * default, then tooltips disabled, then XP needed. A new field in that record must be threaded
     * through all three.
     */
    private static final ConfigSchema<ClientConfigModel> CLIENT = new ConfigSchema<>(
            List.of(),
            List.of(
                    new ConfigSectionSpec<>(
                            "panel",
                            List.of(
                                    ConfigEntrySpec.enumeration(
                                            "panel.panel_placement",
                                            "Controls where the Villager Ordinance control panel is anchored.",
                                            null,
                                            PanelPlacement.class,
                                            ClientConfigModel::panelPlacement,
                                            ClientConfigModel::withPanelPlacement
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "local_ui_behavior",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "local_ui_behavior.show_poi_debug_panel_by_default",
                                            "If true, the POI debug panel starts expanded each time the merchant screen opens.",
                                            null,
                                            config -> config.localUiBehavior().showPoiDebugPanelByDefault(),
                                            (config, value) -> config.withLocalUiBehavior(new ClientConfigModel.LocalUiBehaviorConfig(
                                                    value,
                                                    config.localUiBehavior().disablePoiActionTooltips(),
                                                    config.localUiBehavior().showXpNeededForNextLevel()
                                            ))
                                    ),
                                    ConfigEntrySpec.bool(
                                            "local_ui_behavior.disable_poi_action_tooltips",
                                            "If true, hover tooltips for the POI debug action buttons are hidden.",
                                            null,
                                            config -> config.localUiBehavior().disablePoiActionTooltips(),
                                            (config, value) -> config.withLocalUiBehavior(new ClientConfigModel.LocalUiBehaviorConfig(
                                                    config.localUiBehavior().showPoiDebugPanelByDefault(),
                                                    value,
                                                    config.localUiBehavior().showXpNeededForNextLevel()
                                            ))
                                    ),
                                    ConfigEntrySpec.bool(
                                            "local_ui_behavior.show_xp_needed_for_next_level",
                                            "If true, shows the remaining villager trade XP needed for the next trade tier near the vanilla XP bar.",
                                            null,
                                            config -> config.localUiBehavior().showXpNeededForNextLevel(),
                                            (config, value) -> config.withLocalUiBehavior(new ClientConfigModel.LocalUiBehaviorConfig(
                                                    config.localUiBehavior().showPoiDebugPanelByDefault(),
                                                    config.localUiBehavior().disablePoiActionTooltips(),
                                                    value
                                            ))
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "picked_villager_render",
                            List.of(
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "picked_villager_render.handheld_rotation_y_offset_degrees",
                                            "Adds an extra Y-axis rotation offset to the picked villager item while it is rendered in first-person and third-person hand views.",
                                            "Range: -180 to 180 degrees",
                                            config -> config.pickedVillagerRender().handheldRotationYOffsetDegrees(),
                                            (config, value) -> config.withPickedVillagerRender(new ClientConfigModel.PickedVillagerRenderConfig(value))
                                    ).withDisplayName("Handheld Rotation Y Offset")
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "locate",
                            List.of(
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "locate.locate_distance",
                                            "Controls how far locate searches for nearby villagers that match the current query.",
                                            "Range: 1 to 256 blocks",
                                            config -> config.locateCommand().locateDistanceBlocks(),
                                            (config, value) -> config.withLocateCommand(new ClientConfigModel.LocateCommandConfig(
                                                    value,
                                                    config.locateCommand().glowDurationSeconds()
                                            ))
                                    ).withDisplayName("Locate Distance"),
                                    ConfigEntrySpec.integer(
                                            "locate.glow_duration_seconds",
                                            "Controls how long the client-side villager glow lasts after a locate scan succeeds.",
                                            "Range: 1 to 600 seconds",
                                            config -> config.locateCommand().glowDurationSeconds(),
                                            (config, value) -> config.withLocateCommand(new ClientConfigModel.LocateCommandConfig(
                                                    config.locateCommand().locateDistanceBlocks(),
                                                    value
                                            ))
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "village_trade_menu",
                            List.of(
                                    ConfigEntrySpec.integer(
                                            "village_trade_menu.browse_radius_blocks",
                                            "Controls how far the VO village trade menu scans for nearby villagers when opened from the keybind with no screen open.",
                                            "Range: 8 to 256 blocks",
                                            config -> config.villageTradeMenu().browseRadiusBlocks(),
                                            (config, value) -> withVillageTradeMenu(config, menu -> menu.withBrowseRadiusBlocks(value))
                                    ),
                                    ConfigEntrySpec.enumeration(
                                            "village_trade_menu.sort_mode",
                                            "Controls how villagers are sorted in the village trade browser. Distance sorts nearest first. Name sorts by the card's villager/profession name. UUID sorts alphabetically. Level sorts from lowest to highest.",
                                            null,
                                            VillageTradeBrowserSortMode.class,
                                            config -> config.villageTradeMenu().sortMode(),
                                            (config, value) -> withVillageTradeMenu(config, menu -> menu.withSortMode(value))
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "village_trade_menu_panel_layout",
                            List.of(
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.content_top_offset",
                                            "Moves the trade card list down from the top of the browser panel.",
                                            "Range: 40 to 220 pixels",
                                            config -> config.villageTradeMenu().layout().contentTopOffset(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.contentTopOffset = value)
                                    ).withDisplayName("Content Top Offset"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.content_bottom_margin",
                                            "Adds extra space below the trade card list before the panel footer.",
                                            "Range: 0 to 80 pixels",
                                            config -> config.villageTradeMenu().layout().contentBottomMargin(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.contentBottomMargin = value)
                                    ).withDisplayName("Content Bottom Margin"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.list_bottom_padding",
                                            "Controls the extra bottom padding reserved inside the browser panel for the list area.",
                                            "Range: 0 to 80 pixels",
                                            config -> config.villageTradeMenu().layout().listBottomPadding(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.listBottomPadding = value)
                                    ).withDisplayName("List Bottom Padding"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.button_row_y_offset",
                                            "Moves the top button row up or down inside the browser panel.",
                                            "Range: 0 to 40 pixels",
                                            config -> config.villageTradeMenu().layout().buttonRowYOffset(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.buttonRowYOffset = value)
                                    ).withDisplayName("Button Row Y Offset"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.title_y_offset",
                                            "Moves the browser title and subtitle together within the panel header.",
                                            "Range: 12 to 90 pixels",
                                            config -> config.villageTradeMenu().layout().titleYOffset(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.titleYOffset = value)
                                    ).withDisplayName("Title Y Offset"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.search_controls_x_padding",
                                            "Controls the horizontal padding used before the search, sort, and radius controls.",
                                            "Range: 0 to 40 pixels",
                                            config -> config.villageTradeMenu().layout().searchControlsXPadding(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.searchControlsXPadding = value)
                                    ).withDisplayName("Search Controls X Padding"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.search_controls_y_offset",
                                            "Moves the search, sort, and radius controls up or down inside the panel.",
                                            "Range: 0 to 220 pixels",
                                            config -> config.villageTradeMenu().layout().searchControlsYOffset(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.searchControlsYOffset = value)
                                    ).withDisplayName("Search Controls Y Offset"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.list_x_offset",
                                            "Controls the left-side offset of the trade card list inside the panel.",
                                            "Range: 0 to 40 pixels",
                                            config -> config.villageTradeMenu().layout().listXOffset(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.listXOffset = value)
                                    ).withDisplayName("List X Offset"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.list_right_padding",
                                            "Controls how much room is reserved on the right side of the list for scroll buttons and breathing room.",
                                            "Range: 12 to 96 pixels",
                                            config -> config.villageTradeMenu().layout().listRightPadding(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.listRightPadding = value)
                                    ).withDisplayName("List Right Padding"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.list_inner_padding",
                                            "Controls the padding between the list border and the trade cards inside it.",
                                            "Range: 0 to 24 pixels",
                                            config -> config.villageTradeMenu().layout().listInnerPadding(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.listInnerPadding = value)
                                    ).withDisplayName("List Inner Padding"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.top_button_gap",
                                            "Controls the spacing between Done, Refresh, and Cfg in the browser header.",
                                            "Range: 0 to 16 pixels",
                                            config -> config.villageTradeMenu().layout().topButtonGap(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.topButtonGap = value)
                                    ).withDisplayName("Top Button Gap"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.done_button_width",
                                            "Controls the width of the Done or Keep Calling button.",
                                            "Range: 48 to 180 pixels",
                                            config -> config.villageTradeMenu().layout().doneButtonWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.doneButtonWidth = value)
                                    ).withDisplayName("Done Button Width"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.refresh_button_width",
                                            "Controls the width of the Refresh button.",
                                            "Range: 48 to 180 pixels",
                                            config -> config.villageTradeMenu().layout().refreshButtonWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.refreshButtonWidth = value)
                                    ).withDisplayName("Refresh Button Width"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_panel_layout.settings_button_width",
                                            "Controls the width of the Cfg button in the browser header.",
                                            "Range: 20 to 80 pixels",
                                            config -> config.villageTradeMenu().layout().settingsButtonWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.settingsButtonWidth = value)
                                    ).withDisplayName("Cfg Button Width")
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "village_trade_menu_search_layout",
                            List.of(
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_search_layout.search_controls_gap",
                                            "Controls the spacing between the search box, sort dropdown, and range slider.",
                                            "Range: 0 to 16 pixels",
                                            config -> config.villageTradeMenu().layout().searchControlsGap(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.searchControlsGap = value)
                                    ).withDisplayName("Search Controls Gap"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_search_layout.search_min_width",
                                            "Controls how narrow the search box is allowed to get before the other controls begin shrinking.",
                                            "Range: 40 to 260 pixels",
                                            config -> config.villageTradeMenu().layout().searchMinWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.searchMinWidth = value)
                                    ).withDisplayName("Search Min Width"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_search_layout.sort_control_min_width",
                                            "Controls the minimum width of the sort dropdown before it starts to squeeze.",
                                            "Range: 64 to 320 pixels",
                                            config -> config.villageTradeMenu().layout().sortControlMinWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.sortControlMinWidth = value)
                                    ).withDisplayName("Sort Min Width"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_search_layout.sort_control_max_width",
                                            "Controls the maximum width of the sort dropdown when plenty of room is available.",
                                            "Range: 64 to 320 pixels",
                                            config -> config.villageTradeMenu().layout().sortControlMaxWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.sortControlMaxWidth = value)
                                    ).withDisplayName("Sort Max Width"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_search_layout.radius_control_min_width",
                                            "Controls the minimum width of the range slider before it starts to squeeze.",
                                            "Range: 64 to 320 pixels",
                                            config -> config.villageTradeMenu().layout().radiusControlMinWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.radiusControlMinWidth = value)
                                    ).withDisplayName("Range Slider Min Width"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_search_layout.radius_control_max_width",
                                            "Controls the maximum width of the range slider when plenty of room is available.",
                                            "Range: 64 to 320 pixels",
                                            config -> config.villageTradeMenu().layout().radiusControlMaxWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.radiusControlMaxWidth = value)
                                    ).withDisplayName("Range Slider Max Width")
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "village_trade_menu_card_layout",
                            List.of(
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_card_layout.grid_columns",
                                            "Controls how many villager cards are shown per row in the browser grid.",
                                            "Range: 1 to 6 cards",
                                            config -> config.villageTradeMenu().layout().gridColumns(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.gridColumns = value)
                                    ).withDisplayName("Grid Columns"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_card_layout.visible_rows_target",
                                            "Controls how many browser rows the layout tries to fit before scrolling.",
                                            "Range: 1 to 6 rows",
                                            config -> config.villageTradeMenu().layout().visibleRowsTarget(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.visibleRowsTarget = value)
                                    ).withDisplayName("Target Visible Rows"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_card_layout.target_card_width",
                                            "Controls the preferred width of each villager card before the browser is forced to shrink them.",
                                            "Range: 96 to 420 pixels",
                                            config -> config.villageTradeMenu().layout().targetCardWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.targetCardWidth = value)
                                    ).withDisplayName("Target Card Width"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_card_layout.minimum_card_width",
                                            "Controls the smallest width each villager card is allowed to shrink to when the browser gets cramped.",
                                            "Range: 96 to 420 pixels",
                                            config -> config.villageTradeMenu().layout().minimumCardWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.minimumCardWidth = value)
                                    ).withDisplayName("Minimum Card Width"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_card_layout.row_height",
                                            "Controls the height of each villager card row in the browser grid.",
                                            "Range: 72 to 240 pixels",
                                            config -> config.villageTradeMenu().layout().rowHeight(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.rowHeight = value)
                                    ).withDisplayName("Card Height"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_card_layout.row_gap",
                                            "Controls the gap between villager cards and between browser rows.",
                                            "Range: 0 to 24 pixels",
                                            config -> config.villageTradeMenu().layout().rowGap(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.rowGap = value)
                                    ).withDisplayName("Card Gap"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_card_layout.card_inner_padding",
                                            "Controls the left and right padding inside each villager card.",
                                            "Range: 0 to 20 pixels",
                                            config -> config.villageTradeMenu().layout().cardInnerPadding(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.cardInnerPadding = value)
                                    ).withDisplayName("Card Inner Padding"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_card_layout.offer_area_y_offset",
                                            "Moves the offer rows down inside each villager card.",
                                            "Range: 18 to 100 pixels",
                                            config -> config.villageTradeMenu().layout().offerAreaYOffset(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.offerAreaYOffset = value)
                                    ).withDisplayName("Offer Area Y Offset")
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "village_trade_menu_offer_layout",
                            List.of(
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_offer_layout.offer_rows_visible",
                                            "Controls how many trade rows are visible inside each villager card before that card needs its own scrollbar.",
                                            "Range: 1 to 8 rows",
                                            config -> config.villageTradeMenu().layout().offerRowsVisible(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.offerRowsVisible = value)
                                    ).withDisplayName("Visible Offer Rows"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_offer_layout.offer_row_step",
                                            "Controls the vertical spacing between each trade row inside a villager card.",
                                            "Range: 10 to 40 pixels",
                                            config -> config.villageTradeMenu().layout().offerRowStep(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.offerRowStep = value)
                                    ).withDisplayName("Offer Row Step"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_offer_layout.scrollbar_width",
                                            "Controls the width of the per-card trade scrollbar.",
                                            "Range: 4 to 16 pixels",
                                            config -> config.villageTradeMenu().layout().scrollbarWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.scrollbarWidth = value)
                                    ).withDisplayName("Scrollbar Width"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_offer_layout.scrollbar_right_padding",
                                            "Controls how far the per-card trade scrollbar sits from the right edge of the card.",
                                            "Range: 0 to 24 pixels",
                                            config -> config.villageTradeMenu().layout().scrollbarRightPadding(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.scrollbarRightPadding = value)
                                    ).withDisplayName("Scrollbar Right Padding"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_offer_layout.item_slot_size",
                                            "Controls the rendered size of each item slot in the trade preview rows.",
                                            "Range: 16 to 24 pixels",
                                            config -> config.villageTradeMenu().layout().itemSlotSize(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.itemSlotSize = value)
                                    ).withDisplayName("Item Slot Size"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_offer_layout.item_slot_stride",
                                            "Controls the horizontal spacing between item slots in the trade preview rows.",
                                            "Range: 16 to 48 pixels",
                                            config -> config.villageTradeMenu().layout().itemSlotStride(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.itemSlotStride = value)
                                    ).withDisplayName("Item Slot Stride"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_offer_layout.item_row_left_padding",
                                            "Controls the left padding before the first item slot inside each trade row.",
                                            "Range: 0 to 24 pixels",
                                            config -> config.villageTradeMenu().layout().itemRowLeftPadding(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.itemRowLeftPadding = value)
                                    ).withDisplayName("Item Row Left Padding"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_offer_layout.arrow_gap",
                                            "Controls the spacing around the arrow between buy and sell items in a trade row.",
                                            "Range: 0 to 16 pixels",
                                            config -> config.villageTradeMenu().layout().arrowGap(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.arrowGap = value)
                                    ).withDisplayName("Arrow Gap"),
                                    ConfigEntrySpec.<ClientConfigModel>integer(
                                            "village_trade_menu_offer_layout.arrow_width",
                                            "Controls the amount of horizontal space reserved for the arrow text in a trade row.",
                                            "Range: 6 to 24 pixels",
                                            config -> config.villageTradeMenu().layout().arrowWidth(),
                                            (config, value) -> withVillageTradeMenuLayout(config, layout -> layout.arrowWidth = value)
                                    ).withDisplayName("Arrow Width")
                            )
                    )
            )
    );

    /**
     * The server-side schema has thirteen sections. Many setters call the 25-argument
     * ServerConfigModel constructor, copying every value from the current model except the one
     * being set. Argument order alone ties a value to its field, so swapping two adjacent booleans
     * still compiles. The zombie_spawns entries use a 27-argument form whose last two slots are
     * spawner spawns and spawn chance. The nitwit entries nest a new
     * NitwitPolicyConfigModel(convertExisting, preventNew). The wandering trader entries pass all
     * five values to withWanderingTraderVisitSettings, replacing one. Dependency notes, such as
     * rollback needing nearest-match rollbacks, are text only and enforced nowhere here.
     */
    private static final ConfigSchema<ServerConfigModel> SERVER = new ConfigSchema<>(
            List.of(),
            List.of(
                    new ConfigSectionSpec<>(
                            "auto_cycle",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "auto_cycle.auto_cycle_enabled",
                                            "If false, automatic villager cycling cannot be started.",
                                            null,
                                            ServerConfigModel::autoCycleEnabled,
                                            (config, value) -> new ServerConfigModel(
                                                    value, config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.integer(
                                            "auto_cycle.max_rerolls",
                                            "Caps how many rerolls one auto-cycle session may use before stopping. Use 0 for no limit.",
                                            "Minimum: 0",
                                            ServerConfigModel::maxRerolls,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), value, config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.longInteger(
                                            "auto_cycle.max_time_seconds",
                                            "Caps how long one auto-cycle session may run before stopping, in seconds. Use 0 for no limit.",
                                            "Minimum: 0",
                                            ServerConfigModel::maxTimeSeconds,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), value, config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.integer(
                                            "auto_cycle.reroll_delay_ticks",
                                            "Controls the delay between rerolls, in ticks.",
                                            "Minimum: 0",
                                            ServerConfigModel::rerollDelayTicks,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), value, config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.bool(
                                            "auto_cycle.supercharged_auto_cycle_enabled",
                                            "If true, auto-cycle may spend multiple rerolls in the same server tick before its normal delay starts.",
                                            null,
                                            ServerConfigModel::superchargedAutoCycleEnabled,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), value,
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.bool(
                                            "auto_cycle.dynamic_supercharged_rerolls_per_tick",
                                            "If true, supercharged auto-cycle ignores the fixed rerolls-per-tick limit and instead rerolls as many times as the current server tick budget allows.",
                                            "Uses live server tick performance to stay under the 20 TPS target. Disable this to use the fixed rerolls-per-tick value below instead.",
                                            ServerConfigModel::dynamicSuperchargedRerollsPerTick,
                                            ServerConfigModel::withDynamicSuperchargedRerollsPerTick
                                    ),
                                    ConfigEntrySpec.integer(
                                            "auto_cycle.rerolls_per_tick",
                                            "Controls how many rerolls one auto-cycle batch may spend in a single server tick while supercharged mode is enabled.",
                                            "Minimum: 1",
                                            ServerConfigModel::rerollsPerTick,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    value, config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.bool(
                                            "auto_cycle.nearest_match_rollbacks_enabled",
                                            "If true, auto-cycle keeps the best nearest partial match it has seen for this villager and condition profile.",
                                            "Nearest-match candidates survive stopping and restarting auto-cycle until villager runtime state is cleared.",
                                            ServerConfigModel::nearestMatchRollbacksEnabled,
                                            ServerConfigModel::withNearestMatchRollbacksEnabled
                                    ),
                                    ConfigEntrySpec.bool(
                                            "auto_cycle.auto_rollback_to_nearest_match_on_stop",
                                            "If true, auto-cycle restores the best stored nearest match when you stop it manually or when it ends for a non-match reason other than closing the trading screen.",
                                            "Requires nearest-match rollbacks to be enabled first.",
                                            ServerConfigModel::autoRollbackToNearestMatchOnStop,
                                            ServerConfigModel::withAutoRollbackToNearestMatchOnStop
                                    ),
                                    ConfigEntrySpec.bool(
                                            "auto_cycle.update_trades_to_nearest_match_while_cycling",
                                            "If true, auto-cycle keeps the villager's current live trades synced to the best stored nearest match while the session continues running.",
                                            "Requires nearest-match rollbacks to be enabled first. Disable this if you only want rollbacks to appear when auto-cycle stops or when you press the rollback button.",
                                            ServerConfigModel::updateNearestMatchTradesWhileCycling,
                                            ServerConfigModel::withUpdateNearestMatchTradesWhileCycling
                                    ),
                                    ConfigEntrySpec.bool(
                                            "auto_cycle.sync_trade_view_only_on_stop",
                                            "If true, the client keeps the current trade list pinned while auto-cycle runs and only receives refreshed trade rows when the cycle starts or stops.",
                                            "Cycle status still updates live. Enable this to reduce trade flicker and trade-view packet churn during active auto-cycle.",
                                            ServerConfigModel::syncTradeViewOnlyOnAutoCycleStop,
                                            ServerConfigModel::withSyncTradeViewOnlyOnAutoCycleStop
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "trade_behavior",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "trade_behavior.allow_rerolls_after_trading",
                                            "If true, manual rerolls and auto-cycle rerolls may still regenerate offers after the villager has already completed trades.",
                                            "If false, rerolls follow vanilla-style trade locking once trading has begun.",
                                            ServerConfigModel::allowRerollsAfterTrading,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), value, config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.bool(
                                            "trade_behavior.locked_trade_visibility_allowed",
                                            "If false, locked trade previews stay hidden and locked-match results are redacted.",
                                            null,
                                            ServerConfigModel::lockedTradeVisibilityAllowed,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    value, config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.bool(
                                            "trade_behavior.infinite_trades_enabled",
                                            "If true, successful trades are repaired so offers stay usable without waiting for normal stock exhaustion.",
                                            null,
                                            ServerConfigModel::infiniteTradesEnabled,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), value, config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.bool(
                                            "trade_behavior.seamless_instant_level_ups_enabled",
                                            "If true, villagers level up immediately as soon as they have enough trade XP, without forcing the player to close the merchant screen.",
                                            "Newly unlocked offers appear during the same trading session.",
                                            ServerConfigModel::seamlessInstantLevelUpsEnabled,
                                            (config, value) -> config.withSeamlessInstantLevelUpsEnabled(value)
                                    ),
                                    ConfigEntrySpec.enumeration(
                                            "trade_behavior.forced_restock_mode",
                                            "Chooses how forced restock logic behaves.",
                                            null,
                                            ForcedRestockMode.class,
                                            ServerConfigModel::forcedRestockMode,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), value,
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.bool(
                                            "trade_behavior.reset_demand_on_restock",
                                            "If true, villager restocks also reduce positive offer demand according to the selected demand reset mode.",
                                            null,
                                            ServerConfigModel::resetDemandOnRestock,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    value, config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.enumeration(
                                            "trade_behavior.restock_demand_reset_mode",
                                            "Chooses how much positive demand is reduced whenever a villager restocks and demand reset is enabled. \"All demand\" clears positive demand entirely. \"Partial demand\" halves positive demand, rounded down.",
                                            null,
                                            RestockDemandResetMode.class,
                                            ServerConfigModel::restockDemandResetMode,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(),
                                                    config.superchargedAutoCycleEnabled(), config.rerollsPerTick(), config.allowRerollsAfterTrading(),
                                                    config.detrainEnabled(), config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(),
                                                    config.forcedRestockMode(), config.resetDemandOnRestock(), value,
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "villager_actions",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "villager_actions.villagers_follow_players_holding_emeralds",
                                            "If true, villagers follow nearby players holding emeralds, similar to how animals follow their food items.",
                                            null,
                                            ServerConfigModel::villagersFollowPlayersHoldingEmeralds,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(), value,
                                                    config.villagersSlowlyRegenerateHealth(), config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.bool(
                                            "villager_actions.leadable_villagers",
                                            "If true, players may attach leads to villagers instead of opening the trade interaction when using a lead.",
                                            null,
                                            ServerConfigModel::leadableVillagers,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(), config.villagerHealthRegenerationRateTicks(), value, config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.bool(
                                            "villager_actions.exhausted_wandering_traders_settle",
                                            "If true, wandering traders whose entire stock is sold out settle into regular unemployed villagers after their trade window closes.",
                                            null,
                                            ServerConfigModel::exhaustedWanderingTradersSettle,
                                            ServerConfigModel::withExhaustedWanderingTradersSettle
                                    ),
                                    ConfigEntrySpec.bool(
                                            "villager_actions.empty_inventory_button_enabled",
                                            "If true, the villager inventory viewer shows a button that empties the selected villager inventory into the viewing player's inventory, dropping overflow on the ground.",
                                            null,
                                            ServerConfigModel::emptyInventoryButtonEnabled,
                                            ServerConfigModel::withEmptyInventoryButtonEnabled
                                    ),
                                    ConfigEntrySpec.bool(
                                            "villager_actions.villager_pickup_enabled",
                                            "If true, players can capture villagers into a carried villager item from the VO menus, and server-controlled pickup actions are allowed.",
                                            null,
                                            ServerConfigModel::villagerPickupEnabled,
                                            ServerConfigModel::withVillagerPickupEnabled
                                    ),
                                    ConfigEntrySpec.enumeration(
                                            "villager_actions.shift_click_villager_action",
                                            "Controls what shift-right-clicking a villager does: open the info inspector or pick the villager up. If pickup is selected but villager pickup is disabled, the server falls back to opening the inspector.",
                                            null,
                                            ShiftClickVillagerActionMode.class,
                                            ServerConfigModel::shiftClickVillagerActionMode,
                                            ServerConfigModel::withShiftClickVillagerActionMode
                                    ),
                                    ConfigEntrySpec.bool(
                                            "villager_actions.trade_locate_requests_enabled",
                                            "If false, client villager trade locate requests are rejected by the server instead of scanning nearby villager trades.",
                                            null,
                                            ServerConfigModel::tradeLocateRequestsEnabled,
                                            ServerConfigModel::withTradeLocateRequestsEnabled
                                    ),
                                    ConfigEntrySpec.bool(
                                            "villager_actions.villagers_immune_to_berry_bushes",
                                            "If true, villagers ignore sweet berry bush damage instead of being pricked by berry bushes.",
                                            null,
                                            ServerConfigModel::villagersImmuneToBerryBushes,
                                            ServerConfigModel::withVillagersImmuneToBerryBushes
                                    ),
                                    ConfigEntrySpec.bool(
                                            "villager_actions.detrain_enabled",
                                            "If false, the client detrain action is rejected by the server.",
                                            null,
                                            ServerConfigModel::detrainEnabled,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), value,
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ))
                    ),
                    new ConfigSectionSpec<>(
                            "trade_browser",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "trade_browser.enabled",
                                            "If true, server-side village trade browser scans and remote-open requests are allowed.",
                                            null,
                                            ServerConfigModel::tradeBrowserEnabled,
                                            ServerConfigModel::withTradeBrowserEnabled
                                    ).withDisplayName("Trade Browser Enabled").withBooleanDisplayStyle(ConfigEntrySpec.BooleanDisplayStyle.TRUE_FALSE),
                                    ConfigEntrySpec.integer(
                                            "trade_browser.trade_browser_max_range_blocks",
                                            "Controls the maximum village trade browser radius the server will honor from clients.",
                                            "Range: 8 to 256 blocks",
                                            ServerConfigModel::tradeBrowserMaxRangeBlocks,
                                            ServerConfigModel::withTradeBrowserMaxRangeBlocks
                                    ),
                                    ConfigEntrySpec.bool(
                                            "trade_browser.long_range_trading_disabled",
                                            "If true, the village trade browser stays view-only: players can inspect nearby trade sets, but server-side remote-open trading requests are rejected.",
                                            null,
                                            ServerConfigModel::longRangeTradingDisabled,
                                            ServerConfigModel::withLongRangeTradingDisabled
                                    ),
                                    ConfigEntrySpec.bool(
                                            "trade_browser.long_range_trading_pathfind_enabled",
                                            "Only matters when long-range trading is disabled. If true, selecting a villager in the village trade browser asks that villager to walk to the player and automatically opens trading once the villager is close enough.",
                                            null,
                                            ServerConfigModel::longRangeTradingPathfindEnabled,
                                            ServerConfigModel::withLongRangeTradingPathfindEnabled
                                    ),
                                    ConfigEntrySpec.bool(
                                            "trade_browser.long_range_trading_stuck_fallback_enabled",
                                            "Only matters when long-range trading is disabled. If true, villagers that are stuck, such as riding in boats or minecarts or failing to make pathfinding progress, may still be opened remotely from the village trade browser.",
                                            null,
                                            ServerConfigModel::longRangeTradingStuckFallbackEnabled,
                                            ServerConfigModel::withLongRangeTradingStuckFallbackEnabled
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "periodic_rerolls",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "periodic_rerolls.enabled",
                                            "If true, VO periodically rerolls villager trades.",
                                            null,
                                            ServerConfigModel::periodicRerollsEnabled,
                                            ServerConfigModel::withPeriodicRerollsEnabled
                                    ).withDisplayName("Periodic Rerolls Enabled").withBooleanDisplayStyle(ConfigEntrySpec.BooleanDisplayStyle.TRUE_FALSE),
                                    ConfigEntrySpec.integer(
                                            "periodic_rerolls.interval_ticks",
                                            "Controls how often VO periodic villager rerolls may happen. Fixed timers above 0 reset when the merchant screen opens and stay paused while that screen remains open. Use 0 to tie VO rerolls to workstation activity instead of a fixed timer.",
                                            "Minimum: 0. Default: 18000 ticks (15 minutes). Fixed timers reset on merchant open and pause while trading.",
                                            ServerConfigModel::periodicRerollIntervalTicks,
                                            ServerConfigModel::withPeriodicRerollIntervalTicks
                                    ),
                                    ConfigEntrySpec.bool(
                                            "periodic_rerolls.allow_after_trading",
                                            "If true, periodic rerolls may continue even after a villager has already started trading. This only affects periodic rerolls, not manual refreshes or auto-cycle rerolls.",
                                            null,
                                            ServerConfigModel::allowPeriodicRerollsAfterTrading,
                                            ServerConfigModel::withAllowPeriodicRerollsAfterTrading
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "zombie_sieges",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "zombie_sieges.enabled",
                                            "If true, village zombie siege nights may activate.",
                                            null,
                                            ServerConfigModel::zombieSiegesEnabled,
                                            ServerConfigModel::withZombieSiegesEnabled
                                    ).withDisplayName("Zombie Sieges Enabled").withBooleanDisplayStyle(ConfigEntrySpec.BooleanDisplayStyle.TRUE_FALSE),
                                    ConfigEntrySpec.integer(
                                            "zombie_sieges.siege_night_chance_percent",
                                            "Controls the chance that an eligible midnight becomes a zombie siege night.",
                                            "Range: 0 to 100. Vanilla default: 10.",
                                            ServerConfigModel::zombieSiegeNightChancePercent,
                                            ServerConfigModel::withZombieSiegeNightChancePercent
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "iron_golems",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "iron_golems.spawns_enabled",
                                            "If true, villagers may summon iron golems.",
                                            null,
                                            ServerConfigModel::ironGolemSpawnsEnabled,
                                            ServerConfigModel::withIronGolemSpawnsEnabled
                                    ).withDisplayName("Iron Golem Spawns Enabled").withBooleanDisplayStyle(ConfigEntrySpec.BooleanDisplayStyle.TRUE_FALSE),
                                    ConfigEntrySpec.integer(
                                            "iron_golems.spawn_cooldown_ticks",
                                            "Controls how long villagers remember that a nearby iron golem was seen or just spawned. While this memory is active, that villager refuses new golem summons.",
                                            "Minimum: 0. Vanilla default: 600 ticks (30 seconds). This does not control how often summon attempts are checked.",
                                            ServerConfigModel::ironGolemSpawnCooldownTicks,
                                            ServerConfigModel::withIronGolemSpawnCooldownTicks
                                    ).withDisplayName("Recent Golem Memory Ticks"),
                                    ConfigEntrySpec.integer(
                                            "iron_golems.spawn_detection_range_blocks",
                                            "Controls how far a villager counts other villagers as near a successful iron golem summoning.",
                                            "Minimum: 0. Vanilla default: 10 blocks.",
                                            ServerConfigModel::ironGolemSpawnDetectionRangeBlocks,
                                            ServerConfigModel::withIronGolemSpawnDetectionRangeBlocks
                                    ),
                                    ConfigEntrySpec.integer(
                                            "iron_golems.gossip_spawn_attempt_interval_ticks",
                                            "Controls the minimum spacing between gossip-based iron golem summon attempts for each villager without changing villager gossip frequency.",
                                            "Minimum: 0. Default: 0 uses vanilla attempt timing only.",
                                            ServerConfigModel::ironGolemGossipSpawnAttemptIntervalTicks,
                                            ServerConfigModel::withIronGolemGossipSpawnAttemptIntervalTicks
                                    ).withDisplayName("Gossip Spawn Attempt Interval Ticks"),
                                    ConfigEntrySpec.integer(
                                            "iron_golems.panic_spawn_attempt_interval_ticks",
                                            "Controls the minimum spacing between panic-based iron golem summon attempts for each villager without changing villager panic behavior.",
                                            "Minimum: 0. Default: 0 uses vanilla behavior unless another modded attempt path runs.",
                                            ServerConfigModel::ironGolemPanicSpawnAttemptIntervalTicks,
                                            ServerConfigModel::withIronGolemPanicSpawnAttemptIntervalTicks
                                    ).withDisplayName("Panic Spawn Attempt Interval Ticks"),
                                    ConfigEntrySpec.integer(
                                            "iron_golems.gossip_required_villagers",
                                            "Controls how many eligible villagers must be ready nearby before a gossip-based iron golem summon can succeed.",
                                            "Minimum: 1. Vanilla default: 5 villagers.",
                                            ServerConfigModel::ironGolemGossipRequiredVillagers,
                                            ServerConfigModel::withIronGolemGossipRequiredVillagers
                                    ).withDisplayName("Gossip Required Villagers"),
                                    ConfigEntrySpec.integer(
                                            "iron_golems.panic_required_villagers",
                                            "Controls how many eligible villagers must be ready nearby before a panic-based iron golem summon can succeed.",
                                            "Minimum: 1. Vanilla default: 3 villagers.",
                                            ServerConfigModel::ironGolemPanicRequiredVillagers,
                                            ServerConfigModel::withIronGolemPanicRequiredVillagers
                                    ).withDisplayName("Panic Required Villagers"),
                                    ConfigEntrySpec.bool(
                                            "iron_golems.require_recent_sleep",
                                            "If true, villagers must have slept recently before they are willing to summon iron golems.",
                                            "Vanilla default: true.",
                                            ServerConfigModel::ironGolemRequireRecentSleep,
                                            ServerConfigModel::withIronGolemRequireRecentSleep
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "wandering_trader_visits",
                            List.of(
                                    ConfigEntrySpec.integer(
                                            "wandering_trader_visits.visit_delay_ticks",
                                            "Controls the timer between wandering trader visit cycles, in ticks.",
                                            "Minimum: 1200 to match vanilla's internal wandering trader pulse. Vanilla default: 24000.",
                                            ServerConfigModel::wanderingTraderVisitDelayTicks,
                                            (config, value) -> config.withWanderingTraderVisitSettings(
                                                    value,
                                                    config.wanderingTraderBaseSpawnChancePercent(),
                                                    config.wanderingTraderMaximumSpawnChancePercent(),
                                                    config.wanderingTraderSpawnChanceStepPercent(),
                                                    config.wanderingTraderSpawnOneInXChance()
                                            )
                                    ),
                                    ConfigEntrySpec.integer(
                                            "wandering_trader_visits.base_spawn_chance_percent",
                                            "Controls the first wandering trader visit chance in the vanilla chance ladder.",
                                            "Range: 0 to 100. Vanilla default: 25.",
                                            ServerConfigModel::wanderingTraderBaseSpawnChancePercent,
                                            (config, value) -> config.withWanderingTraderVisitSettings(
                                                    config.wanderingTraderVisitDelayTicks(),
                                                    value,
                                                    config.wanderingTraderMaximumSpawnChancePercent(),
                                                    config.wanderingTraderSpawnChanceStepPercent(),
                                                    config.wanderingTraderSpawnOneInXChance()
                                            )
                                    ),
                                    ConfigEntrySpec.integer(
                                            "wandering_trader_visits.maximum_spawn_chance_percent",
                                            "Controls the cap of the wandering trader spawn chance ladder.",
                                            "Range: 0 to 100. Vanilla default: 75.",
                                            ServerConfigModel::wanderingTraderMaximumSpawnChancePercent,
                                            (config, value) -> config.withWanderingTraderVisitSettings(
                                                    config.wanderingTraderVisitDelayTicks(),
                                                    config.wanderingTraderBaseSpawnChancePercent(),
                                                    value,
                                                    config.wanderingTraderSpawnChanceStepPercent(),
                                                    config.wanderingTraderSpawnOneInXChance()
                                            )
                                    ),
                                    ConfigEntrySpec.integer(
                                            "wandering_trader_visits.spawn_chance_step_percent",
                                            "Controls how much the wandering trader spawn chance increases after each failed visit cycle.",
                                            "Range: 0 to 100. Vanilla default: 25.",
                                            ServerConfigModel::wanderingTraderSpawnChanceStepPercent,
                                            (config, value) -> config.withWanderingTraderVisitSettings(
                                                    config.wanderingTraderVisitDelayTicks(),
                                                    config.wanderingTraderBaseSpawnChancePercent(),
                                                    config.wanderingTraderMaximumSpawnChancePercent(),
                                                    value,
                                                    config.wanderingTraderSpawnOneInXChance()
                                            )
                                    ),
                                    ConfigEntrySpec.integer(
                                            "wandering_trader_visits.spawn_one_in_x_chance",
                                            "Controls the extra vanilla 1-in-X gate that runs after the spawn chance ladder succeeds.",
                                            "Minimum: 1. Vanilla default: 10. Set to 1 to disable the extra random gate.",
                                            ServerConfigModel::wanderingTraderSpawnOneInXChance,
                                            (config, value) -> config.withWanderingTraderVisitSettings(
                                                    config.wanderingTraderVisitDelayTicks(),
                                                    config.wanderingTraderBaseSpawnChancePercent(),
                                                    config.wanderingTraderMaximumSpawnChancePercent(),
                                                    config.wanderingTraderSpawnChanceStepPercent(),
                                                    value
                                            )
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "villager_health",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "villager_health.villagers_slowly_regenerate_health",
                                            "If true, injured villagers slowly heal on their own using the same random 1-in-N tick cadence as vanilla horses.",
                                            null,
                                            ServerConfigModel::villagersSlowlyRegenerateHealth,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), value,
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.integer(
                                            "villager_health.health_regeneration_rate_ticks",
                                            "Controls the average villager heal rate in ticks. Injured villagers heal 1 health on a random 1-in-N tick roll while this feature is enabled.",
                                            "Minimum: 1. Default 900 matches vanilla horse regeneration.",
                                            ServerConfigModel::villagerHealthRegenerationRateTicks,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    value, config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "zombie_spawns",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "zombie_spawns.zombie_villager_spawner_spawns_enabled",
                                            "If true, zombie spawners may produce zombie villagers using the same configured spawn chance as natural zombie spawns.",
                                            null,
                                            ServerConfigModel::zombieVillagerSpawnerSpawnsEnabled,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(), config.maximumCureDiscountStacks(),
                                                    config.allowCuringWithoutWeakness(), value, config.zombieVillagerSpawnChance()
                                            )
                                    ),
                                    ConfigEntrySpec.decimal(
                                            "zombie_spawns.zombie_villager_spawn_chance",
                                            "Controls the chance that a fresh zombie world spawn becomes a zombie villager.",
                                            "Range: 0.0 to 1.0. Use 0.05 to match vanilla's common overworld chance.",
                                            ServerConfigModel::zombieVillagerSpawnChance,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(), config.maximumCureDiscountStacks(),
                                                    config.allowCuringWithoutWeakness(), config.zombieVillagerSpawnerSpawnsEnabled(), value
                                            )
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "zombie_cure",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "zombie_cure.infect_instead_of_kill_when_difficulty_blocks_conversion",
                                            "If true, zombies infect villagers instead of killing them when non-Hard difficulty is the only thing blocking vanilla conversion.",
                                            null,
                                            ServerConfigModel::forceVillagerInfectionWhenDifficultyBlocksConversion,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), value, config.villagersFollowPlayersHoldingEmeralds(),
                                                    config.villagersSlowlyRegenerateHealth(), config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(), config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ).withDisplayName("Ignore Difficulty (Always Infect)"),
                                    ConfigEntrySpec.longInteger(
                                            "zombie_cure.minimum_cure_time_seconds",
                                            "Controls the minimum zombie villager cure time, in seconds.",
                                            "Use 0 together with a maximum of 0 for instant cures.",
                                            ServerConfigModel::minimumZombieCureTimeSeconds,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), value,
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.longInteger(
                                            "zombie_cure.maximum_cure_time_seconds",
                                            "Controls the maximum zombie villager cure time, in seconds.",
                                            "Use 0 together with a minimum of 0 for instant cures.",
                                            ServerConfigModel::maximumZombieCureTimeSeconds,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    value, config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.bool(
                                            "zombie_cure.preserve_biome_type_on_cure",
                                            "If true, cured zombie villagers keep the villager biome type they had before curing instead of resetting to plains.",
                                            null,
                                            ServerConfigModel::preserveZombieVillagerBiomeTypeOnCure,
                                            ServerConfigModel::withPreserveZombieVillagerBiomeTypeOnCure
                                    ).withDisplayName("Preserve Biome Type On Cure"),
                                    ConfigEntrySpec.bool(
                                            "zombie_cure.allow_curing_without_weakness",
                                            "If true, zombie villagers may start curing from a golden apple even when they do not have Weakness.",
                                            null,
                                            ServerConfigModel::allowCuringWithoutWeakness,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(),
                                                    config.maximumCureDiscountStacks(), value
                                            )
                                    ).withDisplayName("Allow Curing Without Weakness"),
                                    ConfigEntrySpec.bool(
                                            "zombie_cure.stackable_cure_discounts_enabled",
                                            "If true, curing the same villager can stack cure discounts again using the configured maximum stack count.",
                                            null,
                                            ServerConfigModel::stackableCureDiscountsEnabled,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), value, config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.integer(
                                            "zombie_cure.maximum_cure_discount_stacks",
                                            "Caps how many cure-discount stacks one villager may accumulate for the curing player while stackable cure discounts are enabled.",
                                            "Minimum: 1. Default 5 matches old vanilla behavior.",
                                            ServerConfigModel::maximumCureDiscountStacks,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(),
                                                    config.nitwitPolicy(), config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(), value, config.allowCuringWithoutWeakness()
                                            )
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "nitwit_policy",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "nitwit_policy.convert_existing_to_unemployed",
                                            "If true, existing nitwits are converted to unemployed villagers when supported hooks fire.",
                                            null,
                                            config -> config.nitwitPolicy().convertExistingNitwitsToUnemployed(),
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(), new NitwitPolicyConfigModel(
                                                    value,
                                                    config.nitwitPolicy().preventNewNitwits()
                                            ),
                                                    config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(), config.maximumCureDiscountStacks(),
                                                    config.allowCuringWithoutWeakness()
                                            )
                                    ),
                                    ConfigEntrySpec.bool(
                                            "nitwit_policy.prevent_new",
                                            "If true, new nitwits are blocked where loader hooks can intercept them.",
                                            null,
                                            config -> config.nitwitPolicy().preventNewNitwits(),
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(), new NitwitPolicyConfigModel(
                                                    config.nitwitPolicy().convertExistingNitwitsToUnemployed(),
                                                    value
                                            ),
                                                    config.poiDebugActionsEnabled(), config.minimumZombieCureTimeSeconds(),
                                                    config.maximumZombieCureTimeSeconds(), config.forceVillagerInfectionWhenDifficultyBlocksConversion(),
                                                    config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(), config.maximumCureDiscountStacks(),
                                                    config.allowCuringWithoutWeakness()
                                            )
                                    )
                            )
                    ),
                    new ConfigSectionSpec<>(
                            "debug",
                            List.of(
                                    ConfigEntrySpec.bool(
                                            "debug.poi_debug_actions_enabled",
                                            "If false, POI debug action buttons are rejected by the server.",
                                            null,
                                            ServerConfigModel::poiDebugActionsEnabled,
                                            (config, value) -> new ServerConfigModel(
                                                    config.autoCycleEnabled(), config.maxRerolls(), config.maxTimeSeconds(), config.rerollDelayTicks(), config.superchargedAutoCycleEnabled(),
                                                    config.rerollsPerTick(), config.allowRerollsAfterTrading(), config.detrainEnabled(),
                                                    config.lockedTradeVisibilityAllowed(), config.infiniteTradesEnabled(), config.forcedRestockMode(),
                                                    config.resetDemandOnRestock(), config.restockDemandResetMode(), config.nitwitPolicy(),
                                                    value, config.minimumZombieCureTimeSeconds(), config.maximumZombieCureTimeSeconds(),
                                                    config.forceVillagerInfectionWhenDifficultyBlocksConversion(), config.villagersFollowPlayersHoldingEmeralds(), config.villagersSlowlyRegenerateHealth(),
                                                    config.villagerHealthRegenerationRateTicks(), config.leadableVillagers(), config.stackableCureDiscountsEnabled(), config.maximumCureDiscountStacks(), config.allowCuringWithoutWeakness()
                                            )
                                    )
                            )
                    )
            )
    );

    /**
     * Applies updater to the client model's current village trade menu config and passes the
     * result to withVillageTradeMenu. This way a setter only expresses the change to the menu
     * record. The browse radius and sort mode entries call it with menu.withBrowseRadiusBlocks and
     * menu.withSortMode. withVillageTradeMenuLayout also wraps its layout change in this helper.
     * Whatever the updater returns is what gets stored, so an updater that returns its argument
     * unchanged hands the same menu config back.
     */
    private static ClientConfigModel withVillageTradeMenu(
            ClientConfigModel config,
            UnaryOperator<ClientConfigModel.VillageTradeMenuConfig> updater
    ) {
        // The updater starts from this record, which is taken from the same config the result is
        // written into, so one call never mixes values from two models.
        ClientConfigModel.VillageTradeMenuConfig menuConfig = config.villageTradeMenu();
        // For example, setting browse_radius_blocks to 64 evaluates
        // config.withVillageTradeMenu(menu.withBrowseRadiusBlocks(64)), and that result is the
        // entry setter's return value.
        return config.withVillageTradeMenu(updater.apply(menuConfig));
    }

    /**
     * Follows the same read, update and store pattern for the picked villager render record. It
     * reads config.pickedVillagerRender(), applies updater and passes the result to the model's
     * instance method withPickedVillagerRender. The returned model is whatever that with-method
     * produces.
     */
    private static ClientConfigModel withPickedVillagerRender(
            ClientConfigModel config,
            UnaryOperator<ClientConfigModel.PickedVillagerRenderConfig> updater
    ) {
        ClientConfigModel.PickedVillagerRenderConfig renderConfig = config.pickedVillagerRender();
        // The updater's result replaces the whole render record, so it must carry every value the
        // record needs, not only the changed one.
        return config.withPickedVillagerRender(updater.apply(renderConfig));
    }

    /**
     * Updates one field of the village trade menu layout, which all four layout sections write
     * into. withVillageTradeMenu supplies the current menu config, the layout is turned into a
     * builder, and mutator assigns one public builder field. The built layout is then stored with
     * menuConfig.withLayout. For example, setting grid_columns to 3 runs gridColumns = 3 on the
     * builder, then build(), then withLayout, then config.withVillageTradeMenu. Mutators are
     * Consumers and return nothing, so their only effect is on the builder they receive.
     */
    private static ClientConfigModel withVillageTradeMenuLayout(
            ClientConfigModel config,
            Consumer<ClientConfigModel.VillageTradeMenuLayoutConfig.Builder> mutator
    ) {
        // Delegating to withVillageTradeMenu keeps the menu-to-model step in one place, so this
        // lambda only has to return the updated menu config.
        return withVillageTradeMenu(config, menuConfig -> {
            // Each call takes a builder from the menu's current layout, so the entry's assignment
            // targets the builder rather than the layout record the model holds. The fields a
            // mutator leaves alone keep whatever toBuilder put in them.
            ClientConfigModel.VillageTradeMenuLayoutConfig.Builder builder = menuConfig.layout().toBuilder();
            // Runs the entry's single assignment, such as rowGap = value. The CLIENT lambdas name
            // this builder parameter layout even though it is the builder.
            mutator.accept(builder);
            // build() turns the mutated builder back into a layout record. withLayout then yields
            // the menu config that withVillageTradeMenu stores on the client model.
            return menuConfig.withLayout(builder.build());
        });
    }

    /**
     * Private and empty so that no instance can be created; everything in the class is reached
     * through the two static accessors.
     */
    private VillagerOrdinanceConfigSchemas() {
    }

    /**
     * Returns the CLIENT field itself, so every caller receives the same schema object built
     * during class initialization, not a fresh one.
     */
    public static ConfigSchema<ClientConfigModel> client() {
        return CLIENT;
    }

    /**
     * Returns the SERVER field itself. All callers share the one schema whose setters, defined
     * above, are how this class builds updated ServerConfigModel values.
     */
    public static ConfigSchema<ServerConfigModel> server() {
        return SERVER;
    }
}
