/*
 * Shows one group of a nested condition tree as a scrollable list of rows. Each row lets the user
 * toggle, reorder, regroup, open, edit or delete a child entry, and groups can be entered to work
 * inside them. currentGroupPath lists child indices from the root group, and currentGroup()
 * resolves it through the model on every call, so each button action and each draw works on
 * whichever group the path names at that moment. method_25426 lays out two wrapped toolbar rows,
 * stores the list header, list start and scroll-button positions in fields, then builds one button
 * row per visible child. method_25394 reuses those stored positions and the same scrollOffset to
 * draw matching text. Apply and Escape both store the model as the active profile and hand copies
 * to applyHandler before returning to the parent screen.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorModel;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorNodeState;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionGroupState;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionProfileCollection;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ConditionEditorScreen extends Minecraft1211Screen {
    /**
     * Vertical pitch of one list row: both the button rows and the drawn text rows step by this,
     * and visibleRowCount divides the free height by it.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int TOP_CONTROLS_Y = 48;
    /**
     * Each spacing has a wide and a narrow value, and the accessor methods below pick the narrow
     * one when the screen width is under 560.
     */
    private static final int TOOLBAR_ROW_GAP = 12;
    private static final int NARROW_TOOLBAR_ROW_GAP = 8;
    private static final int LIST_HEADER_GAP = 14;
    private static final int NARROW_LIST_HEADER_GAP = 8;
    private static final int LIST_START_GAP = 14;
    private static final int NARROW_LIST_START_GAP = 8;
    private static final int FOOTER_GAP = 12;
    private static final int NARROW_FOOTER_GAP = 8;
    private static final int FOOTER_BOTTOM_PADDING = 12;
    private static final int NARROW_FOOTER_BOTTOM_PADDING = 8;

    private final class_437 parent;
    private final ConditionEditorModel model;
    private final ConditionProfileCollection profiles;
    private final TradeViewState currentTradeViewState;
    private final String cloneProfileBaseName;
    private final BiConsumer<ConditionEditorModel, ConditionProfileCollection> applyHandler;
    /**
     * Indices from the root group down to the group on display, where an empty list means the
     * root. openGroup and navigateUp change it in place, and it is passed straight to the model's
     * methods.
     */
    private final List<Integer> currentGroupPath = new ArrayList<>();
    /**
     * Index of the first child shown. method_25426 and every scroll or remove action clamp it to
     * the range 0..maxScrollOffset().
     */
    private int scrollOffset;
    /**
     * Starting values that method_25426 replaces with positions derived from the wrapped toolbar
     * rows.
     */
    private int listHeaderY = 122;
    private int listStartY = 136;
    private int scrollButtonsY = 80;

    public ConditionEditorScreen(
            class_437 parent,
            ConditionEditorModel model,
            ConditionProfileCollection profiles,
            TradeViewState currentTradeViewState,
            String cloneProfileBaseName,
            BiConsumer<ConditionEditorModel, ConditionProfileCollection> applyHandler
    ) {
        super(class_2561.method_43471("screen.villager_ordinance.condition_editor"));
        this.parent = parent;
        this.model = model;
        this.profiles = profiles;
        this.currentTradeViewState = currentTradeViewState;
        this.cloneProfileBaseName = cloneProfileBaseName;
        this.applyHandler = applyHandler;
    }

    @Override
    protected void method_25426() {
        int top = TOP_CONTROLS_Y;
        int margin = horizontalMargin();
        int gap = horizontalGap();
        // Fixed widths that wrapRow receives in this order. The index passed to at() below must
        // match it: 0 back, 1 profiles, 2 operator, 3 scope, 4 clear, 5 apply.
        int backWidth = 96;
        int profilesWidth = 96;
        int operatorWidth = 112;
        int scopeWidth = 120;
        int clearWidth = 108;
        int applyWidth = 128;
        int addConditionWidth = 124;
        int addGroupWidth = 108;
        int textViewWidth = 112;
        int scrollButtonWidth = 28;

        // Places the six top buttons between the two margins, starting at top, with 20 as the
        // button height; bottomY() then gives where this possibly multi-line block ends.
        ResponsiveScreenLayout.WrappedRowLayout topControls = ResponsiveScreenLayout.wrapRow(
                margin,
                this.field_22789 - margin,
                top,
                20,
                gap,
                6,
                backWidth,
                profilesWidth,
                operatorWidth,
                scopeWidth,
                clearWidth,
                applyWidth
        );
        // The second toolbar starts below wherever the first one ended, so a narrow window that
        // wraps the first row pushes everything beneath it down.
        int secondRowY = topControls.bottomY() + this.toolbarRowGap();
        // The scroll buttons are pinned to the right edge, with down at the far right and up one
        // button width plus a gap to its left. Example: width 600, margin 20 and gap 6 give
        // scrollDownX 552 and scrollUpX 518.
        int scrollDownX = this.field_22789 - margin - scrollButtonWidth;
        int scrollUpX = scrollDownX - scrollButtonWidth - gap;
        // These buttons wrap within the space left of the up button, so they keep clear of the
        // scroll buttons whether or not those are shown.
        ResponsiveScreenLayout.WrappedRowLayout secondControls = ResponsiveScreenLayout.wrapRow(
                margin,
                scrollUpX - gap,
                secondRowY,
                20,
                gap,
                6,
                addConditionWidth,
                addGroupWidth,
                textViewWidth
        );
        // Scroll buttons sit on the first line of the second toolbar; the empty check guards at(0)
        // when the layout produced no bounds.
        this.scrollButtonsY = secondControls.bounds().isEmpty() ? secondRowY : secondControls.at(0).y();
        // Header and list start cascade from the second toolbar's bottom, so visibleRowCount and
        // every row position depend on how many lines both toolbars wrapped to.
        this.listHeaderY = secondControls.bottomY() + this.listHeaderGap();
        this.listStartY = this.listHeaderY + this.listStartGap();
        // listLayout calls visibleRowCount, which reads listStartY, so this call must come after
        // the two assignments above.
        ListLayout layout = this.listLayout();

        ResponsiveScreenLayout.ButtonBounds backBounds = topControls.at(0);
        // Label and action both depend on depth: at the root the button returns to the parent
        // without saving, while inside a subgroup it steps up one level.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471(this.currentGroupPath.isEmpty() ? "screen.villager_ordinance.cancel" : "screen.villager_ordinance.back"),
                        button -> {
                            if (this.currentGroupPath.isEmpty()) {
                                this.field_22787.method_1507(this.parent);
                            } else {
                                this.navigateUp();
                            }
                        })
                .method_46434(backBounds.x(), backBounds.y(), backBounds.width(), backBounds.height())
                .method_46431());

        ResponsiveScreenLayout.ButtonBounds profileBounds = topControls.at(1);
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.profiles"),
                        button -> this.openProfileManager())
                .method_46434(profileBounds.x(), profileBounds.y(), profileBounds.width(), profileBounds.height())
                .method_46431());

        ResponsiveScreenLayout.ButtonBounds operatorBounds = topControls.at(2);
        // The label text is computed here from the current operator, so after toggling, the action
        // calls method_41843 instead of editing its own text.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43470("Group: " + this.currentGroup().operator().name()),
                        button -> {
                            this.currentGroup().toggleOperator();
                            this.method_41843();
                        })
                .method_46434(operatorBounds.x(), operatorBounds.y(), operatorBounds.width(), operatorBounds.height())
                .method_46431());

        // inherited is true only when some ancestor has row scope, and displayed also counts the
        // current group's own flag. So a root set to Row shows Row in every subgroup, with the
        // button disabled there.
        boolean inheritedSingleOfferScope = this.inheritedSingleOfferScope(this.currentGroupPath);
        boolean displaySingleOfferScope = this.effectiveSingleOfferScope(this.currentGroupPath);
        ResponsiveScreenLayout.ButtonBounds scopeBounds = topControls.at(3);
        class_4185 scopeButton = class_4185.method_46430(
                        class_2561.method_43470("Scope: " + (displaySingleOfferScope ? "Row" : "Set")),
                        button -> {
                            this.currentGroup().toggleSingleOfferScope();
                            this.method_41843();
                        })
                .method_46434(scopeBounds.x(), scopeBounds.y(), scopeBounds.width(), scopeBounds.height())
                .method_46431();
        // A scope inherited from an ancestor group cannot be changed here
        scopeButton.field_22763 = !inheritedSingleOfferScope;
        this.method_37063(scopeButton);

        ResponsiveScreenLayout.ButtonBounds clearBounds = topControls.at(4);
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.clear_conditions"),
                        button -> {
                            // Clearing empties the whole current group, so the offset is reset to
                            // zero instead of clamped.
                            this.currentGroup().clearChildren();
                            this.scrollOffset = 0;
                            this.method_41843();
                        })
                .method_46434(clearBounds.x(), clearBounds.y(), clearBounds.width(), clearBounds.height())
                .method_46431());

        ResponsiveScreenLayout.ButtonBounds addConditionBounds = secondControls.at(0);
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.add_condition"),
                        button -> {
                            // The new condition is appended at the end of the current group, which
                            // is why its path ends in childCount() - 1. maxScrollOffset() is read
                            // after the add, so it already counts the new row.
                            this.model.addCondition(this.currentGroupPath);
                            this.scrollOffset = this.maxScrollOffset();
                            this.openConditionEditor(this.childPath(this.currentGroup().childCount() - 1));
                        })
                .method_46434(addConditionBounds.x(), addConditionBounds.y(), addConditionBounds.width(), addConditionBounds.height())
                .method_46431());

        ResponsiveScreenLayout.ButtonBounds addGroupBounds = secondControls.at(1);
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.add_group"),
                        button -> {
                            // Unlike Add Condition, no editor opens here; the new group appears as
                            // the last row and can be entered with its Open button.
                            this.model.addGroup(this.currentGroupPath);
                            this.scrollOffset = this.maxScrollOffset();
                            this.method_41843();
                        })
                .method_46434(addGroupBounds.x(), addGroupBounds.y(), addGroupBounds.width(), addGroupBounds.height())
                .method_46431());

        ResponsiveScreenLayout.ButtonBounds textViewBounds = secondControls.at(2);
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.text_view"),
                        button -> this.openTextView())
                .method_46434(textViewBounds.x(), textViewBounds.y(), textViewBounds.width(), textViewBounds.height())
                .method_46431());

        // Apply takes the sixth slot of the top toolbar even though it is built last.
        ResponsiveScreenLayout.ButtonBounds applyBounds = topControls.at(5);
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.apply_conditions"),
                        button -> this.saveAndClose())
                .method_46434(applyBounds.x(), applyBounds.y(), applyBounds.width(), applyBounds.height())
                .method_46431());

        // Clamps an offset that no longer fits, for example after a child screen removed entries
        // or the window grew taller. Example: 10 children with 6 visible rows give a maximum of 4,
        // so an offset of 7 becomes 4.
        this.scrollOffset = Math.min(this.scrollOffset, this.maxScrollOffset());
        int rowY = this.listStartY();
        int visibleRows = this.visibleRowCount();
        // Builds buttons only for children in the window scrollOffset to scrollOffset +
        // visibleRows - 1; the break handles a last page that is not full.
        for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
            int childIndex = this.scrollOffset + visibleIndex;
            if (childIndex >= this.currentGroup().childCount()) {
                break;
            }
            this.addChildRow(childIndex, rowY, layout);
            rowY += ROW_HEIGHT;
        }

        // Scroll buttons exist only while the children overflow, and listLayout applies the same
        // test to reserve 40 pixels on the right for them.
        if (this.currentGroup().childCount() > visibleRows) {
            class_4185 upButton = this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("^"),
                            button -> {
                                this.scrollOffset = Math.max(0, this.scrollOffset - 1);
                                this.method_41843();
                            })
                    .method_46434(scrollUpX, this.scrollButtonsY, scrollButtonWidth, 20)
                    .method_46431());
            // Each button is disabled at its own end of the list, so neither can move past the
            // valid range.
            upButton.field_22763 = this.scrollOffset > 0;

            class_4185 downButton = this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("v"),
                            button -> {
                                this.scrollOffset = Math.min(this.maxScrollOffset(), this.scrollOffset + 1);
                                this.method_41843();
                            })
                    .method_46434(scrollDownX, this.scrollButtonsY, scrollButtonWidth, 20)
                    .method_46431());
            downButton.field_22763 = this.scrollOffset < this.maxScrollOffset();
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        // Built from the same inputs as in method_25426, so the drawn columns line up with the
        // buttons created there.
        ListLayout layout = this.listLayout();
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, 0xFFEAF4F6);
        // Status line showing the active profile name, the position in the tree as a dotted
        // 1-based path, and the model's summary.
        guiGraphics.method_27534(
                this.field_22793,
                class_2561.method_43470("Profile: " + this.profiles.activeProfileName() + " · " + this.currentGroupLabel() + " · " + this.model.summary()),
                this.field_22789 / 2,
                22,
                0xFFF7C65D
        );

        int listHeaderY = this.listHeaderY();
        // Column headers use the same listLayout x positions as the row text and buttons beneath
        // them.
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("#"), layout.rowNumberX(), listHeaderY, 0xFF9EB1BC, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Entry"), layout.summaryX(), listHeaderY, 0xFF9EB1BC, false);
        this.drawCenteredHeader(guiGraphics, "Use", layout.toggleX(), layout.toggleWidth(), listHeaderY);
        this.drawCenteredHeader(guiGraphics, "Up", layout.upX(), layout.moveWidth(), listHeaderY);
        this.drawCenteredHeader(guiGraphics, "Dn", layout.downX(), layout.moveWidth(), listHeaderY);
        this.drawCenteredHeader(guiGraphics, "Open", layout.editX(), layout.editWidth(), listHeaderY);
        this.drawCenteredHeader(guiGraphics, "Del", layout.removeX(), layout.removeWidth(), listHeaderY);

        int rowY = this.listStartY();
        int visibleRows = this.visibleRowCount();
        // Drawn only when the current group has no children, at about the height where the first
        // row would be.
        if (this.currentGroup().childCount() == 0) {
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("screen.villager_ordinance.no_conditions"), this.field_22789 / 2, rowY + 10, 0xFFEAF4F6);
        } else {
            // Same window and same row step as the button loop in method_25426, so each text row
            // lines up with its buttons.
            for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
                int childIndex = this.scrollOffset + visibleIndex;
                if (childIndex >= this.currentGroup().childCount()) {
                    break;
                }
                this.drawRow(guiGraphics, childIndex, rowY, layout);
                rowY += ROW_HEIGHT;
            }
        }

        // Wraps at the same width footerHintY uses to count the hint's lines, so the hint's bottom
        // lands footerBottomPadding above the screen bottom.
        guiGraphics.method_51440(
                this.field_22793,
                class_2561.method_43471("screen.villager_ordinance.condition_editor_hint"),
                this.horizontalMargin(),
                this.footerHintY(),
                Math.max(120, this.field_22789 - this.horizontalMargin() * 2),
                0xFF9EB1BC
        );

        // Widgets are drawn last, over the text drawn above.
        this.renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Closing by Escape saves and applies the model, as Apply does; the root's Cancel button returns
     * to the parent without saving.
     */
    @Override
    public void method_25419() {
        this.saveAndClose();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // When every child fits, the event goes to the base handler with the horizontal amount
        // forced to 0.
        if (this.currentGroup().childCount() <= this.visibleRowCount()) {
            return super.method_25401(mouseX, mouseY, 0.0D, verticalAmount);
        }
        // Each wheel event moves exactly one row whatever its size: a negative amount moves
        // further down the list, and a positive one moves back up.
        int direction = verticalAmount < 0.0D ? 1 : -1;
        int nextOffset = Math.max(0, Math.min(this.maxScrollOffset(), this.scrollOffset + direction));
        // The event is consumed only when the offset actually changed; at either end it falls
        // through to the base handler.
        if (nextOffset != this.scrollOffset) {
            this.scrollOffset = nextOffset;
            this.method_41843();
            return true;
        }
        return super.method_25401(mouseX, mouseY, 0.0D, verticalAmount);
    }

    /**
     * Package-private access to the live model and profile collection; no copy is made here.
     */
    ConditionEditorModel model() {
        return this.model;
    }

    ConditionProfileCollection profiles() {
        return this.profiles;
    }

    /**
     * Calls method_41843 before setting this screen again, so labels and enabled states built
     * before another screen was shown are computed afresh.
     */
    void reopenFromChild() {
        this.method_41843();
        this.field_22787.method_1507(this);
    }

    /**
     * Each lambda captures child and childIndex for this row. Every action ends by calling
     * method_41843 or switching screens, so a captured index always refers to the list the row was
     * built from.
     */
    private void addChildRow(int childIndex, int y, ListLayout layout) {
        ConditionEditorNodeState child = this.currentGroup().child(childIndex);
        // Groups get the literal Open label, while conditions get the translated edit label.
        String editLabel = child instanceof ConditionGroupState ? "Open" : class_2561.method_43471("screen.villager_ordinance.edit").getString();
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43470(child.enabled() ? "On" : "Off"),
                        button -> {
                            child.toggleEnabled();
                            this.method_41843();
                        })
                .method_46434(layout.toggleX(), y, layout.toggleWidth(), 20)
                .method_46431());

        // Shift-click groups the entry with its neighbour instead of moving it
        class_4185 upButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43470("Up"),
                        button -> {
                            if (method_25442()) {
                                this.model.groupChildUp(this.currentGroupPath, childIndex);
                            } else {
                                this.model.moveChildUp(this.currentGroupPath, childIndex);
                            }
                            this.method_41843();
                        })
                .method_46434(layout.upX(), y, layout.moveWidth(), 20)
                .method_46431());
        // One enable test covers both the plain move and the shift-click grouping.
        upButton.field_22763 = this.model.canMoveChildUp(this.currentGroupPath, childIndex);

        class_4185 downButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43470("Dn"),
                        button -> {
                            if (method_25442()) {
                                this.model.groupChildDown(this.currentGroupPath, childIndex);
                            } else {
                                this.model.moveChildDown(this.currentGroupPath, childIndex);
                            }
                            this.method_41843();
                        })
                .method_46434(layout.downX(), y, layout.moveWidth(), 20)
                .method_46431());
        // As with Up, one enable test covers both the move and the grouping action.
        downButton.field_22763 = this.model.canMoveChildDown(this.currentGroupPath, childIndex);

        this.method_37063(class_4185.method_46430(
                        class_2561.method_43470(editLabel),
                        button -> {
                            // Groups are entered in place by changing currentGroupPath, while
                            // conditions open a separate entry editor screen.
                            if (child instanceof ConditionGroupState) {
                                this.openGroup(this.childPath(childIndex));
                            } else {
                                this.openConditionEditor(this.childPath(childIndex));
                            }
                        })
                .method_46434(layout.editX(), y, layout.editWidth(), 20)
                .method_46431());

        // Shift-click on a group dissolves it into its parent instead of deleting it
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43470("X"),
                        button -> {
                            // Ungroups only when shift is held, the entry is a group and the model
                            // allows it. Every other case, including a shift-click on a plain
                            // condition, deletes the entry.
                            if (method_25442() && child instanceof ConditionGroupState && this.model.canUngroupChild(this.currentGroupPath, childIndex)) {
                                this.model.ungroupChild(this.currentGroupPath, childIndex);
                            } else {
                                this.model.removeChild(this.currentGroupPath, childIndex);
                            }
                            // Removal shortens the list, so the offset is clamped to the new
                            // maximum; when ungrouping lengthens it, the clamp leaves the offset
                            // unchanged.
                            this.scrollOffset = Math.min(this.scrollOffset, this.maxScrollOffset());
                            this.method_41843();
                        })
                .method_46434(layout.removeX(), y, layout.removeWidth(), 20)
                .method_46431());
    }

    private void openConditionEditor(List<Integer> conditionPath) {
        // Passes this screen, the live model and the full path from the root to the condition.
        this.field_22787.method_1507(new ConditionEntryEditScreen(this, this.model, conditionPath));
    }

    /**
     * Copies the elements into the existing list, so the list from childPath is not kept;
     * scrolling restarts at the top of the entered group.
     */
    private void openGroup(List<Integer> groupPath) {
        this.currentGroupPath.clear();
        this.currentGroupPath.addAll(groupPath);
        this.scrollOffset = 0;
        this.method_41843();
    }

    /**
     * Drops the last index to show the parent group; the guard makes a call at the root do
     * nothing.
     */
    private void navigateUp() {
        if (!this.currentGroupPath.isEmpty()) {
            this.currentGroupPath.remove(this.currentGroupPath.size() - 1);
            this.scrollOffset = 0;
            this.method_41843();
        }
    }

    private void openProfileManager() {
        // Hands over this screen, the live model and profiles, and the trade view state and clone
        // base name kept from construction.
        this.field_22787.method_1507(new ConditionProfileScreen(this, this.model, this.profiles, this.currentTradeViewState, this.cloneProfileBaseName));
    }

    private void openTextView() {
        this.field_22787.method_1507(new ConditionTextViewScreen(this, this.model, this.profiles.activeProfileName()));
    }

    /**
     * Order matters: the model is stored as the active profile first, so the profile copy taken
     * next already reflects the current edits.
     */
    private void saveAndClose() {
        this.profiles.replaceActiveModel(this.model);
        this.applyHandler.accept(this.model.copy(), this.profiles.copy());
        this.field_22787.method_1507(this.parent);
    }

    private void drawRow(class_332 guiGraphics, int childIndex, int y, ListLayout layout) {
        ConditionEditorNodeState child = this.currentGroup().child(childIndex);
        // Disabled entries are drawn in the muted header colour.
        int textColor = child.enabled() ? 0xFFEAF4F6 : 0xFF9EB1BC;
        String prefix = child instanceof ConditionGroupState ? "[Group] " : "[Cond] ";
        // A group's summary is told whether row scope is in effect for it, counting scope
        // inherited from ancestors; conditions summarise themselves.
        String summary = child instanceof ConditionGroupState group
                ? group.summary(this.effectiveSingleOfferScope(this.childPath(childIndex)))
                : child.summary();
        // Row numbers are the 1-based child index, so they show the entry's position in the group
        // rather than its place on screen.
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(Integer.toString(childIndex + 1)), layout.rowNumberX(), y + 6, 0xFF9EB1BC, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(this.trimToWidth(prefix + summary, layout.summaryWidth())), layout.summaryX(), y + 6, textColor, false);
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it returns the longest prefix that fits
     * within maxWidth minus the ellipsis width, followed by "...". Measuring the whole prefix
     * after each added character keeps the result right for proportional fonts.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        // If maxWidth is narrower than the ellipsis, the allowed width is 0 and the result is just
        // the ellipsis.
        int allowedWidth = Math.max(0, maxWidth - this.field_22793.method_1727(ellipsis));
        StringBuilder builder = new StringBuilder();
        for (char character : text.toCharArray()) {
            if (this.field_22793.method_1727(builder.toString() + character) > allowedWidth) {
                break;
            }
            builder.append(character);
        }
        return builder + ellipsis;
    }

    private int visibleRowCount() {
        // Rows fit between the list start and the footer gap above the hint. Example: hint at 400,
        // gap 12 and list start 160 leave 228 pixels, which is 9 whole rows of 24. At least one
        // row is reported even when no space remains.
        int availableHeight = this.footerHintY() - this.footerGap() - this.listStartY();
        return Math.max(1, availableHeight / ROW_HEIGHT);
    }

    private int maxScrollOffset() {
        // Zero when every child fits. Offsets from 0 up to this value keep the last visible page
        // full.
        return Math.max(0, this.currentGroup().childCount() - this.visibleRowCount());
    }

    private int listStartY() {
        return this.listStartY;
    }

    private int listHeaderY() {
        return this.listHeaderY;
    }

    private int footerHintY() {
        // Same width rule as the hint drawn in method_25394, so the counted lines match the drawn
        // ones.
        int hintWidth = Math.max(120, this.field_22789 - this.horizontalMargin() * 2);
        // At least one line is counted even if the wrapper returns none.
        int lineCount = Math.max(1, this.field_22793.method_1728(class_2561.method_43471("screen.villager_ordinance.condition_editor_hint"), hintWidth).size());
        int hintHeight = lineCount * this.field_22793.field_22760;
        // Anchors the hint to the bottom of the screen, so a taller window gives the list more
        // rows.
        return this.field_22790 - hintHeight - this.footerBottomPadding();
    }

    private ListLayout listLayout() {
        int margin = this.horizontalMargin();
        int gap = this.isNarrowLayout() ? 4 : 6;
        // Reserves room for the scroll buttons only while they are shown, using the same overflow
        // test as method_25426.
        int scrollReserve = this.currentGroup().childCount() > this.visibleRowCount() ? 40 : 0;
        int right = this.field_22789 - margin - scrollReserve;
        int rowNumberX = margin;
        int summaryX = rowNumberX + 26;
        // The 560 cut-off matches isNarrowLayout, so narrow screens get narrower action columns as
        // well as tighter margins.
        int toggleWidth = this.field_22789 < 560 ? 42 : 46;
        int moveWidth = this.field_22789 < 560 ? 30 : 32;
        int editWidth = this.field_22789 < 560 ? 46 : 52;
        int removeWidth = this.field_22789 < 560 ? 30 : 32;
        // Five action columns separated by four gaps.
        int actionsWidth = toggleWidth + moveWidth + moveWidth + editWidth + removeWidth + gap * 4;
        // The summary column takes the width left over but never less than 90, so on a very narrow
        // screen the action columns can run past right. Example: width 600, margin 20, gap 6 and
        // no scroll buttons give right 580, actions 218 and a summary width of 306, putting
        // toggleX at 362.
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
        // Centres the text in its column; text wider than the column is left-aligned at x instead
        // of shifting left.
        int headerX = x + Math.max(0, (width - this.field_22793.method_1727(text)) / 2);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(text), headerX, y, 0xFF9EB1BC, false);
    }

    /**
     * Below 560 pixels wide, every spacing accessor switches to its narrow value.
     */
    private boolean isNarrowLayout() {
        return this.field_22789 < 560;
    }

    private int horizontalMargin() {
        // Narrow screens use a fixed margin of 16 and gap of 4, while wider ones take theirs from
        // ResponsiveScreenLayout.
        return this.isNarrowLayout() ? 16 : ResponsiveScreenLayout.margin(this.field_22789);
    }

    private int horizontalGap() {
        return this.isNarrowLayout() ? 4 : ResponsiveScreenLayout.gap(this.field_22789);
    }

    private int toolbarRowGap() {
        return this.isNarrowLayout() ? NARROW_TOOLBAR_ROW_GAP : TOOLBAR_ROW_GAP;
    }

    private int listHeaderGap() {
        return this.isNarrowLayout() ? NARROW_LIST_HEADER_GAP : LIST_HEADER_GAP;
    }

    private int listStartGap() {
        return this.isNarrowLayout() ? NARROW_LIST_START_GAP : LIST_START_GAP;
    }

    private int footerGap() {
        return this.isNarrowLayout() ? NARROW_FOOTER_GAP : FOOTER_GAP;
    }

    private int footerBottomPadding() {
        return this.isNarrowLayout() ? NARROW_FOOTER_BOTTOM_PADDING : FOOTER_BOTTOM_PADDING;
    }

    /**
     * Not cached, so every caller gets the group the path names at that moment.
     */
    private ConditionGroupState currentGroup() {
        return this.model.group(this.currentGroupPath);
    }

    /**
     * Returns a new list that the caller owns; currentGroupPath itself is not changed.
     */
    private List<Integer> childPath(int childIndex) {
        List<Integer> path = new ArrayList<>(this.currentGroupPath);
        path.add(childIndex);
        return path;
    }

    /**
     * Builds a 1-based dotted label. Example: path [0, 2] gives "Group 1.3".
     */
    private String currentGroupLabel() {
        if (this.currentGroupPath.isEmpty()) {
            return "Root Group";
        }
        StringBuilder builder = new StringBuilder("Group ");
        for (int index = 0; index < this.currentGroupPath.size(); index++) {
            if (index > 0) {
                builder.append('.');
            }
            builder.append(this.currentGroupPath.get(index) + 1);
        }
        return builder.toString();
    }

    /**
     * Row scope applies when any ancestor or the group itself has it set.
     */
    private boolean effectiveSingleOfferScope(List<Integer> groupPath) {
        return this.inheritedSingleOfferScope(groupPath) || this.model.group(groupPath).singleOfferScope();
    }

    // True when any ancestor group on the path already uses single-offer scope
    private boolean inheritedSingleOfferScope(List<Integer> groupPath) {
        // Walks from the root downward, testing each group before descending, and stops after the
        // last index, so the target group itself is never tested. A path that reaches a non-group
        // child ends with false. Example: path [1, 0] tests only the root and its child 1.
        ConditionGroupState group = this.model.rootGroup();
        for (int depth = 0; depth < groupPath.size(); depth++) {
            if (group.singleOfferScope()) {
                return true;
            }
            ConditionEditorNodeState child = group.child(groupPath.get(depth));
            if (!(child instanceof ConditionGroupState childGroup)) {
                return false;
            }
            group = childGroup;
        }
        return false;
    }

    /**
     * X positions and widths of the list columns, shared by the headers, the row text and the row
     * buttons so that all three stay aligned.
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
