/*
 * Client-side settings screen that edits the client and server config models through string drafts
 * keyed by each entry's key path, one tab at a time. Each schema entry becomes a row with a label,
 * an editor widget and a reset button, and each non-empty section adds a header row with a group
 * reset. Every change writes into a draft map and rebuilds all widgets, so controls are always
 * recreated from the drafts. Rows are placed by walking the schema in the same order in four
 * places: control creation, label drawing, hover lookup and content height. Those walks must stay
 * in step. Saving turns both drafts into models, passes them to the config-file save methods and
 * reloads the drafts from the returned models.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorPersistence;
import art.arcane.pepsied.villagerordinance.config.ClientConfigModel;
import art.arcane.pepsied.villagerordinance.config.ConfigEntrySpec;
import art.arcane.pepsied.villagerordinance.config.ConfigSchema;
import art.arcane.pepsied.villagerordinance.config.ConfigSectionSpec;
import art.arcane.pepsied.villagerordinance.config.ServerConfigModel;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigFiles;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigSchemas;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_8000;

import org.joml.Vector2i;
import org.joml.Vector2ic;

@Environment(EnvType.CLIENT)
public final class VillagerOrdinanceConfigScreen extends Minecraft1211Screen {
    /**
     * Extra x offset for labels of entries inside a section, so they sit under the section header;
     * root entries get no indent.
     */
    private static final int ENTRY_INDENT = 14;
    private static final int CONTROL_BUTTON_GAP = 6;
    /**
     * Reset-button widths for screens at least 560 wide; configLayout uses 44 and 72 on narrower
     * screens.
     */
    private static final int ENTRY_RESET_WIDTH = 52;
    private static final int GROUP_RESET_WIDTH = 90;
    /**
     * Vertical step between entry rows. It is also the scroll step for the wheel and the arrow
     * buttons, and the offset the tooltip uses to clear the hovered row.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int CONTENT_GAP = 12;
    /**
     * Keeps the content band clear of the status line, which is drawn at screen height minus 28.
     */
    private static final int CONTENT_BOTTOM_MARGIN = 44;
    private static final int SECTION_HEADER_HEIGHT = 18;
    private static final int SECTION_GAP = 14;
    /**
     * ARGB colors; the section background has partial alpha so the screen background shows
     * through.
     */
    private static final int SECTION_BACKGROUND = 0x7A182127;
    private static final int SECTION_BORDER = 0xCC556C78;
    private static final int SECTION_TEXT = 0xFFF7C65D;
    private static final int TOOLTIP_GAP = 6;
    private static final int TOOLTIP_SCREEN_PADDING = 8;
    private static final int MAX_TOOLTIP_WIDTH = 280;
    // Placeholder villager so the profile editor can be opened without a real trade screen.
    private static final VillagerTarget PROFILE_EDITOR_DUMMY_TARGET =
            new VillagerTarget(new UUID(0L, 0L), 0, new VillagerTarget.WorldPosition("minecraft:overworld", 0, 0, 0));

    /**
     * Screen that is shown again when this one closes.
     */
    private final class_437 parent;
    private ConfigTab selectedTab = ConfigTab.CLIENT;
    /**
     * Last applied models. Tab reset replaces them with defaults, and saving replaces them with
     * the models the save calls return.
     */
    private ClientConfigModel clientConfig = VillagerOrdinanceConfigState.client();
    private ServerConfigModel serverConfig = VillagerOrdinanceConfigState.server();
    /**
     * Drafts map each entry's key path to its raw text. Widget callbacks edit them in place, and
     * they become models only on save. Both maps are kept across tab switches, so unsaved edits in
     * one tab survive a switch and are saved together with the other tab.
     */
    private Map<String, String> clientDraftValues;
    private Map<String, String> serverDraftValues;
    /**
     * When blank, no status line is drawn. It holds either the translated saved message or an
     * error message from a failed save.
     */
    private String statusMessage = "";
    private boolean statusError;
    /**
     * Pixels the content is shifted up, kept within 0..maxScrollOffset by clampScrollOffset.
     */
    private int scrollOffset;
    /**
     * Top of the scrollable content band. init recomputes it from the bottom of the action row, so
     * 88 only applies before the first init.
     */
    private int contentTop = 88;

    public VillagerOrdinanceConfigScreen(class_437 parent) {
        super(class_2561.method_43471("screen.villager_ordinance.config"));
        this.parent = parent;
        // Copied into a LinkedHashMap so the screen owns a mutable map that keeps the order the
        // schema returned.
        this.clientDraftValues = new LinkedHashMap<>(this.clientSchema().toDraftValues(this.clientConfig));
        this.serverDraftValues = new LinkedHashMap<>(this.serverSchema().toDraftValues(this.serverConfig));
    }

    @Override
    protected void method_25426() {
        // Tabs sit at y 36 and the action buttons 28 pixels below them.
        int top = 36;
        int tabY = top;
        int actionY = top + 28;
        int margin = ResponsiveScreenLayout.margin(this.field_22789);
        int gap = ResponsiveScreenLayout.gap(this.field_22789);

        // First clamp uses the previous contentTop. It is clamped again at 105 once the action row
        // has fixed the new contentTop.
        this.scrollOffset = this.clampScrollOffset(this.scrollOffset);
        // Each tab is half the free width, kept within 92..108. For example, with width 640,
        // margin 20 and gap 8: (640-40-8)/2 = 296, capped to 108. Then tabsLeft = max(20,
        // (640-224)/2) = 208.
        int tabWidth = Math.min(108, Math.max(92, (this.field_22789 - margin * 2 - gap) / 2));
        int totalTabWidth = tabWidth * 2 + gap;
        int tabsLeft = Math.max(margin, (this.field_22789 - totalTabWidth) / 2);
        // The active tab's button is disabled, which marks the shown tab; only the other tab
        // button can be pressed.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.client_tab"), button -> this.switchTab(ConfigTab.CLIENT)).method_46434(tabsLeft, tabY, tabWidth, 20).method_46431()).field_22763 = this.selectedTab != ConfigTab.CLIENT;
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.server_tab"), button -> this.switchTab(ConfigTab.SERVER)).method_46434(tabsLeft + tabWidth + gap, tabY, tabWidth, 20).method_46431()).field_22763 = this.selectedTab != ConfigTab.SERVER;

        // The client tab gets a fourth slot for the Profiles button.
        int[] actionWidths = this.selectedTab == ConfigTab.CLIENT ? new int[] {96, 108, 108, 108} : new int[] {96, 108, 108};
        // The row may wrap onto more lines on narrow screens, so contentTop is taken from its
        // bottomY rather than from a fixed offset.
        ResponsiveScreenLayout.WrappedRowLayout actionLayout = ResponsiveScreenLayout.wrapRow(margin, this.field_22789 - margin, actionY, 20, gap, CONTROL_BUTTON_GAP, actionWidths);
        ResponsiveScreenLayout.ButtonBounds cancelBounds = actionLayout.at(0);
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.cancel"), button -> this.method_25419()).method_46434(cancelBounds.x(), cancelBounds.y(), cancelBounds.width(), cancelBounds.height()).method_46431());
        ResponsiveScreenLayout.ButtonBounds resetTabBounds = actionLayout.at(1);
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.reset_tab"), button -> this.resetCurrentTab()).method_46434(resetTabBounds.x(), resetTabBounds.y(), resetTabBounds.width(), resetTabBounds.height()).method_46431());
        if (this.selectedTab == ConfigTab.CLIENT) {
            ResponsiveScreenLayout.ButtonBounds profileBounds = actionLayout.at(2);
            this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.profiles"), button -> this.openConditionProfiles()).method_46434(profileBounds.x(), profileBounds.y(), profileBounds.width(), profileBounds.height()).method_46431());
        }
        // Save always takes the last slot: index 3 on the client tab and index 2 on the server
        // tab.
        ResponsiveScreenLayout.ButtonBounds saveBounds = actionLayout.at(actionLayout.bounds().size() - 1);
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.save_config"), button -> this.saveConfigs()).method_46434(saveBounds.x(), saveBounds.y(), saveBounds.width(), saveBounds.height()).method_46431());
        this.contentTop = actionLayout.bottomY() + CONTENT_GAP;
        // The max offset depends on contentTop, so a smaller visible range could leave the old
        // offset out of bounds without this re-clamp.
        this.scrollOffset = this.clampScrollOffset(this.scrollOffset);

        // Entry controls come before the scroll buttons, and both rely on contentTop computed
        // above.
        this.initConfigControls(this.selectedSchema(), this.selectedDraftValues());
        this.addScrollButtonsIfNeeded();
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Labels and section headers are drawn before the widgets, and the tooltip is drawn last
        // so it lies over everything else.
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, 0xFFEAF4F6);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471(this.selectedTab == ConfigTab.CLIENT ? "screen.villager_ordinance.config_client_hint" : "screen.villager_ordinance.config_server_hint"), this.field_22789 / 2, 22, SECTION_TEXT);
        this.drawConfigLabels(guiGraphics, this.selectedSchema());
        if (!this.statusMessage.isBlank()) {
            // Red for a failed save, green for success.
            int color = this.statusError ? 0xFFFF7D7D : 0xFF8FE388;
            guiGraphics.method_27534(this.field_22793, class_2561.method_43470(this.statusMessage), this.field_22789 / 2, this.field_22790 - 28, color);
        }
        this.renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
        this.renderEntryTooltip(guiGraphics, mouseX, mouseY, this.selectedSchema());
    }

    @Override
    public void method_25419() {
        // Returns to the parent without saving, so drafts that were not saved are dropped with
        // this screen.
        this.field_22787.method_1507(this.parent);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling only applies when the content overflows and the pointer is in the content
        // band. A negative vertical amount moves content up by one row. At either limit the event
        // goes to default handling. The horizontal amount is always passed on as 0.
        int maxScrollOffset = this.maxScrollOffset();
        if (maxScrollOffset > 0 && this.isInContentArea(mouseX, mouseY)) {
            int direction = verticalAmount < 0.0D ? ROW_HEIGHT : -ROW_HEIGHT;
            int nextOffset = this.clampScrollOffset(this.scrollOffset + direction);
            if (nextOffset == this.scrollOffset) {
                return super.method_25401(mouseX, mouseY, 0.0D, verticalAmount);
            }
            this.scrollOffset = nextOffset;
            // Rebuild so every widget is re-placed at the new offset.
            this.method_41843();
            return true;
        }
        return super.method_25401(mouseX, mouseY, 0.0D, verticalAmount);
    }

    /**
     * Root entries go first, one ROW_HEIGHT each. Each non-empty section then adds SECTION_GAP, a
     * header row holding the group reset, and its entries. For example, with contentTop 100 and
     * two root entries, the first section header lands at 100+48+14 = 162 and its first entry at
     * 180.
     */
    private void initConfigControls(ConfigSchema<?> schema, Map<String, String> draftValues) {
        ConfigLayout layout = this.configLayout();
        int y = this.contentTopY();
        for (ConfigEntrySpec<?> entry : schema.rootEntries()) {
            this.addEntryControl(entry, y, draftValues, layout);
            y += ROW_HEIGHT;
        }
        for (ConfigSectionSpec<?> section : schema.sections()) {
            // Empty sections are skipped entirely, with no gap and no header. The same skip
            // appears in drawConfigLabels, hoveredEntry and contentHeight.
            if (section.entries().isEmpty()) {
                continue;
            }

            y += SECTION_GAP;
            this.addGroupResetButton(section, y, draftValues, layout);
            y += SECTION_HEADER_HEIGHT;
            for (ConfigEntrySpec<?> entry : section.entries()) {
                this.addEntryControl(entry, y, draftValues, layout);
                y += ROW_HEIGHT;
            }
        }
    }

    /**
     * Runs every frame and repeats the control walk, so each label and header lands on the same y
     * as its controls.
     */
    private void drawConfigLabels(class_332 guiGraphics, ConfigSchema<?> schema) {
        ConfigLayout layout = this.configLayout();
        int y = this.contentTopY();
        for (ConfigEntrySpec<?> entry : schema.rootEntries()) {
            this.drawLabel(guiGraphics, class_2561.method_43470(entry.displayName()), y, 0, layout);
            y += ROW_HEIGHT;
        }
        for (ConfigSectionSpec<?> section : schema.sections()) {
            if (section.entries().isEmpty()) {
                continue;
            }

            y += SECTION_GAP;
            this.drawSection(guiGraphics, class_2561.method_43470(section.displayName()), y, layout);
            y += SECTION_HEADER_HEIGHT;
            for (ConfigEntrySpec<?> entry : section.entries()) {
                this.drawLabel(guiGraphics, class_2561.method_43470(entry.displayName()), y, ENTRY_INDENT, layout);
                y += ROW_HEIGHT;
            }
        }
    }

    /**
     * Booleans get a toggle, enums a cycle button and numbers a text box. Every entry also gets a
     * reset button.
     */
    private void addEntryControl(ConfigEntrySpec<?> entry, int y, Map<String, String> draftValues, ConfigLayout layout) {
        switch (entry.valueType()) {
            case BOOLEAN -> this.addBooleanEntry(entry, y, draftValues, layout);
            case ENUM -> this.addEnumEntry(entry, y, draftValues, layout);
            case INTEGER, LONG, DOUBLE -> this.addTextEntry(entry, y, draftValues, layout);
        }
        this.addEntryResetButton(entry, y, draftValues, layout);
    }

    /**
     * A draft that fails to parse is shown as false. Pressing the toggle stores the opposite value
     * as "true" or "false" and rebuilds.
     */
    private void addBooleanEntry(ConfigEntrySpec<?> entry, int y, Map<String, String> draftValues, ConfigLayout layout) {
        boolean value = false;
        try {
            Object parsedValue = entry.parseRawValue(this.draftValue(entry, draftValues));
            value = (Boolean)parsedValue;
        } catch (IllegalArgumentException ignored) {
        }
        // The callback captures the value shown at build time. The rebuild after each press
        // recreates the button, so that captured value stays current.
        this.addBooleanButton(entry, y, value, newValue -> {
            draftValues.put(entry.keyPath(), Boolean.toString(newValue));
            this.method_41843();
        }, layout);
    }

    /**
     * The label comes from the parsed constant. If parsing fails, the raw draft text is shown as
     * it is.
     */
    private void addEnumEntry(ConfigEntrySpec<?> entry, int y, Map<String, String> draftValues, ConfigLayout layout) {
        String rawValue = draftValue(entry, draftValues);
        String label = rawValue;
        try {
            Enum<?> enumValue = (Enum<?>)entry.parseRawValue(rawValue);
            label = enumLabel(enumValue);
        } catch (IllegalArgumentException ignored) {
        }
        this.addCycleButton(y, label, button -> {
            // Asks the entry for the value after the current draft, then rebuilds so the new label
            // appears.
            draftValues.put(entry.keyPath(), entry.nextEnumRawValue(this.draftValue(entry, draftValues)));
            this.method_41843();
        }, layout);
    }

    /**
     * The listener stores every keystroke without a rebuild, so the box keeps focus while typing.
     * Reset button states catch up at the next rebuild. The text is parsed only on save.
     */
    private void addTextEntry(ConfigEntrySpec<?> entry, int y, Map<String, String> draftValues, ConfigLayout layout) {
        class_342 editBox = new class_342(this.field_22793, layout.controlX(), y, layout.controlWidth(), 20, class_2561.method_43473());
        editBox.method_1852(this.draftValue(entry, draftValues));
        editBox.method_1863(value -> draftValues.put(entry.keyPath(), value));
        // Integer and long fields accept only unsigned digits. Double fields accept digits with at
        // most one dot, such as "3." or ".5", and reject "-2" or "1e3". Empty text is allowed so
        // the field can be cleared.
        editBox.method_1890(input -> switch (entry.valueType()) {
            case BOOLEAN, ENUM -> true;
            case INTEGER, LONG -> input.isEmpty() || input.chars().allMatch(Character::isDigit);
            case DOUBLE -> input.isEmpty() || input.matches("[0-9]*\\.?[0-9]*");
        });

        this.method_37063(editBox);
        this.configureScrollableWidget(editBox);
    }

    /**
     * The default is computed once when the button is built. The button is enabled only while the
     * draft differs from it. configureScrollableWidget runs afterwards, so a button outside the
     * band stays disabled.
     */
    private void addEntryResetButton(ConfigEntrySpec<?> entry, int y, Map<String, String> draftValues, ConfigLayout layout) {
        String defaultValue = this.defaultDraftValue(entry);
        class_339 widget = this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.reset_entry"), button -> {
            draftValues.put(entry.keyPath(), defaultValue);
            this.method_41843();
        }).method_46434(layout.entryResetX(), y, layout.entryResetWidth(), 20).method_46431());
        widget.field_22763 = !defaultValue.equals(this.draftValue(entry, draftValues));
        this.configureScrollableWidget(widget);
    }

    /**
     * Sits on the section header row, one pixel higher than the header text. It is enabled while
     * any entry in the section differs from its default, and it resets all of them at once.
     */
    private void addGroupResetButton(ConfigSectionSpec<?> section, int y, Map<String, String> draftValues, ConfigLayout layout) {
        class_339 widget = this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.reset_group"), button -> {
            for (ConfigEntrySpec<?> entry : section.entries()) {
                draftValues.put(entry.keyPath(), this.defaultDraftValue(entry));
            }
            this.method_41843();
        }).method_46434(layout.groupResetX(), y - 1, layout.groupResetWidth(), 20).method_46431());
        widget.field_22763 = section.entries().stream().anyMatch(entry -> !this.defaultDraftValue(entry).equals(this.draftValue(entry, draftValues)));
        this.configureScrollableWidget(widget);
    }

    /**
     * Each tooltip line is wrapped separately, to at most 280 pixels and never under 96. For
     * example, width 200 gives min(280, 184) = 184. Nothing is drawn for an entry with no tooltip
     * lines.
     */
    private void renderEntryTooltip(class_332 guiGraphics, int mouseX, int mouseY, ConfigSchema<?> schema) {
        HoveredConfigEntry hoveredEntry = this.hoveredEntry(schema, mouseX, mouseY);
        if (hoveredEntry == null) {
            return;
        }

        List<class_5481> tooltipText = new ArrayList<>();
        int maxTooltipWidth = Math.max(96, Math.min(MAX_TOOLTIP_WIDTH, this.field_22789 - TOOLTIP_SCREEN_PADDING * 2));
        for (String line : hoveredEntry.entry().tooltipLines()) {
            tooltipText.addAll(this.field_22793.method_1728(class_2561.method_43470(line), maxTooltipWidth));
        }
        if (!tooltipText.isEmpty()) {
            guiGraphics.method_51436(this.field_22793, tooltipText, new ConfigEntryTooltipPositioner(hoveredEntry.y(), mouseX), mouseX, mouseY);
        }
    }

    /**
     * Both drafts are applied and sanitized before either save call. An IllegalArgumentException
     * from any step shows its message in red, and there is no rebuild, so the typed drafts stay in
     * place for correction.
     */
    private void saveConfigs() {
        try {
            this.clientConfig = this.clientSchema().applyDraft(this.clientConfig, this.clientDraftValues).sanitized();
            this.serverConfig = this.serverSchema().applyDraft(this.serverConfig, this.serverDraftValues).sanitized();

            this.clientConfig = VillagerOrdinanceConfigFiles.saveClientConfig(this.clientConfig);
            this.serverConfig = VillagerOrdinanceConfigFiles.saveServerConfig(this.serverConfig);
            // Reloads the drafts from the saved models so the fields show the normalized values.
            this.syncDraftsFromModels();
            this.statusMessage = class_2561.method_43471("screen.villager_ordinance.config_saved").getString();
            this.statusError = false;
            this.method_41843();
        } catch (IllegalArgumentException exception) {
            this.statusMessage = exception.getMessage();
            this.statusError = true;
        }
    }

    /**
     * Resets only the shown tab, in memory. Nothing is written until Save is pressed, and the
     * other tab's drafts are left as they are.
     */
    private void resetCurrentTab() {
        if (this.selectedTab == ConfigTab.CLIENT) {
            this.clientConfig = ClientConfigModel.defaults();
            this.clientDraftValues = new LinkedHashMap<>(this.clientSchema().toDraftValues(this.clientConfig));
        } else {
            this.serverConfig = ServerConfigModel.defaults();
            this.serverDraftValues = new LinkedHashMap<>(this.serverSchema().toDraftValues(this.serverConfig));
        }
        this.statusMessage = "";
        this.statusError = false;
        this.scrollOffset = 0;
        this.method_41843();
    }

    /**
     * Opens the profile editor with this screen as its parent and an empty trade list. The save
     * callback ignores the model argument and stores only the profiles.
     */
    private void openConditionProfiles() {
        this.field_22787.method_1507(new ConditionEditorScreen(
                this,
                ConditionEditorPersistence.currentModel(),
                ConditionEditorPersistence.currentProfiles(),
                new TradeViewState(PROFILE_EDITOR_DUMMY_TARGET, List.of(), 0, false, false),
                ConditionEditorPersistence.currentProfileName(),
                (model, profiles) -> ConditionEditorPersistence.saveProfiles(profiles)
        ));
    }

    /**
     * Scroll goes back to 0 because the other schema has a different content height.
     */
    private void switchTab(ConfigTab tab) {
        this.selectedTab = tab;
        this.statusMessage = "";
        this.statusError = false;
        this.scrollOffset = 0;
        this.method_41843();
    }

    private void syncDraftsFromModels() {
        this.clientDraftValues = new LinkedHashMap<>(this.clientSchema().toDraftValues(this.clientConfig));
        this.serverDraftValues = new LinkedHashMap<>(this.serverSchema().toDraftValues(this.serverConfig));
    }

    /**
     * Skipped unless the 9-pixel text fits inside the band. The y+6 places it inside the 20-pixel
     * control row.
     */
    private void drawLabel(class_332 guiGraphics, class_2561 label, int y, int indent, ConfigLayout layout) {
        if (!this.isYVisible(y, 9)) {
            return;
        }
        guiGraphics.method_51439(this.field_22793, label, layout.labelX() + indent, y + 6, 0xFF9EB1BC, false);
    }

    /**
     * Drawn only when the whole header fits in the band. The box runs from 8 pixels left of the
     * labels to sectionRight, which covers the group reset column.
     */
    private void drawSection(class_332 guiGraphics, class_2561 label, int y, ConfigLayout layout) {
        if (!this.isYVisible(y, SECTION_HEADER_HEIGHT)) {
            return;
        }

        int left = layout.labelX() - 8;
        int width = layout.sectionRight() - left;
        guiGraphics.method_25294(left, y, left + width, y + SECTION_HEADER_HEIGHT, SECTION_BACKGROUND);
        guiGraphics.method_49601(left, y, width, SECTION_HEADER_HEIGHT, SECTION_BORDER);
        guiGraphics.method_51439(this.field_22793, label, layout.labelX(), y + 5, SECTION_TEXT, false);
    }

    private void addBooleanButton(ConfigEntrySpec<?> entry, int y, boolean value, Consumer<Boolean> setter, ConfigLayout layout) {
        class_339 widget = this.method_37063(class_4185.method_46430(booleanLabel(entry, value), button -> setter.accept(!value)).method_46434(layout.controlX(), y, layout.controlWidth(), 20).method_46431());
        this.configureScrollableWidget(widget);
    }

    private void addCycleButton(int y, String label, class_4185.class_4241 onPress, ConfigLayout layout) {
        class_339 widget = this.method_37063(class_4185.method_46430(class_2561.method_43470(label), onPress).method_46434(layout.controlX(), y, layout.controlWidth(), 20).method_46431());
        this.configureScrollableWidget(widget);
    }

    /**
     * Only added when content overflows. They are stacked at the right edge from contentTop, with
     * up disabled at offset 0 and down at the max. They skip configureScrollableWidget, so they do
     * not move with the content.
     */
    private void addScrollButtonsIfNeeded() {
        int maxScrollOffset = this.maxScrollOffset();
        if (maxScrollOffset <= 0) {
            return;
        }

        int margin = ResponsiveScreenLayout.margin(this.field_22789);
        int buttonX = this.field_22789 - margin - 20;
        int buttonY = this.contentTop;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("^"), button -> {
            this.scrollOffset = this.clampScrollOffset(this.scrollOffset - ROW_HEIGHT);
            this.method_41843();
        }).method_46434(buttonX, buttonY, 20, 20).method_46431()).field_22763 = this.scrollOffset > 0;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("v"), button -> {
            this.scrollOffset = this.clampScrollOffset(this.scrollOffset + ROW_HEIGHT);
            this.method_41843();
        }).method_46434(buttonX, buttonY + ROW_HEIGHT, 20, 20).method_46431()).field_22763 = this.scrollOffset < maxScrollOffset;
    }

    /**
     * A widget is shown only if its full height lies inside the band, so rows that would be partly
     * clipped are hidden instead. Hidden widgets are also made inactive so they ignore clicks.
     */
    private void configureScrollableWidget(class_339 widget) {
        boolean visible = this.isYVisible(widget.method_46427(), widget.method_25364());
        widget.field_22764 = visible;
        if (!visible) {
            widget.field_22763 = false;
        }
    }

    /**
     * Repeats the control walk, but section headers are never hits. It returns the entry and its
     * row y for the tooltip positioner, or null when no visible row is under the pointer.
     */
    private HoveredConfigEntry hoveredEntry(ConfigSchema<?> schema, double mouseX, double mouseY) {
        int y = this.contentTopY();
        for (ConfigEntrySpec<?> entry : schema.rootEntries()) {
            if (this.isMouseOverEntry(mouseX, mouseY, y)) {
                return new HoveredConfigEntry(entry, y);
            }
            y += ROW_HEIGHT;
        }
        for (ConfigSectionSpec<?> section : schema.sections()) {
            if (section.entries().isEmpty()) {
                continue;
            }

            y += SECTION_GAP;
            y += SECTION_HEADER_HEIGHT;
            for (ConfigEntrySpec<?> entry : section.entries()) {
                if (this.isMouseOverEntry(mouseX, mouseY, y)) {
                    return new HoveredConfigEntry(entry, y);
                }
                y += ROW_HEIGHT;
            }
        }
        return null;
    }

    /**
     * A key missing from the draft map reads as an empty string.
     */
    private String draftValue(ConfigEntrySpec<?> entry, Map<String, String> draftValues) {
        return draftValues.getOrDefault(entry.keyPath(), "");
    }

    /**
     * Defaults are picked by the selected tab, so this is only valid for entries of the selected
     * schema. Every caller builds for that schema.
     */
    private String defaultDraftValue(ConfigEntrySpec<?> entry) {
        return switch (this.selectedTab) {
            case CLIENT -> this.defaultDraftValue(entry, ClientConfigModel.defaults());
            case SERVER -> this.defaultDraftValue(entry, ServerConfigModel.defaults());
        };
    }

    /**
     * The unchecked cast holds only when the entry belongs to the schema for the defaults model
     * passed in.
     */
    private <C> String defaultDraftValue(ConfigEntrySpec<?> entry, C defaults) {
        @SuppressWarnings("unchecked")
        ConfigEntrySpec<C> typedEntry = (ConfigEntrySpec<C>)entry;
        return typedEntry.draftValue(defaults);
    }

    private ConfigSchema<ClientConfigModel> clientSchema() {
        return VillagerOrdinanceConfigSchemas.client();
    }

    private ConfigSchema<ServerConfigModel> serverSchema() {
        return VillagerOrdinanceConfigSchemas.server();
    }

    private ConfigSchema<?> selectedSchema() {
        return this.selectedTab == ConfigTab.CLIENT ? this.clientSchema() : this.serverSchema();
    }

    private Map<String, String> selectedDraftValues() {
        return this.selectedTab == ConfigTab.CLIENT ? this.clientDraftValues : this.serverDraftValues;
    }

    /**
     * Screen y of the first row after scrolling. It can lie above contentTop when scrolled.
     */
    private int contentTopY() {
        return this.contentTop - this.scrollOffset;
    }

    private int contentBottomY() {
        return this.field_22790 - CONTENT_BOTTOM_MARGIN;
    }

    private boolean isYVisible(int y, int height) {
        return y >= this.contentTop && y + height <= this.contentBottomY();
    }

    /**
     * Spans the full screen width, so the wheel also scrolls over the side margins.
     */
    private boolean isInContentArea(double mouseX, double mouseY) {
        return mouseX >= 0.0D && mouseX <= this.field_22789 && mouseY >= this.contentTop && mouseY <= this.contentBottomY();
    }

    /**
     * The hover box runs from the labels to the right edge of the editor control, 20 pixels tall.
     * Reset button columns are left out.
     */
    private boolean isMouseOverEntry(double mouseX, double mouseY, int y) {
        ConfigLayout layout = this.configLayout();
        return this.isYVisible(y, 20)
                && mouseX >= layout.labelX()
                && mouseX <= layout.controlRight()
                && mouseY >= y
                && mouseY <= y + 20;
    }

    /**
     * For example, 3 root entries and one section of 4 entries give 72 + 14+18+96 = 200. With
     * contentTop 100 on a 240-high screen the band is 96, so the max offset is 104.
     */
    private int maxScrollOffset() {
        return Math.max(0, this.contentHeight() - this.visibleContentHeight());
    }

    /**
     * At least one row high, even on very short screens.
     */
    private int visibleContentHeight() {
        return Math.max(ROW_HEIGHT, this.contentBottomY() - this.contentTop);
    }

    /**
     * Must add up the same gaps, headers and rows as the layout walks; otherwise scrolling would
     * stop early or run past the end.
     */
    private int contentHeight() {
        int height = this.selectedSchema().rootEntries().size() * ROW_HEIGHT;
        for (ConfigSectionSpec<?> section : this.selectedSchema().sections()) {
            if (!section.entries().isEmpty()) {
                height += SECTION_GAP + SECTION_HEADER_HEIGHT + section.entries().size() * ROW_HEIGHT;
            }
        }
        return height;
    }

    /**
     * When content fits, the max is 0, so the offset is always 0.
     */
    private int clampScrollOffset(int value) {
        return Math.max(0, Math.min(this.maxScrollOffset(), value));
    }

    /**
     * For example, width 640 with margin 20: controlRight = 590 and availableWidth = 570. The
     * preferred width is min(188, 228) = 188, within the 332 limit, so controlX = 590-52-6-188 =
     * 344. Then entryResetX = 538, groupResetX = 500 and sectionRight = 590.
     */
    private ConfigLayout configLayout() {
        int margin = ResponsiveScreenLayout.margin(this.field_22789);
        int rightInset = margin + 30;
        int controlRight = this.field_22789 - rightInset;
        int entryResetWidth = this.field_22789 < 560 ? 44 : ENTRY_RESET_WIDTH;
        int groupResetWidth = this.field_22789 < 560 ? 72 : GROUP_RESET_WIDTH;
        int minimumLabelWidth = this.field_22789 < 560 ? 132 : 180;
        int availableWidth = Math.max(220, controlRight - margin);
        int preferredControlWidth = Math.min(188, (availableWidth * 2) / 5);
        int maxControlWidth = Math.max(96, availableWidth - entryResetWidth - CONTROL_BUTTON_GAP - minimumLabelWidth);
        int controlWidth = Math.max(96, Math.min(preferredControlWidth, maxControlWidth));
        int controlX = controlRight - entryResetWidth - CONTROL_BUTTON_GAP - controlWidth;
        int groupResetX = controlRight - groupResetWidth;
        int sectionRight = Math.max(controlX + controlWidth, groupResetX + groupResetWidth);
        return new ConfigLayout(margin, controlX, controlWidth, controlX + controlWidth, controlRight - entryResetWidth, entryResetWidth, groupResetX, groupResetWidth, sectionRight);
    }

    /**
     * The entry's display style picks true/false or enabled/disabled wording.
     */
    private static class_2561 booleanLabel(ConfigEntrySpec<?> entry, boolean value) {
        return switch (entry.booleanDisplayStyle()) {
            case TRUE_FALSE -> class_2561.method_43471(value ? "screen.villager_ordinance.true" : "screen.villager_ordinance.false");
            case ENABLED_DISABLED -> class_2561.method_43471(value ? "screen.villager_ordinance.enabled" : "screen.villager_ordinance.disabled");
        };
    }

    /**
     * Lowercases the constant name, splits it on underscores and capitalizes each part, so
     * SOME_VALUE becomes "Some Value".
     */
    private static String enumLabel(Enum<?> value) {
        String[] parts = value.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }

    @Environment(EnvType.CLIENT)
    private enum ConfigTab {
        CLIENT,
        SERVER
    }

    /**
     * Recomputed by configLayout from the current width on each call. controlRight is the right
     * edge of the editor control, not of the reset column.
     */
    @Environment(EnvType.CLIENT)
    private record ConfigLayout(
            int labelX,
            int controlX,
            int controlWidth,
            int controlRight,
            int entryResetX,
            int entryResetWidth,
            int groupResetX,
            int groupResetWidth,
            int sectionRight
    ) {
    }

    /**
     * y is the row's on-screen position after scrolling; the tooltip positioner uses it.
     */
    @Environment(EnvType.CLIENT)
    private record HoveredConfigEntry(ConfigEntrySpec<?> entry, int y) {
    }

    /**
     * Places the tooltip from the hovered row's y and the pointer x, and ignores the pointer y
     * passed in, so the tooltip never covers the row itself.
     */
    @Environment(EnvType.CLIENT)
    private final class ConfigEntryTooltipPositioner implements class_8000 {
        private final int entryY;
        private final int anchorX;

        private ConfigEntryTooltipPositioner(int entryY, int anchorX) {
            this.entryY = entryY;
            this.anchorX = anchorX;
        }

        @Override
        public Vector2ic method_47944(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight) {
            // x starts 12 pixels right of the pointer and is kept 8 pixels inside both screen
            // edges. For example, with pointer x 600, screen 640 and tooltip 100 wide, x is capped
            // at 532.
            int maxTooltipX = Math.max(TOOLTIP_SCREEN_PADDING, screenWidth - tooltipWidth - TOOLTIP_SCREEN_PADDING);
            int tooltipX = Math.min(Math.max(TOOLTIP_SCREEN_PADDING, this.anchorX + 12), maxTooltipX);

            // Prefer below the entry row, then above it, otherwise clamp onto the screen.
            int belowY = this.entryY + ROW_HEIGHT + TOOLTIP_GAP;
            int aboveY = this.entryY - tooltipHeight - TOOLTIP_GAP;
            int tooltipY;
            // For example, on a 240-high screen, row y 180 and a 40-high tooltip: below = 210, but
            // 250 > 232, so it goes above at 180-40-6 = 134.
            if (belowY + tooltipHeight <= screenHeight - TOOLTIP_SCREEN_PADDING) {
                tooltipY = belowY;
            } else if (aboveY >= TOOLTIP_SCREEN_PADDING) {
                tooltipY = aboveY;
            } else {
                // When neither side fits, belowY is clamped into 8..screen-height-8. A tooltip
                // taller than the screen gets 8.
                tooltipY = Math.min(Math.max(TOOLTIP_SCREEN_PADDING, belowY), Math.max(TOOLTIP_SCREEN_PADDING, screenHeight - tooltipHeight - TOOLTIP_SCREEN_PADDING));
            }

            return new Vector2i(tooltipX, tooltipY);
        }
    }
}
