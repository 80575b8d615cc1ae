/*
 * Client-side screen for managing a list of condition profiles: choosing one, reordering,
 * renaming, deleting, creating one from the editor model, cloning the current trade offers, and
 * copying a profile out or in through ConditionProfileClipboardCodec. method_25426 sizes
 * everything from the screen width and builds two toolbar rows, the name box, and Up/Dn/Pick
 * buttons for each visible row. method_25394 draws the headers and row text over the same rows,
 * using the same listLayout. Both read two shared fields: selectedIndex, the highlighted row that
 * save, rename, delete and copy act on, and scrollOffset, the first visible profile. Handlers
 * change the collection and then call method_41843; picking a profile or closing hands control
 * back to the parent through reopenFromChild.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorModel;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionProfileClipboardCodec;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionProfileCollection;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionProfileState;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionProfileTradeCloneFactory;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public final class ConditionProfileScreen extends Minecraft1211Screen {
    /**
     * Vertical pitch between rows. Row buttons and the click hit box are only 20 tall, so clicks
     * in the 4-pixel gap between rows select nothing.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int TOP_CONTROLS_Y = 36;
    private static final int TOOLBAR_ROW_GAP = 12;
    private static final int LIST_HEADER_GAP = 30;
    private static final int LIST_START_GAP = 14;
    private static final int FOOTER_HINT_HEIGHT = 44;
    private static final int FOOTER_GAP = 12;

    private final ConditionEditorScreen parent;
    private final ConditionEditorModel model;
    private final ConditionProfileCollection profiles;
    private final TradeViewState currentTradeViewState;
    private final String cloneProfileBaseName;
    /**
     * Index into profiles of the highlighted row. It is separate from the collection's active
     * index and starts equal to it.
     */
    private int selectedIndex;
    /**
     * Index of the first profile shown. method_25426 clamps it to maxScrollOffset, so a shrinking
     * list or a taller window cannot leave it past the end.
     */
    private int scrollOffset;
    private class_342 nameBox;
    private class_4185 cloneTradesButton;
    /**
     * An empty string means no status line is drawn. setStatus turns null into empty, so this
     * field never holds null.
     */
    private String statusMessage = "";
    private boolean statusError;
    /**
     * These starting positions only matter until method_25426 runs. It overwrites every one of
     * them from the actual screen width.
     */
    private int nameBoxX = 170;
    private int nameBoxY = 68;
    private int nameBoxWidth = 280;
    private int nameLabelY = nameBoxY - 12;
    private int listHeaderY = nameBoxY + LIST_HEADER_GAP;
    private int listStartY = listHeaderY + LIST_START_GAP;
    private int scrollButtonsY = listStartY;

    public ConditionProfileScreen(
            ConditionEditorScreen parent,
            ConditionEditorModel model,
            ConditionProfileCollection profiles,
            TradeViewState currentTradeViewState,
            String cloneProfileBaseName
    ) {
        super(class_2561.method_43471("screen.villager_ordinance.profile_manager"));
        this.parent = parent;
        this.model = model;
        this.profiles = profiles;
        this.currentTradeViewState = currentTradeViewState;
        this.cloneProfileBaseName = cloneProfileBaseName;
        // The selection starts on the active profile, so the name box and the save target first
        // show the profile the editor is using.
        this.selectedIndex = profiles.activeProfileIndex();
    }

    @Override
    protected void method_25426() {
        int actionY = TOP_CONTROLS_Y;
        int margin = ResponsiveScreenLayout.margin(this.field_22789);
        int gap = ResponsiveScreenLayout.gap(this.field_22789);
        // The six trailing widths map in order to at(0) through at(5) below: back, clone, save,
        // copy, import and create.
        ResponsiveScreenLayout.WrappedRowLayout topActionLayout = ResponsiveScreenLayout.wrapRow(
                margin,
                this.field_22789 - margin,
                actionY,
                20,
                gap,
                6,
                112,
                128,
                120,
                72,
                84,
                116
        );
        ResponsiveScreenLayout.ButtonBounds backBounds = topActionLayout.at(0);
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.back_to_conditions"), button -> this.method_25419())
                .method_46434(backBounds.x(), backBounds.y(), backBounds.width(), backBounds.height())
                .method_46431());
        ResponsiveScreenLayout.ButtonBounds cloneBounds = topActionLayout.at(1);
        // method_25442() is read at click time. method_25394 swaps this button's label on the same
        // call, so the label always matches the includeSellItemNbt value that will be passed.
        this.cloneTradesButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.clone_current_trades"), button -> cloneCurrentTradesToNewProfile(method_25442()))
                .method_46434(cloneBounds.x(), cloneBounds.y(), cloneBounds.width(), cloneBounds.height())
                .method_46431());
        // The button is disabled when the villager shows no offers. cloneCurrentTradesToNewProfile
        // checks the same thing again before doing anything.
        this.cloneTradesButton.field_22763 = !this.currentTradeViewState.offers().isEmpty();
        ResponsiveScreenLayout.ButtonBounds saveBounds = topActionLayout.at(2);
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.save_current_profile"), button -> {
                    // Save writes the editor model into the selected profile, not the active one.
                    // The status then reads the stored name back from the collection.
                    this.profiles.overwriteProfile(this.selectedIndex, this.model);
                    this.setStatus(class_2561.method_43469("screen.villager_ordinance.profile_saved", this.profiles.profile(this.selectedIndex).name()).getString(), false);
                    this.method_41843();
                })
                .method_46434(saveBounds.x(), saveBounds.y(), saveBounds.width(), saveBounds.height())
                .method_46431());
        ResponsiveScreenLayout.ButtonBounds copyBounds = topActionLayout.at(3);
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.copy_profile"), button -> copySelectedProfileToClipboard())
                .method_46434(copyBounds.x(), copyBounds.y(), copyBounds.width(), copyBounds.height())
                .method_46431());
        ResponsiveScreenLayout.ButtonBounds importBounds = topActionLayout.at(4);
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.import_profile"), button -> importProfileFromClipboard())
                .method_46434(importBounds.x(), importBounds.y(), importBounds.width(), importBounds.height())
                .method_46431());
        ResponsiveScreenLayout.ButtonBounds createBounds = topActionLayout.at(5);
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.create_profile"), button -> createProfileFromCurrent())
                .method_46434(createBounds.x(), createBounds.y(), createBounds.width(), createBounds.height())
                .method_46431());

        // The second row starts below however many lines the first row wrapped into.
        int secondRowTop = topActionLayout.bottomY() + TOOLBAR_ROW_GAP;
        int deleteWidth = 118;
        int renameWidth = 132;
        int secondRowBottom;
        // Below 560 pixels wide, delete and rename wrap into their own row and the name box takes
        // the full width under them. Otherwise they sit at the two edges and the box fills the
        // space between, at least 160 wide. For example, with width 800, margin 20 and gap 6:
        // renameX = 800-20-132 = 648, nameBoxX = 20+118+6 = 144, and the box width is 648-6-144 =
        // 498.
        if (this.field_22789 < 560) {
            ResponsiveScreenLayout.WrappedRowLayout secondRowButtons = ResponsiveScreenLayout.wrapRow(
                    margin,
                    this.field_22789 - margin,
                    secondRowTop,
                    20,
                    gap,
                    6,
                    deleteWidth,
                    renameWidth
            );
            ResponsiveScreenLayout.ButtonBounds deleteBounds = secondRowButtons.at(0);
            ResponsiveScreenLayout.ButtonBounds renameBounds = secondRowButtons.at(1);
            this.addDeleteButton(deleteBounds.x(), deleteBounds.y(), deleteBounds.width());
            this.addRenameButton(renameBounds.x(), renameBounds.y(), renameBounds.width());
            this.nameBoxX = margin;
            this.nameBoxWidth = this.field_22789 - (margin * 2);
            // The 18-pixel drop leaves room for the name label, which is drawn 12 pixels above the
            // box.
            this.nameBoxY = secondRowButtons.bottomY() + 18;
            this.nameLabelY = this.nameBoxY - 12;
            secondRowBottom = this.nameBoxY + 20;
        } else {
            int deleteX = margin;
            int renameX = this.field_22789 - margin - renameWidth;
            this.addDeleteButton(deleteX, secondRowTop, deleteWidth);
            this.addRenameButton(renameX, secondRowTop, renameWidth);
            this.nameBoxX = deleteX + deleteWidth + gap;
            this.nameBoxWidth = Math.max(160, renameX - gap - this.nameBoxX);
            this.nameBoxY = secondRowTop;
            this.nameLabelY = this.nameBoxY - 12;
            secondRowBottom = this.nameBoxY + 20;
        }

        this.nameBox = this.method_37063(new class_342(this.field_22793, this.nameBoxX, this.nameBoxY, this.nameBoxWidth, 20, class_2561.method_43471("screen.villager_ordinance.profile_name")));
        this.nameBox.method_1880(48);
        // Each time this runs, the box is refilled from the selected profile's stored name.
        this.nameBox.method_1852(this.selectedProfile().name());

        // The list positions must be set here, before visibleRowCount, maxScrollOffset or
        // listLayout are called, because all three depend on listStartY.
        this.listHeaderY = secondRowBottom + LIST_HEADER_GAP;
        this.listStartY = this.listHeaderY + LIST_START_GAP;
        this.scrollButtonsY = this.listStartY;
        this.scrollOffset = Math.min(this.scrollOffset, this.maxScrollOffset());
        ListLayout layout = listLayout();

        int rowY = this.listStartY();
        int visibleRows = this.visibleRowCount();
        // When there are fewer profiles than rows, the loop stops at the end of the list.
        for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
            int profileIndex = this.scrollOffset + visibleIndex;
            if (profileIndex >= this.profiles.profileCount()) {
                break;
            }
            this.addProfileRow(profileIndex, rowY, layout);
            rowY += ROW_HEIGHT;
        }

        // Scroll buttons appear only when the list overflows. listLayout uses the same test to
        // reserve 40 pixels on the right for them.
        if (this.profiles.profileCount() > this.visibleRowCount()) {
            class_4185 scrollUp = this.method_37063(class_4185.method_46430(class_2561.method_43470("^"), button -> {
                        this.scrollOffset = Math.max(0, this.scrollOffset - 1);
                        this.method_41843();
                    })
                    .method_46434(this.field_22789 - margin - 28, this.scrollButtonsY, 28, 20)
                    .method_46431());
            // Each arrow is disabled at its own end of the range, based on the offset at build
            // time.
            scrollUp.field_22763 = this.scrollOffset > 0;

            class_4185 scrollDown = this.method_37063(class_4185.method_46430(class_2561.method_43470("v"), button -> {
                        this.scrollOffset = Math.min(this.maxScrollOffset(), this.scrollOffset + 1);
                        this.method_41843();
                    })
                    .method_46434(this.field_22789 - margin - 28, this.scrollButtonsY + ROW_HEIGHT, 28, 20)
                    .method_46431());
            scrollDown.field_22763 = this.scrollOffset < this.maxScrollOffset();
        }

        this.method_25395(this.nameBox);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        ListLayout layout = this.listLayout();
        // The label is refreshed every frame, so it follows method_25442 without waiting for the
        // widgets to be rebuilt.
        if (this.cloneTradesButton != null) {
            this.cloneTradesButton.method_25355(class_2561.method_43471(method_25442()
                    ? "screen.villager_ordinance.clone_current_trades_nbt"
                    : "screen.villager_ordinance.clone_current_trades"));
        }
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, 0xFFEAF4F6);
        // The second title line shows the active profile's name and the editor model's summary,
        // which are not always the same profile.
        guiGraphics.method_27534(
                this.field_22793,
                class_2561.method_43470("Active: " + this.profiles.activeProfileName() + " \u00b7 Current Editor: " + this.model.summary()),
                this.field_22789 / 2,
                22,
                0xFFF7C65D
        );
        // The status sits 14 pixels above the footer hint and is drawn red for errors, green
        // otherwise.
        if (!this.statusMessage.isBlank()) {
            guiGraphics.method_27534(this.field_22793, class_2561.method_43470(this.statusMessage), this.field_22789 / 2, this.footerHintY() - 14, this.statusError ? 0xFFFF7D7D : 0xFF8BF7A4);
        }
        guiGraphics.method_51439(this.field_22793, class_2561.method_43471("screen.villager_ordinance.profile_name"), this.nameBoxX, this.nameLabelY, 0xFF9EB1BC, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("#"), layout.rowNumberX(), this.listHeaderY, 0xFF9EB1BC, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Profile"), layout.nameX(), this.listHeaderY, 0xFF9EB1BC, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470("Summary"), layout.summaryX(), this.listHeaderY, 0xFF9EB1BC, false);
        this.drawCenteredHeader(guiGraphics, "Up", layout.upX(), layout.moveWidth(), this.listHeaderY);
        this.drawCenteredHeader(guiGraphics, "Dn", layout.downX(), layout.moveWidth(), this.listHeaderY);
        this.drawCenteredHeader(guiGraphics, "Pick", layout.pickX(), layout.pickWidth(), this.listHeaderY);

        int rowY = this.listStartY();
        int visibleRows = this.visibleRowCount();
        // This iterates exactly like method_25426, so the row text lines up with the buttons built
        // for the same profile indexes.
        for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
            int profileIndex = this.scrollOffset + visibleIndex;
            if (profileIndex >= this.profiles.profileCount()) {
                break;
            }
            this.drawRow(guiGraphics, profileIndex, rowY, layout);
            rowY += ROW_HEIGHT;
        }

        // The hint wraps within the screen width minus 80, starting 40 pixels from the left.
        guiGraphics.method_51440(this.field_22793, class_2561.method_43471("screen.villager_ordinance.profile_manager_hint"), 40, this.footerHintY(), this.field_22789 - 80, 0xFF9EB1BC);
        this.renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Closing only hands control back to the parent editor. Changes to the collection were already
     * made by each handler.
     */
    @Override
    public void method_25419() {
        this.parent.reopenFromChild();
    }

    /**
     * When every profile fits, the wheel is passed on with the horizontal amount zeroed.
     * Otherwise, a negative vertical amount moves down one row. For example, with 10 profiles and
     * 6 rows the maximum offset is 4; at offset 4, scrolling down leaves nextOffset at 4, so the
     * event falls through to super.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (this.profiles.profileCount() <= this.visibleRowCount()) {
            return super.method_25401(mouseX, mouseY, 0.0D, verticalAmount);
        }

        int direction = verticalAmount < 0.0D ? 1 : -1;
        int nextOffset = Math.max(0, Math.min(this.maxScrollOffset(), this.scrollOffset + direction));
        if (nextOffset != this.scrollOffset) {
            this.scrollOffset = nextOffset;
            this.method_41843();
            return true;
        }

        return super.method_25401(mouseX, mouseY, 0.0D, verticalAmount);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so pressing a row's buttons never also changes the
        // selection here.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }

        int clickedProfileIndex = this.clickedProfileIndex(mouseX, mouseY, this.listLayout());
        // Clicking the row that is already selected returns false and changes nothing.
        if (clickedProfileIndex >= 0 && clickedProfileIndex != this.selectedIndex) {
            this.selectedIndex = clickedProfileIndex;
            this.syncSelectedName();
            this.method_41843();
            return true;
        }

        return false;
    }

    /**
     * Each lambda captures profileIndex at build time. That is why every handler calls
     * method_41843 after it changes the order of the list.
     */
    private void addProfileRow(int profileIndex, int y, ListLayout layout) {
        class_4185 moveUp = this.method_37063(class_4185.method_46430(class_2561.method_43470("Up"), button -> {
                    this.profiles.moveProfileUp(profileIndex);
                    // The moved profile trades places with the one above it.
                    // adjustSelectedIndexAfterSwap keeps the highlight on the same profile.
                    this.adjustSelectedIndexAfterSwap(profileIndex, profileIndex - 1);
                    this.method_41843();
                })
                .method_46434(layout.upX(), y, layout.moveWidth(), 20)
                .method_46431());
        moveUp.field_22763 = this.profiles.canMoveProfileUp(profileIndex);

        class_4185 moveDown = this.method_37063(class_4185.method_46430(class_2561.method_43470("Dn"), button -> {
                    this.profiles.moveProfileDown(profileIndex);
                    this.adjustSelectedIndexAfterSwap(profileIndex, profileIndex + 1);
                    this.method_41843();
                })
                .method_46434(layout.downX(), y, layout.moveWidth(), 20)
                .method_46431());
        moveDown.field_22763 = this.profiles.canMoveProfileDown(profileIndex);

        // Pick does not just select the row; it makes that profile active and leaves the screen.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.select_profile"), button -> {
                    this.pickProfile(profileIndex);
                })
                .method_46434(layout.pickX(), y, layout.pickWidth(), 20)
                .method_46431());
    }

    /**
     * Text is drawn 6 pixels down to sit inside the 20-pixel row band. Row numbers are shown
     * 1-based. The active profile is marked with "* ", the selected name is drawn gold, and only
     * the active profile's summary uses the bright color.
     */
    private void drawRow(class_332 guiGraphics, int profileIndex, int y, ListLayout layout) {
        ConditionProfileState profile = this.profiles.profile(profileIndex);
        boolean selected = profileIndex == this.selectedIndex;
        boolean active = profileIndex == this.profiles.activeProfileIndex();
        int textColor = selected ? 0xFFF7C65D : 0xFFEAF4F6;
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(Integer.toString(profileIndex + 1)), layout.rowNumberX(), y + 6, 0xFF9EB1BC, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(this.trimToWidth((active ? "* " : "") + profile.name(), layout.nameWidth())), layout.nameX(), y + 6, textColor, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(this.trimToWidth(profile.summary(), layout.summaryWidth())), layout.summaryX(), y + 6, active ? 0xFFEAF4F6 : 0xFF9EB1BC, false);
    }

    private void createProfileFromCurrent() {
        // The box is null before the first method_25426 call, which counts as a blank name.
        String desiredName = this.nameBox == null ? "" : this.nameBox.method_1882();
        // A blank name falls back to "Copy of " plus the active profile's name. The status reads
        // the stored name back, in case addProfile stores a different one.
        String baseName = desiredName.isBlank() ? "Copy of " + this.profiles.activeProfileName() : desiredName;
        this.selectedIndex = this.profiles.addProfile(baseName, this.model);
        // The view jumps to the end of the list, and the returned index becomes the selection.
        this.scrollOffset = this.maxScrollOffset();
        this.syncSelectedName();
        this.setStatus(class_2561.method_43469("screen.villager_ordinance.profile_created", this.profiles.profile(this.selectedIndex).name()).getString(), false);
        this.method_41843();
    }

    private void cloneCurrentTradesToNewProfile(boolean includeSellItemNbt) {
        if (this.currentTradeViewState.offers().isEmpty()) {
            return;
        }
        String desiredName = this.nameBox == null ? "" : this.nameBox.method_1882();
        // The name is chosen in order: the box text, then cloneProfileBaseName, then "Villager"
        // when both are null or blank.
        String fallbackName = this.cloneProfileBaseName == null || this.cloneProfileBaseName.isBlank()
                ? "Villager"
                : this.cloneProfileBaseName;
        String baseName = desiredName.isBlank() ? fallbackName : desiredName;
        // The factory builds a fresh model from the offers; includeSellItemNbt is passed straight
        // through.
        ConditionEditorModel clonedProfile = ConditionProfileTradeCloneFactory.fromTradeViewState(this.currentTradeViewState, includeSellItemNbt);
        this.selectedIndex = this.profiles.addProfile(baseName, clonedProfile);
        this.scrollOffset = this.maxScrollOffset();
        this.syncSelectedName();
        this.setStatus(class_2561.method_43469("screen.villager_ordinance.profile_created", this.profiles.profile(this.selectedIndex).name()).getString(), false);
        this.method_41843();
    }

    /**
     * The order matters here. The active index is set first, then the chosen profile's model is
     * copied into the shared editor model, and only then does the parent reopen, so it shows that
     * profile.
     */
    private void pickProfile(int profileIndex) {
        this.profiles.setActiveProfileIndex(profileIndex);
        this.model.replaceWith(this.profiles.profile(profileIndex).model());
        this.parent.reopenFromChild();
    }

    /**
     * This does nothing when field_22787 is null. Otherwise it exports the selected profile, not
     * the active one.
     */
    private void copySelectedProfileToClipboard() {
        if (this.field_22787 == null) {
            return;
        }
        String encodedProfile = ConditionProfileClipboardCodec.exportProfileData(this.selectedProfile());
        this.field_22787.field_1774.method_1455(encodedProfile);
        this.setStatus(class_2561.method_43469("screen.villager_ordinance.profile_copied", this.selectedProfile().name()).getString(), false);
    }

    private void importProfileFromClipboard() {
        if (this.field_22787 == null) {
            return;
        }
        try {
            // Parsing happens before addProfile, so a failed import adds nothing.
            ConditionProfileClipboardCodec.ImportedProfile importedProfile = ConditionProfileClipboardCodec.importProfileData(this.field_22787.field_1774.method_1460());
            // A missing or blank embedded name falls back to "Imported Profile".
            String baseName = importedProfile.embeddedName() == null || importedProfile.embeddedName().isBlank()
                    ? "Imported Profile"
                    : importedProfile.embeddedName();
            this.selectedIndex = this.profiles.addProfile(baseName, importedProfile.model());
            this.scrollOffset = this.maxScrollOffset();
            this.syncSelectedName();
            this.setStatus(class_2561.method_43469("screen.villager_ordinance.profile_imported", this.profiles.profile(this.selectedIndex).name()).getString(), false);
            this.method_41843();
        } catch (IllegalArgumentException exception) {
            this.setStatus(exception.getMessage(), true);
        }
    }

    private ConditionProfileState selectedProfile() {
        return this.profiles.profile(this.selectedIndex);
    }

    private void syncSelectedName() {
        // The bounds check covers a box that has not been built yet and a selection index that no
        // longer fits the list.
        if (this.nameBox != null && this.selectedIndex >= 0 && this.selectedIndex < this.profiles.profileCount()) {
            this.nameBox.method_1852(this.selectedProfile().name());
        }
    }

    private void setStatus(String statusMessage, boolean statusError) {
        this.statusMessage = statusMessage == null ? "" : statusMessage;
        this.statusError = statusError;
    }

    /**
     * This keeps the highlight on the same profile after two rows swap. For example, if the
     * selection is 3 and profile 3 moves up, the selection becomes 2; if the selection is 2 while
     * profile 3 moves up, it becomes 3.
     */
    private void adjustSelectedIndexAfterSwap(int firstIndex, int secondIndex) {
        if (this.selectedIndex == firstIndex) {
            this.selectedIndex = secondIndex;
        } else if (this.selectedIndex == secondIndex) {
            this.selectedIndex = firstIndex;
        }
        this.syncSelectedName();
    }

    /**
     * Rows fill the space from listStartY down to FOOTER_GAP above the footer hint. For example,
     * with height 300, footerHintY is 256; with listStartY at 150, the space is 94, giving 3 rows.
     * The result is at least 1, even when the space is negative.
     */
    private int visibleRowCount() {
        int availableHeight = this.footerHintY() - FOOTER_GAP - this.listStartY();
        return Math.max(1, availableHeight / ROW_HEIGHT);
    }

    /**
     * For example, 10 profiles with 3 visible rows gives a maximum offset of 7. When everything
     * fits, the result is 0.
     */
    private int maxScrollOffset() {
        return Math.max(0, this.profiles.profileCount() - this.visibleRowCount());
    }

    private int listStartY() {
        return this.listStartY;
    }

    private int footerHintY() {
        return this.field_22790 - FOOTER_HINT_HEIGHT;
    }

    /**
     * Characters are added one at a time while they still fit in maxWidth minus the width of
     * "...". The ellipsis is appended even when no characters fit.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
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

    /**
     * Columns run left to right: row number, name (starting 26 pixels later), summary, then Up, Dn
     * and Pick. For example, with width 800, margin 20 and no overflow: right = 780 and
     * actionWidth = 64+52+12 = 128. The name width is min(150, 586/3) = 150, so summaryX = 206.
     * The summary width is 780-206-10-128 = 436, so upX = 652, downX = 690, pickX = 728, and Pick
     * ends exactly at 780.
     */
    private ListLayout listLayout() {
        int margin = ResponsiveScreenLayout.margin(this.field_22789);
        int gap = this.field_22789 < 560 ? 4 : 6;
        // This calls visibleRowCount, so the layout depends on listStartY having been set already.
        int scrollReserve = this.profiles.profileCount() > this.visibleRowCount() ? 40 : 0;
        int right = this.field_22789 - margin - scrollReserve;
        int rowNumberX = margin;
        int nameX = rowNumberX + 26;
        int moveWidth = this.field_22789 < 560 ? 30 : 32;
        int pickWidth = this.field_22789 < 560 ? 46 : 52;
        int actionWidth = (moveWidth * 2) + pickWidth + (gap * 2);
        int availableTextWidth = Math.max(180, right - nameX - 20 - actionWidth);
        int nameWidth = Math.max(84, Math.min(this.field_22789 < 560 ? 118 : 150, availableTextWidth / 3));
        int summaryX = nameX + nameWidth + 10;
        int summaryWidth = Math.max(90, right - summaryX - 10 - actionWidth);
        int upX = summaryX + summaryWidth + 10;
        int downX = upX + moveWidth + gap;
        int pickX = downX + moveWidth + gap;
        return new ListLayout(rowNumberX, nameX, nameWidth, summaryX, summaryWidth, upX, moveWidth, downX, pickX, pickWidth);
    }

    private void drawCenteredHeader(class_332 guiGraphics, String text, int x, int width, int y) {
        // The clamp at 0 makes text wider than its column start at the column's left edge.
        int centeredX = x + Math.max(0, (width - this.field_22793.method_1727(text)) / 2);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43470(text), centeredX, y, 0xFF9EB1BC, false);
    }

    private void addRenameButton(int x, int y, int width) {
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.rename_profile"), button -> {
                    // The rename takes the box text. syncSelectedName then writes the stored name
                    // back into the box, in case the collection changed it.
                    this.profiles.renameProfile(this.selectedIndex, this.nameBox.method_1882());
                    this.syncSelectedName();
                    this.method_41843();
                })
                .method_46434(x, y, width, 20)
                .method_46431());
    }

    private void addDeleteButton(int x, int y, int width) {
        class_4185 deleteButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.delete_profile"), button -> {
                    // Whether the active profile is being deleted is recorded before the delete,
                    // because the indexes change afterwards.
                    boolean deletedActive = this.selectedIndex == this.profiles.activeProfileIndex();
                    this.profiles.deleteProfile(this.selectedIndex);
                    // The selection is clamped to the new last index. If the active profile was
                    // deleted, the editor model is loaded from whichever profile the collection
                    // now reports as active.
                    this.selectedIndex = Math.min(this.selectedIndex, this.profiles.profileCount() - 1);
                    if (deletedActive) {
                        this.model.replaceWith(this.profiles.activeProfile().model());
                    }
                    this.syncSelectedName();
                    this.method_41843();
                })
                .method_46434(x, y, width, 20)
                .method_46431());
        // The enabled state is decided when the button is built, from the selection at that time.
        deleteButton.field_22763 = this.profiles.canDeleteProfile(this.selectedIndex);
    }

    private int clickedProfileIndex(double mouseX, double mouseY, ListLayout layout) {
        // The hit area spans from the row number to the end of the summary column, leaving out the
        // action buttons.
        if (mouseX < layout.rowNumberX() || mouseX > layout.summaryX() + layout.summaryWidth()) {
            return -1;
        }

        int rowY = this.listStartY();
        int visibleRows = this.visibleRowCount();
        for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
            int profileIndex = this.scrollOffset + visibleIndex;
            if (profileIndex >= this.profiles.profileCount()) {
                break;
            }
            if (mouseY >= rowY && mouseY < rowY + 20) {
                return profileIndex;
            }
            rowY += ROW_HEIGHT;
        }
        return -1;
    }

    /**
     * This holds the column positions and widths computed by listLayout. method_25426,
     * method_25394 and clickedProfileIndex all use it, so buttons, text and hit testing stay
     * aligned.
     */
    @Environment(EnvType.CLIENT)
    private record ListLayout(
            int rowNumberX,
            int nameX,
            int nameWidth,
            int summaryX,
            int summaryWidth,
            int upX,
            int moveWidth,
            int downX,
            int pickX,
            int pickWidth
    ) {
    }
}
