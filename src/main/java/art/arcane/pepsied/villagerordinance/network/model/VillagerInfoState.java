/*
 * Info-panel data for one villager, covering breeding, workstation, restock, iron golem,
 * reputation, pricing and inventory. The constructor copies each list with List.copyOf. A null
 * list or null element therefore throws, and later edits to the caller's lists do not show up
 * here. The two factories fill every field for cases where real data is missing.
 */
package art.arcane.pepsied.villagerordinance.network.model;

import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;

import java.util.List;
import java.util.Objects;

public record VillagerInfoState(
    VillagerTarget villager,
    boolean willingToBreed,
    long breedingCooldownSeconds,
    long babyGrowthSeconds,
    List<String> missingBreedingRequirements,
    boolean canWorkAtWorkstation,
    String workstationStatus,
    long restockTimerSeconds,
    String restockStatus,
    List<String> ironGolemInfoLines,
    int playerReputation,
    List<String> playerGossipLines,
    List<String> pricingBreakdownLines,
    List<ItemStackSnapshot> inventorySlots,
    boolean emptyInventoryActionEnabled,
    boolean pickupActionEnabled
) {
    public VillagerInfoState {
        Objects.requireNonNull(villager, "villager");
        missingBreedingRequirements = List.copyOf(missingBreedingRequirements);
        Objects.requireNonNull(workstationStatus, "workstationStatus");
        Objects.requireNonNull(restockStatus, "restockStatus");
        ironGolemInfoLines = List.copyOf(ironGolemInfoLines);
        playerGossipLines = List.copyOf(playerGossipLines);
        pricingBreakdownLines = List.copyOf(pricingBreakdownLines);
        inventorySlots = List.copyOf(inventorySlots);
    }

    /**
     * Placeholder used before data is synced. Each text field carries its own "No synced ..."
     * line, the numbers are zero, the inventory is empty, and both actions are off.
     */
    public static VillagerInfoState empty(VillagerTarget villager) {
        Objects.requireNonNull(villager, "villager");
        return new VillagerInfoState(
            villager,
            false,
            0L,
            0L,
            List.of("No synced breeding data."),
            false,
            "No synced workstation data.",
            0L,
            "No synced restock data.",
            List.of("No synced iron golem data."),
            0,
            List.of("No synced reputation data."),
            List.of("No synced pricing data."),
            List.of(),
            false,
            false
        );
    }

    /**
     * Puts the same message into every text field and list, so the panel shows one reason
     * everywhere. The inventory stays empty and both actions stay off.
     */
    public static VillagerInfoState unavailable(VillagerTarget villager, String reason) {
        Objects.requireNonNull(villager, "villager");
        // A null reason falls back to a default message instead of failing the constructor's null
        // checks.
        String message = Objects.requireNonNullElse(reason, "Villager is unavailable.");
        return new VillagerInfoState(
            villager,
            false,
            0L,
            0L,
            List.of(message),
            false,
            message,
            0L,
            message,
            List.of(message),
            0,
            List.of(message),
            List.of(message),
            List.of(),
            false,
            false
        );
    }
}
