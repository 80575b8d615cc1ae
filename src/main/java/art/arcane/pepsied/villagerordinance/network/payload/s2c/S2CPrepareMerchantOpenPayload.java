/*
 * Carries a villager target, a container id and a remote-validity-bypass flag to the client under
 * a fixed packet id. Construction fails on a null villager or a negative container id, while a
 * container id of zero is accepted.
 */
package art.arcane.pepsied.villagerordinance.network.payload.s2c;

import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record S2CPrepareMerchantOpenPayload(
        VillagerTarget villager,
        int containerId,
        boolean remoteValidityBypass
) implements ServerToClientPayload {
    public static final String ID = "s2c_prepare_merchant_open";

    public S2CPrepareMerchantOpenPayload {
        Objects.requireNonNull(villager, "villager");
        if (containerId < 0) {
            throw new IllegalArgumentException("containerId must be >= 0");
        }
    }

    @Override
    public String packetId() {
        return ID;
    }
}
