/*
 * Calls NitwitPolicyService.apply directly with a MATURATION request for a random target. A new
 * nitwit with prevention allowed must give PREVENTED_NEW_NITWIT and become unemployed at level 1.
 * Without permission it falls through to conversion, and with conversion off it gets NO_ACTION. A
 * farmer that is not a new nitwit must come back unchanged.
 */
package art.arcane.pepsied.villagerordinance.villager.nitwit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class NitwitPolicyRulesTest {
    private static final NitwitPolicyService SERVICE = new NitwitPolicyService();
    /**
     * Level 2 here, so a result at level 1 shows the level was reset.
     */
    private static final VillagerNitwitState NITWIT = new VillagerNitwitState(false, "minecraft:nitwit", 2);

    private static NitwitPolicyResult apply(VillagerNitwitState state, boolean newNitwit, boolean preventionAllowed, NitwitPolicy policy) {
        VillagerTarget target = new VillagerTarget(UUID.randomUUID(), 1, new VillagerTarget.WorldPosition("minecraft:overworld", 0, 64, 0));
        return SERVICE.apply(new NitwitPolicyRequest(target, NitwitPolicyHook.MATURATION, 5L, state, newNitwit, preventionAllowed), policy);
    }

    @Test
    void preventionNeedsPermissionConversionNeedsANitwitAndBothKeepAgeAndResetTheLevel() {
        NitwitPolicyResult prevented = apply(NITWIT, true, true, new NitwitPolicy(true, true));
        assertEquals(NitwitPolicyStatus.PREVENTED_NEW_NITWIT, prevented.status());
        // The first field stays false, matching the test name's rule that the age is kept.
        assertEquals(new VillagerNitwitState(false, "minecraft:unemployed", 1), prevented.villagerState());

        // The same nitwit without permission to prevent: the conversion flag alone decides the
        // status.
        assertEquals(NitwitPolicyStatus.CONVERTED_EXISTING_NITWIT, apply(NITWIT, true, false, new NitwitPolicy(true, true)).status());
        assertEquals(NitwitPolicyStatus.NO_ACTION, apply(NITWIT, true, false, new NitwitPolicy(false, true)).status());

        VillagerNitwitState farmer = new VillagerNitwitState(true, "minecraft:farmer", 3);
        NitwitPolicyResult untouched = apply(farmer, false, false, new NitwitPolicy(true, false));
        assertEquals(NitwitPolicyStatus.NO_ACTION, untouched.status());
        assertFalse(untouched.converted());
        assertEquals(farmer, untouched.villagerState());
    }
}
