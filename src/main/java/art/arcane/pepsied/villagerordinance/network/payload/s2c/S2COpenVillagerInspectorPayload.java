/*
 * Carries one non-null villager target to the client under the packet id for opening the villager
 * inspector. A null target throws NullPointerException in the compact constructor.
 */
package art.arcane.pepsied.villagerordinance.network.payload.s2c;

import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record S2COpenVillagerInspectorPayload(VillagerTarget villager) implements ServerToClientPayload {
    public static final String ID = "s2c_open_villager_inspector";

    public S2COpenVillagerInspectorPayload {
        Objects.requireNonNull(villager, "villager");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
