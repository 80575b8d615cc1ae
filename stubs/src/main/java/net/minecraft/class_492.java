// Stand-in for net.minecraft.class_492 (MerchantScreen): the villager trade window, a scrollable list of seven offer-row buttons beside the trade slots and the inventory.
package net.minecraft;

import java.util.List;

/**
 * The window lacks the game's item tooltips: nothing here shows a tooltip for a hovered offer or
 * slot, while the game's merchant screen does.
 */
public class class_492 extends class_465<class_1728> {
    private static final int ROWS = 7;
    private static final int LIST_X = 5;
    private static final int LIST_Y = 18;
    private static final int ROW_WIDTH = 88;
    private static final int ROW_HEIGHT = 20;
    private static final int BAR_X = 94;
    private static final int BAR_HEIGHT = 139;
    private static final int THUMB_HEIGHT = 27;
    /** Index of the selected offer (shopItem). */
    private int field_19161;
    /** The seven offer-row buttons (tradeOfferButtons). */
    private final class_4185[] field_19162 = new class_4185[ROWS];
    /** Offers scrolled past the top of the list (scrollOff). */
    private int field_19163;
    /** Whether the scrollbar is being dragged (isDragging). */
    private boolean field_19164;

    public class_492(class_1728 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_2792 = 276;
        this.field_2779 = 166;
    }

    /** Centres the window and adds the offer-row buttons; clicking row i selects offer scrollOff + i. */
    @Override
    protected void method_25426() {
        super.method_25426();
        for (int row = 0; row < ROWS; row++) {
            int index = row;
            this.field_19162[row] = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> this.selectOffer(this.field_19163 + index))
                    .method_46434(this.field_2776 + LIST_X, this.field_2800 + LIST_Y + row * ROW_HEIGHT, ROW_WIDTH, ROW_HEIGHT)
                    .method_46431());
        }
        this.updateRows();
    }

    @Override
    protected void method_37432() {
        super.method_37432();
        this.updateRows();
    }

    /** Selects the offer on the menu and tells the server through the interaction manager. */
    private void selectOffer(int index) {
        // The chosen offer reaches the server as a menu button click through the interaction
        // manager; the game's merchant screen instead sends its own select-trade packet.
        this.field_19161 = index;
        this.field_2797.method_7650(index);
        if (this.field_22787 != null && this.field_22787.field_1761 != null) {
            this.field_22787.field_1761.method_2900(this.field_2797.field_7763, index);
        }
    }

    private List<class_1914> offers() {
        List<class_1914> offers = this.field_2797.method_17438();
        return offers == null ? List.of() : offers;
    }

    /** A row is shown while an offer exists for it. */
    private void updateRows() {
        int count = this.offers().size();
        this.field_19163 = Math.max(0, Math.min(this.field_19163, count - ROWS));
        for (int row = 0; row < ROWS; row++) {
            if (this.field_19162[row] != null) {
                this.field_19162[row].field_22764 = this.field_19163 + row < count;
            }
        }
    }

    /** Window, list, slots, labels and the level bar. */
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        int x = this.field_2776;
        int y = this.field_2800;
        // The window, offer list and slots are painted as flat filled rectangles here, while the
        // game draws the merchant screen from its texture sprites.
        context.method_25294(x, y, x + this.field_2792, y + this.field_2779, 0xFFC6C6C6);
        context.method_49601(x, y, this.field_2792, this.field_2779, 0xFF373737);
        context.method_25294(x + LIST_X - 1, y + LIST_Y - 1, x + BAR_X + 7, y + LIST_Y + BAR_HEIGHT + 1, 0xFF8B8B8B);
        // "Trades" and "Inventory" are fixed English strings here, where the game uses
        // translatable texts for these labels.
        context.method_51433(this.field_22793, "Trades", x + LIST_X + 28, y + 6, 0xFF404040, false);
        String title = class_327.plain(this.field_22785);
        context.method_51433(this.field_22793, title, x + 191 - this.field_22793.method_1727(title) / 2, y + 6, 0xFF404040, false);
        context.method_51433(this.field_22793, "Inventory", x + 108, y + 73, 0xFF404040, false);
        int level = this.field_2797.method_19258();
        if (this.field_2797.method_19259() && level > 0 && level < 5) {
            int needed = Math.max(1, class_3850.method_19195(level));
            int filled = Math.min(102, 102 * Math.max(0, this.field_2797.method_19254()) / needed);
            context.method_25294(x + 136, y + 16, x + 238, y + 21, 0xFF404040);
            context.method_25294(x + 136, y + 16, x + 136 + filled, y + 21, 0xFF6BD45A);
        }
        for (int slot = 0; slot < 3; slot++) {
            this.drawSlot(context, x + (slot == 2 ? 220 : 136 + slot * 26), y + 37, this.menuStack(slot));
        }
        for (int slot = 0; slot < 36; slot++) {
            int column = slot % 9;
            int slotY = slot < 9 ? y + 142 : y + 84 + (slot / 9 - 1) * 18;
            this.drawSlot(context, x + 108 + column * 18, slotY, this.playerInventory == null ? null : this.playerInventory.method_5438(slot));
        }
    }

    private class_1799 menuStack(int slot) {
        return this.field_2797.field_7761 != null && slot < this.field_2797.field_7761.size()
                ? this.field_2797.method_7611(slot).method_7677()
                : null;
    }

    private void drawSlot(class_332 context, int x, int y, class_1799 stack) {
        context.method_25294(x, y, x + 18, y + 18, 0xFF8B8B8B);
        context.method_49601(x, y, 18, 18, 0xFF373737);
        context.method_51427(stack, x + 1, y + 1);
        context.method_51431(this.field_22793, stack, x + 1, y + 1);
    }

    /** Background, window, widgets, then the offers over their rows and the scrollbar. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        this.method_2389(context, delta, mouseX, mouseY);
        this.renderDrawables(context, mouseX, mouseY, delta);
        List<class_1914> offers = this.offers();
        for (int row = 0; row < ROWS; row++) {
            int index = this.field_19163 + row;
            class_4185 button = this.field_19162[row];
            if (index >= offers.size() || button == null || !button.field_22764) {
                continue;
            }
            class_1914 offer = offers.get(index);
            int rowX = button.method_46426();
            int rowY = button.method_46427() + 2;
            this.drawOfferStack(context, offer.method_19272(), rowX + 4, rowY);
            this.drawOfferStack(context, offer.method_8247(), rowX + 30, rowY);
            // A sold-out offer shows a red arrow and a red line across its row here; the game
            // draws an out-of-stock cross icon in place of the arrow.
            context.method_51433(this.field_22793, "->", rowX + 50, rowY + 4, offer.method_8255() ? 0xFFFF5555 : 0xFFFFFFFF, true);
            this.drawOfferStack(context, offer.method_8250(), rowX + 66, rowY);
            if (offer.method_8255()) {
                context.method_25294(rowX + 2, rowY + 7, rowX + ROW_WIDTH - 2, rowY + 8, 0xFFFF5555);
            }
            if (index == this.field_19161) {
                context.method_49601(button.method_46426(), button.method_46427(), ROW_WIDTH, ROW_HEIGHT, 0xFFFFFF80);
            }
        }
        int barX = this.field_2776 + BAR_X;
        int barY = this.field_2800 + LIST_Y;
        int maxScroll = offers.size() - ROWS;
        int thumbY = barY + (maxScroll > 0 ? (BAR_HEIGHT - THUMB_HEIGHT) * this.field_19163 / maxScroll : 0);
        context.method_25294(barX, barY, barX + 6, barY + BAR_HEIGHT, 0xFF373737);
        context.method_25294(barX, thumbY, barX + 6, thumbY + THUMB_HEIGHT, maxScroll > 0 ? 0xFFE0E0E0 : 0xFF9A9A9A);
    }

    private void drawOfferStack(class_332 context, class_1799 stack, int x, int y) {
        context.method_51427(stack, x, y);
        context.method_51431(this.field_22793, stack, x, y);
    }

    /** The wheel scrolls the list one offer per notch when there are more than seven. */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int maxScroll = this.offers().size() - ROWS;
        if (maxScroll <= 0) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        this.field_19163 = Math.max(0, Math.min(maxScroll, this.field_19163 - (int) verticalAmount));
        this.updateRows();
        return true;
    }

    /** Dragging the scrollbar thumb maps the mouse height onto the scroll range. */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        int maxScroll = this.offers().size() - ROWS;
        if (!this.field_19164 || maxScroll <= 0) {
            return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        }
        double travel = BAR_HEIGHT - THUMB_HEIGHT;
        double fraction = (mouseY - (this.field_2800 + LIST_Y) - THUMB_HEIGHT / 2.0) / travel;
        this.field_19163 = (int) Math.round(Math.max(0.0, Math.min(1.0, fraction)) * maxScroll);
        this.updateRows();
        return true;
    }

    /** A press on the scrollbar starts a drag; otherwise the click goes to the rows and other widgets. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int barX = this.field_2776 + BAR_X;
        int barY = this.field_2800 + LIST_Y;
        this.field_19164 = this.offers().size() > ROWS && button == 0
                && mouseX >= barX && mouseX < barX + 6 && mouseY >= barY && mouseY <= barY + BAR_HEIGHT;
        return super.method_25402(mouseX, mouseY, button) || this.field_19164;
    }
}
