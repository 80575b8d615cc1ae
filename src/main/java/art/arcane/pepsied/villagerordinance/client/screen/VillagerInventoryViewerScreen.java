/*
 * Shows one villager's synced inventory as a grid four slots wide. A click with button 0 on an
 * occupied slot sends a request to take that stack, and a button sends a request to empty the
 * whole inventory. The screen keeps no copy of the inventory: each render, click and button update
 * reads it from VillagerOrdinanceClientSyncState by the villager's UUID, or uses
 * VillagerInfoState.empty when nothing is synced. method_25426 sends the view preferences and the
 * condition tree at once, and method_25393 sends them again every 20 calls. Closing returns to the
 * parent merchant screen and calls its resumeAfterInventoryViewer.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.ClientItemStackSnapshots;
import art.arcane.pepsied.villagerordinance.network.client.ClientPacketSender;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerInfoState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestEmptyVillagerInventoryPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestTakeVillagerInventoryStackPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateViewPreferencesPayload;
import art.arcane.pepsied.villagerordinance.network.sync.SyncedVillagerState;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;

import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public final class VillagerInventoryViewerScreen extends Minecraft1211Screen {

    /**
     * The panel is centred by computing (field_22789 - 216) / 2 and (field_22790 - 186) / 2, and
     * the same sum is repeated in method_25426, method_25394 and slotIndexAt.
     */
    private static final int PANEL_WIDTH = 216;
    private static final int PANEL_HEIGHT = 186;
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_SPACING = 4;
    private static final int SLOTS_PER_ROW = 4;
    /**
     * This is the number of method_25393 calls between two calls to requestCurrentState.
     */
    private static final int STATE_SYNC_INTERVAL_TICKS = 20;
    private static final int PANEL_BACKGROUND = -804252391;
    private static final int PANEL_BORDER = -11177083;
    private static final int TEXT_PRIMARY = -1379082;
    private static final int TEXT_MUTED = -6377028;
    private static final int TEXT_ACCENT = -539043;

    private final VillagerOrdinanceMerchantScreen parent;
    private final VillagerTarget villagerTarget;
    private final ClientPacketSender packetSender;
    /**
     * This payload is sent unchanged with every state request, and the screen never edits it.
     */
    private final ConditionTreePayload currentConditionPayload;

    /**
     * This stays null until method_25426 assigns it, and updateButtonState returns early while it
     * is null.
     */
    private class_4185 emptyInventoryButton;
    private int stateSyncTicker;

    public VillagerInventoryViewerScreen(
            VillagerOrdinanceMerchantScreen parent,
            VillagerTarget villagerTarget,
            ClientPacketSender packetSender,
            ConditionTreePayload currentConditionPayload
    ) {
        super(class_2561.method_43471("screen.villager_ordinance.inventory_viewer"));
        this.parent = parent;
        this.villagerTarget = villagerTarget;
        this.packetSender = packetSender;
        this.currentConditionPayload = currentConditionPayload;
    }

    /**
     * Both buttons sit 30 above the panel's bottom edge. The empty-inventory button starts at
     * panelX + 96 and is 108 wide, so it ends 12 short of the right edge, which matches the 12
     * margin of the done button on the left. The state request and button update at the end let
     * the flags match the synced state before the first method_25393 call.
     */
    protected void method_25426() {
        int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
        int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.done"), button -> method_25419())
                .method_46434(panelX + 12, panelY + PANEL_HEIGHT - 30, 72, 20)
                .method_46431());
        this.emptyInventoryButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.villager_ordinance.empty_inventory"),
                        button -> this.requestEmptyInventory()
                )
                .method_46434(panelX + PANEL_WIDTH - 120, panelY + PANEL_HEIGHT - 30, 108, 20)
                .method_46431());
        this.requestCurrentState();
        this.updateButtonState();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.updateButtonState();
        this.stateSyncTicker++;
        // The counter resets before the request, so a request goes out on the 20th call, the 40th
        // call, and so on.
        if (this.stateSyncTicker >= STATE_SYNC_INTERVAL_TICKS) {
            this.stateSyncTicker = 0;
            this.requestCurrentState();
        }
    }

    @Override
    public void method_25419() {
        // The existing parent instance is shown again, so whatever state it holds carries over,
        // and it is then told to resume.
        this.field_22787.method_1507(this.parent);
        this.parent.resumeAfterInventoryViewer();
    }

    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The superclass handles the click first, so a click on a button is used there and never
        // reaches the slot grid.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0) {
            return false;
        }

        VillagerInfoState villagerInfoState = this.currentVillagerInfoState();
        // Taking a single stack is gated by the same flag that shows the empty-inventory button,
        // so while that flag is off, clicks on slots do nothing.
        if (!villagerInfoState.emptyInventoryActionEnabled()) {
            return false;
        }

        int slotIndex = this.slotIndexAt(mouseX, mouseY, villagerInfoState.inventorySlots().size());
        if (slotIndex < 0) {
            return false;
        }

        ItemStackSnapshot snapshot = villagerInfoState.inventorySlots().get(slotIndex);
        if (snapshot.empty()) {
            return false;
        }

        // The slot is named only by its index in inventorySlots. The grid changes only when a new
        // synced state replaces the one read above.
        this.packetSender.send(new C2SRequestTakeVillagerInventoryStackPayload(this.villagerTarget, slotIndex));
        return true;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);

        int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
        int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;
        guiGraphics.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, PANEL_BACKGROUND);
        guiGraphics.method_49601(panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT, PANEL_BORDER);

        guiGraphics.method_27534(
                this.field_22793,
                this.field_22785,
                this.field_22789 / 2,
                panelY + 10,
                TEXT_PRIMARY
        );

        VillagerInfoState villagerInfoState = this.currentVillagerInfoState();
        int occupiedSlots = this.occupiedSlotCount(villagerInfoState.inventorySlots());
        guiGraphics.method_27534(
                this.field_22793,
                class_2561.method_43469(
                        "screen.villager_ordinance.inventory_slots_used",
                        occupiedSlots,
                        villagerInfoState.inventorySlots().size()
                ),
                this.field_22789 / 2,
                panelY + 24,
                TEXT_ACCENT
        );

        // Worked example: 4 × 18 + 3 × 4 = 84 wide, so gridX = panelX + (216 - 84) / 2 = panelX +
        // 66. Slot 5 falls in column 1 and row 1, at gridX + 22 and gridY + 22.
        int gridWidth = (SLOTS_PER_ROW * SLOT_SIZE) + ((SLOTS_PER_ROW - 1) * SLOT_SPACING);
        int gridX = panelX + (PANEL_WIDTH - gridWidth) / 2;
        int gridY = panelY + 44;
        // Slots do not overlap, so at most one slot can match the cursor and set these values.
        // They feed the tooltip drawn after the widgets.
        class_1799 hoveredStack = class_1799.field_8037;
        int hoveredSlot = -1;

        for (int index = 0; index < villagerInfoState.inventorySlots().size(); index++) {
            int column = index % SLOTS_PER_ROW;
            int row = index / SLOTS_PER_ROW;
            int slotX = gridX + (column * (SLOT_SIZE + SLOT_SPACING));
            int slotY = gridY + (row * (SLOT_SIZE + SLOT_SPACING));
            this.drawSlot(guiGraphics, slotX, slotY);

            ItemStackSnapshot snapshot = villagerInfoState.inventorySlots().get(index);
            // The snapshot is converted again on every frame; an empty result skips the item
            // drawing but the slot can still count as hovered.
            class_1799 stack = ClientItemStackSnapshots.toClientItemStack(snapshot);
            if (!stack.method_7960()) {
                guiGraphics.method_51427(stack, slotX + 1, slotY + 1);
                guiGraphics.method_51431(this.field_22793, stack, slotX + 1, slotY + 1);
            }

            // slotIndexAt repeats this geometry for clicks, so any layout change has to be made in
            // both places.
            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                hoveredStack = stack;
                hoveredSlot = index;
            }
        }

        // The hint sits 56 above the panel bottom, clear of the buttons at 30. The disabled
        // message takes priority over the already-empty message, and the overflow hint shows only
        // when the action is enabled and at least one slot is occupied.
        int hintY = panelY + PANEL_HEIGHT - 56;
        if (!villagerInfoState.emptyInventoryActionEnabled()) {
            guiGraphics.method_51440(
                    this.field_22793,
                    class_2561.method_43471("screen.villager_ordinance.inventory_empty_disabled"),
                    panelX + 12,
                    hintY,
                    PANEL_WIDTH - 24,
                    TEXT_MUTED
            );
        } else if (occupiedSlots == 0) {
            guiGraphics.method_51440(
                    this.field_22793,
                    class_2561.method_43471("screen.villager_ordinance.inventory_already_empty"),
                    panelX + 12,
                    hintY,
                    PANEL_WIDTH - 24,
                    TEXT_MUTED
            );
        } else {
            guiGraphics.method_51440(
                    this.field_22793,
                    class_2561.method_43471("screen.villager_ordinance.inventory_overflow_hint"),
                    panelX + 12,
                    hintY,
                    PANEL_WIDTH - 24,
                    TEXT_MUTED
            );
        }

        // Widgets are drawn after the panel and grid but before the tooltip, so the tooltip is
        // drawn on top of the buttons.
        this.renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
        if (!hoveredStack.method_7960()) {
            guiGraphics.method_51446(this.field_22793, hoveredStack, mouseX, mouseY);
        } else if (hoveredSlot >= 0) {
            // The hovered slot is shown 1-based, so index 0 reads as "Empty slot 1". This text is
            // a literal and is not looked up by translation key.
            guiGraphics.method_51438(this.field_22793, class_2561.method_43470("Empty slot " + (hoveredSlot + 1)), mouseX, mouseY);
        }
    }

    private void updateButtonState() {
        if (this.emptyInventoryButton == null) {
            return;
        }
        VillagerInfoState villagerInfoState = this.currentVillagerInfoState();
        // field_22764 follows only the action flag. field_22763 also needs an occupied slot, so
        // with the flag on and 0 of 8 slots occupied these are true and false.
        this.emptyInventoryButton.field_22764 = villagerInfoState.emptyInventoryActionEnabled();
        this.emptyInventoryButton.field_22763 = villagerInfoState.emptyInventoryActionEnabled()
                && this.occupiedSlotCount(villagerInfoState.inventorySlots()) > 0;
    }

    /**
     * View preferences are always sent before the condition tree, on both the initial request and
     * each periodic refresh.
     */
    private void requestCurrentState() {
        this.pushViewPreferences();
        this.packetSender.send(new C2SUpdateConditionTreePayload(this.villagerTarget, this.currentConditionPayload));
    }

    /**
     * The four flags are fixed at true, true, false, false and do not depend on any screen state.
     */
    private void pushViewPreferences() {
        this.packetSender.send(new C2SUpdateViewPreferencesPayload(
                this.villagerTarget,
                true,
                true,
                false,
                false
        ));
    }

    private void requestEmptyInventory() {
        this.packetSender.send(new C2SRequestEmptyVillagerInventoryPayload(this.villagerTarget));
    }

    /**
     * Returns the first slot whose 18-pixel square contains the point, or -1 when no slot does,
     * which includes the case where slotCount is 0.
     */
    private int slotIndexAt(double mouseX, double mouseY, int slotCount) {
        int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
        int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;
        int gridWidth = (SLOTS_PER_ROW * SLOT_SIZE) + ((SLOTS_PER_ROW - 1) * SLOT_SPACING);
        int gridX = panelX + (PANEL_WIDTH - gridWidth) / 2;
        int gridY = panelY + 44;

        for (int index = 0; index < slotCount; index++) {
            int column = index % SLOTS_PER_ROW;
            int row = index / SLOTS_PER_ROW;
            int slotX = gridX + (column * (SLOT_SIZE + SLOT_SPACING));
            int slotY = gridY + (row * (SLOT_SIZE + SLOT_SPACING));
            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                return index;
            }
        }

        return -1;
    }

    /**
     * When nothing is synced, the empty state stands in, so callers never deal with an absent
     * value.
     */
    private VillagerInfoState currentVillagerInfoState() {
        return syncedState()
                .map(SyncedVillagerState::villagerInfoState)
                .orElseGet(() -> VillagerInfoState.empty(this.villagerTarget));
    }

    private Optional<SyncedVillagerState> syncedState() {
        return VillagerOrdinanceClientSyncState.stateFor(this.villagerTarget.villagerUuid());
    }

    /**
     * An empty list gives 0, which disables the empty-inventory button and selects the
     * already-empty hint.
     */
    private int occupiedSlotCount(List<ItemStackSnapshot> inventorySlots) {
        int occupied = 0;
        for (ItemStackSnapshot inventorySlot : inventorySlots) {
            if (!inventorySlot.empty()) {
                occupied++;
            }
        }
        return occupied;
    }

    private void drawSlot(class_332 guiGraphics, int x, int y) {
        guiGraphics.method_25294(x, y, x + SLOT_SIZE, y + SLOT_SIZE, -1340794080);
        guiGraphics.method_49601(x, y, SLOT_SIZE, SLOT_SIZE, PANEL_BORDER);
    }
}
