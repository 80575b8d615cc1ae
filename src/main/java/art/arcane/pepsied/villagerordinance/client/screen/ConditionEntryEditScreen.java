/*
 * Edits one condition's ordered list of field filters on the client. The constructor finds the
 * condition in the editor model by its index path and takes a snapshot of it. Init lays out a
 * wrapped action row (Cancel, Add Field, Done) and then one button row per visible filter, and
 * render draws headers, row numbers and trimmed summaries at the same positions. Each edit changes
 * the condition in place and then rebuilds the widgets, so button labels, enabled states and
 * captured indices match the current list. The scroll offset is shared by init, render and the
 * scroll handlers, and it is clamped to the rows that fit.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorModel;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEntryState;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionFilterState;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public final class ConditionEntryEditScreen extends Minecraft1211Screen {
    /**
     * Vertical step between filter rows; it is also the distance from the up scroll button down to
     * the down scroll button.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int LIST_HEADER_GAP = 18;
    private static final int LIST_START_GAP = 14;
    /**
     * Height kept free at the bottom for the wrapped hint text, so the hint starts at screen
     * height minus 56.
     */
    private static final int FOOTER_HINT_HEIGHT = 56;
    private static final int FOOTER_GAP = 12;

    private final ConditionEditorScreen parent;
    private final ConditionEditorModel model;
    /**
     * Held as an unmodifiable copy, so later changes to the caller's list cannot alter the lookup
     * or the label.
     */
    private final List<Integer> conditionPath;
    private final ConditionEntryState condition;
    private final ConditionEntryState saved;
    /**
     * Index of the first filter shown; it survives widget rebuilds and is clamped whenever the
     * list or the screen size changes.
     */
    private int scrollOffset;
    /**
     * These three positions are replaced in init once the height of the wrapped action row is
     * known.
     */
    private int listHeaderY = 58;
    private int listStartY = 76;
    private int scrollButtonsY = listStartY;

    public ConditionEntryEditScreen(
            ConditionEditorScreen parent,
            ConditionEditorModel model,
            List<Integer> conditionPath
    ) {
        // The title argument is the one-based path label, so a path of [0, 2] shows as "1.3".
        super(class_2561.method_43469("screen.villager_ordinance.edit_condition", conditionPathLabel(conditionPath)));
        this.parent = parent;
        this.model = model;
        this.conditionPath = List.copyOf(conditionPath);
        this.condition = model.conditionByPath(this.conditionPath);
        // Taken once, as the screen is reused when a field screen returns, so Cancel also drops
        // the fields changed there.
        this.saved = condition.copy();
    }

    @Override
    protected void method_25426() {
        int actionRowY = 36;
        int margin = ResponsiveScreenLayout.margin(this.field_22789);
        int gap = ResponsiveScreenLayout.gap(this.field_22789);
        int scrollButtonWidth = 28;

        ResponsiveScreenLayout.WrappedRowLayout actionLayout = ResponsiveScreenLayout.wrapRow(
                margin,
                this.field_22789 - margin,
                actionRowY,
                20,
                gap,
                6,
                96,
                124,
                96
        );
        // Must be set before listLayout() and visibleRowCount() run below, because both read
        // listStartY.
        this.listHeaderY = actionLayout.bottomY() + LIST_HEADER_GAP;
        this.listStartY = this.listHeaderY + LIST_START_GAP;
        this.scrollButtonsY = this.listStartY;

        ListLayout layout = listLayout();
        // Slot 0 holds Cancel, 1 Add Field and 2 Done. Done is added before Add Field, but its
        // position comes from its slot, not from the order it is added in.
        ResponsiveScreenLayout.ButtonBounds cancelBounds = actionLayout.at(0);
        this.method_37063(
                class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.cancel"), button -> {
                            // Copies the snapshot back into the edited object itself, then returns
                            // to the parent, so every field change made since the screen opened is
                            // undone.
                            condition.replaceWith(saved);
                            method_25419();
                        })
                        .method_46434(cancelBounds.x(), cancelBounds.y(), cancelBounds.width(), cancelBounds.height())
                        .method_46431()
        );
        ResponsiveScreenLayout.ButtonBounds addFieldBounds = actionLayout.at(1);
        ResponsiveScreenLayout.ButtonBounds doneBounds = actionLayout.at(2);
        this.method_37063(
                class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.done"), button -> method_25419())
                        .method_46434(doneBounds.x(), doneBounds.y(), doneBounds.width(), doneBounds.height())
                        .method_46431()
        );
        this.method_37063(
                class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.add_field"), button -> {
                            // The new filter is last, so scrolling to the maximum offset keeps it
                            // in view when this screen is shown again. The editor opens at index
                            // filterCount() - 1.
                            condition.addFilter();
                            scrollOffset = maxScrollOffset();
                            openFieldEditor(condition.filterCount() - 1);
                        })
                        .method_46434(addFieldBounds.x(), addFieldBounds.y(), addFieldBounds.width(), addFieldBounds.height())
                        .method_46431()
        );

        // A resize or a removal can lower the maximum offset, so the kept offset is pulled back
        // into range before rows are built.
        scrollOffset = Math.min(scrollOffset, maxScrollOffset());
        int rowY = listStartY();
        int visibleRows = visibleRowCount();
        for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
            int fieldIndex = scrollOffset + visibleIndex;
            if (fieldIndex >= condition.filterCount()) {
                break;
            }
            addFieldRow(fieldIndex, rowY, layout);
            rowY += ROW_HEIGHT;
        }

        // Scroll buttons appear only when there are more filters than rows that fit.
        if (condition.filterCount() > visibleRows) {
            class_4185 upButton = this.method_37063(
                    class_4185.method_46430(class_2561.method_43470("^"), button -> {
                                scrollOffset = Math.max(0, scrollOffset - 1);
                                method_41843();
                            })
                            .method_46434(this.field_22789 - margin - scrollButtonWidth, scrollButtonsY, scrollButtonWidth, 20)
                            .method_46431()
            );
            // Each scroll button is disabled at its own end of the list, so the offset never needs
            // to go outside 0..maxScrollOffset().
            upButton.field_22763 = scrollOffset > 0;

            class_4185 downButton = this.method_37063(
                    class_4185.method_46430(class_2561.method_43470("v"), button -> {
                                scrollOffset = Math.min(maxScrollOffset(), scrollOffset + 1);
                                method_41843();
                            })
                            .method_46434(this.field_22789 - margin - scrollButtonWidth, scrollButtonsY + ROW_HEIGHT, scrollButtonWidth, 20)
                            .method_46431()
            );
            downButton.field_22763 = scrollOffset < maxScrollOffset();
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        method_25420(guiGraphics, mouseX, mouseY, partialTick);
        // Recomputed every frame from the same inputs init used, so the drawn text lines up with
        // the buttons.
        ListLayout layout = listLayout();

        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, -1379082);
        guiGraphics.method_27534(
                this.field_22793,
                class_2561.method_43470("Condition " + conditionPathLabel(conditionPath) + " · " + condition.summary()),
                this.field_22789 / 2,
                22,
                -539043
        );
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("#"), layout.rowNumberX(), listHeaderY, -6377028, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Field"), layout.summaryX(), listHeaderY, -6377028, false);
        drawCenteredHeader(guiGraphics, "Use", layout.toggleX(), layout.toggleWidth(), listHeaderY);
        drawCenteredHeader(guiGraphics, "Up", layout.upX(), layout.moveWidth(), listHeaderY);
        drawCenteredHeader(guiGraphics, "Dn", layout.downX(), layout.moveWidth(), listHeaderY);
        drawCenteredHeader(guiGraphics, "Edit", layout.editX(), layout.editWidth(), listHeaderY);
        drawCenteredHeader(guiGraphics, "Del", layout.removeX(), layout.removeWidth(), listHeaderY);

        // This loop mirrors the one in init row for row, so each number and summary sits beside
        // its own buttons.
        int rowY = listStartY();
        int visibleRows = visibleRowCount();
        if (condition.filterCount() == 0) {
            guiGraphics.method_27534(
                    this.field_22793,
                    class_2561.method_43471("screen.villager_ordinance.no_fields"),
                    this.field_22789 / 2,
                    rowY + 10,
                    -1379082
            );
        } else {
            for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
                int fieldIndex = scrollOffset + visibleIndex;
                if (fieldIndex >= condition.filterCount()) {
                    break;
                }
                drawRow(guiGraphics, fieldIndex, rowY, layout);
                rowY += ROW_HEIGHT;
            }
        }

        guiGraphics.method_51440(
                this.field_22793,
                class_2561.method_43471("screen.villager_ordinance.condition_fields_hint"),
                40,
                footerHintY(),
                this.field_22789 - 80,
                -6377028
        );
        // Widgets are drawn last, so the buttons appear over the text.
        renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25419() {
        // Closing, including by Escape, hands control back to the parent instead of leaving the
        // editor. Any edits not cancelled stay in the condition.
        parent.reopenFromChild();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // When every filter fits there is nothing to scroll, so the event goes to the default
        // handler with horizontal movement set to zero.
        if (condition.filterCount() <= visibleRowCount()) {
            return super.method_25401(mouseX, mouseY, 0.0D, verticalAmount);
        }

        // A negative vertical amount (wheel down) moves toward later filters. For example, with
        // offset 3 and a maximum of 3, scrolling down changes nothing and falls through to the
        // default handler.
        int direction = verticalAmount < 0.0 ? 1 : -1;
        int nextOffset = Math.max(0, Math.min(maxScrollOffset(), scrollOffset + direction));
        if (nextOffset != scrollOffset) {
            scrollOffset = nextOffset;
            method_41843();
            return true;
        }
        return super.method_25401(mouseX, mouseY, 0.0D, verticalAmount);
    }

    /**
     * Rebuilds the widgets first, so rows reflect any changes made in a child screen, then makes
     * this screen current again.
     */
    void reopenFromChild() {
        method_41843();
        this.field_22787.method_1507(this);
    }

    private void addFieldRow(int fieldIndex, int y, ListLayout layout) {
        // Each button captures this fieldIndex. The index stays correct only because every action
        // rebuilds all rows afterwards.
        ConditionFilterState filter = condition.filter(fieldIndex);
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470(filter.enabled() ? "On" : "Off"), button -> {
                            filter.toggleEnabled();
                            method_41843();
                        })
                        .method_46434(layout.toggleX(), y, layout.toggleWidth(), 20)
                        .method_46431()
        );

        class_4185 moveUpButton = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Up"), button -> {
                            condition.moveFilterUp(fieldIndex);
                            method_41843();
                        })
                        .method_46434(layout.upX(), y, layout.moveWidth(), 20)
                        .method_46431()
        );
        // The move buttons are disabled where the condition reports that a move is not possible,
        // such as Up on the first filter.
        moveUpButton.field_22763 = condition.canMoveFilterUp(fieldIndex);

        class_4185 moveDownButton = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Dn"), button -> {
                            condition.moveFilterDown(fieldIndex);
                            method_41843();
                        })
                        .method_46434(layout.downX(), y, layout.moveWidth(), 20)
                        .method_46431()
        );
        moveDownButton.field_22763 = condition.canMoveFilterDown(fieldIndex);

        this.method_37063(
                class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.edit"), button -> openFieldEditor(fieldIndex))
                        .method_46434(layout.editX(), y, layout.editWidth(), 20)
                        .method_46431()
        );

        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("X"), button -> {
                            condition.removeFilter(fieldIndex);
                            // Removing a filter can lower the maximum offset. For example, with 5
                            // filters, 4 visible rows and offset 1, removing one leaves a maximum
                            // of 0, so the offset becomes 0.
                            scrollOffset = Math.min(scrollOffset, maxScrollOffset());
                            method_41843();
                        })
                        .method_46434(layout.removeX(), y, layout.removeWidth(), 20)
                        .method_46431()
        );
    }

    private void openFieldEditor(int fieldIndex) {
        // The child gets this screen, the condition and the index, so it can edit that filter in
        // place.
        this.field_22787.method_1507(new ConditionFilterEditScreen(this, condition, fieldIndex));
    }

    private void drawRow(class_332 guiGraphics, int fieldIndex, int y, ListLayout layout) {
        ConditionFilterState filter = condition.filter(fieldIndex);
        // Disabled filters are drawn in the dimmer header colour.
        int textColor = filter.enabled() ? -1379082 : -6377028;
        // Row numbers are one-based, so index 0 shows as 1.
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(Integer.toString(fieldIndex + 1)), layout.rowNumberX(), y + 6, -6377028, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(trimToWidth(filter.summary(), layout.summaryWidth())), layout.summaryX(), y + 6, textColor, false);
    }

    private String trimToWidth(String text, int maxWidth) {
        // Text that already fits is returned unchanged, with no ellipsis.
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        // Room left for characters once the ellipsis width is taken off. If maxWidth is narrower
        // than the ellipsis, this is 0 and the result is just "...".
        int allowedWidth = Math.max(0, maxWidth - this.field_22793.method_1727(ellipsis));
        StringBuilder builder = new StringBuilder();
        // Adds characters one at a time and stops at the first one whose addition would pass the
        // allowed width.
        for (char character : text.toCharArray()) {
            if (this.field_22793.method_1727(builder.toString() + character) > allowedWidth) {
                break;
            }
            builder.append(character);
        }
        return builder + ellipsis;
    }

    private int visibleRowCount() {
        int availableHeight = footerHintY() - FOOTER_GAP - listStartY();
        // Always at least one row. For example, at height 240 with listStartY 76: 184 - 12 - 76 =
        // 96, and 96 / 24 = 4 rows.
        return Math.max(1, availableHeight / ROW_HEIGHT);
    }

    private int maxScrollOffset() {
        // For example, 7 filters with 4 visible rows give a maximum offset of 3. Lists that fit
        // give 0.
        return Math.max(0, condition.filterCount() - visibleRowCount());
    }

    private int listStartY() {
        return listStartY;
    }

    private int footerHintY() {
        return this.field_22790 - FOOTER_HINT_HEIGHT;
    }

    private ListLayout listLayout() {
        int margin = ResponsiveScreenLayout.margin(this.field_22789);
        int gap = this.field_22789 < 560 ? 4 : 6;
        // When the list overflows, 40 pixels on the right are kept free for the 28-wide scroll
        // buttons at the right margin.
        int scrollReserve = condition.filterCount() > visibleRowCount() ? 40 : 0;
        int right = this.field_22789 - margin - scrollReserve;

        int rowNumberX = margin;
        int summaryX = rowNumberX + 26;
        int toggleWidth = this.field_22789 < 560 ? 42 : 46;
        int moveWidth = this.field_22789 < 560 ? 30 : 32;
        int editWidth = this.field_22789 < 560 ? 46 : 52;
        int removeWidth = this.field_22789 < 560 ? 30 : 32;

        // Widths of the five action columns plus the four gaps between them. The summary column
        // takes what is left, but never less than 90.
        int actionsWidth = toggleWidth + moveWidth + moveWidth + editWidth + removeWidth + gap * 4;
        // For example, at width 480 with a margin of 10 and no scroll reserve: right is 470 and
        // actionsWidth is 194, so the summary width is 470 - 36 - 10 - 194 = 230. The columns then
        // land at 276, 322, 356, 390 and 440, and the Del column ends exactly at 470.
        int summaryWidth = Math.max(90, right - summaryX - 10 - actionsWidth);

        int toggleX = summaryX + summaryWidth + 10;
        int upX = toggleX + toggleWidth + gap;
        int downX = upX + moveWidth + gap;
        int editX = downX + moveWidth + gap;
        int removeX = editX + editWidth + gap;

        return new ListLayout(
                rowNumberX,
                summaryX,
                summaryWidth,
                toggleX,
                toggleWidth,
                upX,
                moveWidth,
                downX,
                editX,
                editWidth,
                removeX,
                removeWidth
        );
    }

    private void drawCenteredHeader(class_332 guiGraphics, String text, int x, int width, int y) {
        // Centers the header in its column. Text wider than the column is left-aligned at x
        // instead of shifted left.
        int headerX = x + Math.max(0, (width - this.field_22793.method_1727(text)) / 2);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(text), headerX, y, -6377028, false);
    }

    private static String conditionPathLabel(List<Integer> conditionPath) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < conditionPath.size(); index++) {
            if (index > 0) {
                builder.append('.');
            }
            // Each index is shown one-based and the parts are joined with dots.
            builder.append(conditionPath.get(index) + 1);
        }
        return builder.toString();
    }

    /**
     * Column positions and widths computed in listLayout(), shared by the button rows in init and
     * the text drawn in render.
     */
    @Environment(EnvType.CLIENT)
    private record ListLayout(
            int rowNumberX,
            int summaryX,
            int summaryWidth,
            int toggleX,
            int toggleWidth,
            int upX,
            int moveWidth,
            int downX,
            int editX,
            int editWidth,
            int removeX,
            int removeWidth
    ) {
    }
}
