/*
 * Client-to-server request that starts auto-cycling for a villager target. It carries the
 * condition tree, the cycle settings and a flag for resuming from the last stop. The constructor
 * rejects any of the three object components being null.
 */
package art.arcane.pepsied.villagerordinance.network.payload.c2s;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.CycleSettings;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.Objects;

public record C2SStartAutoCyclePayload(
        VillagerTarget villager,
        ConditionTreePayload conditionTree,
        CycleSettings cycleSettings,
        boolean resumeFromLastStop
) implements ClientToServerPayload {
    public static final String ID = "c2s_start_auto_cycle";

    public C2SStartAutoCyclePayload {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(conditionTree, "conditionTree");
        // resumeFromLastStop is a primitive boolean, so it is the only component left unchecked.
        Objects.requireNonNull(cycleSettings, "cycleSettings");
    }

    @Override
    public String packetId() {
        return ID;
    }
}
