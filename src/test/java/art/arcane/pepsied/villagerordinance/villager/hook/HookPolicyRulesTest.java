/*
 * Pure rule checks on three policy records and on IronGolemSpawnHandler's static attempt throttle.
 * For the cure policy, a zero range cures instantly, and an inverted range resolves to its larger
 * bound. For a normal range, start ticks clamp into 1200 to 1800 and ongoing ticks into 1 to 1800.
 * The spawn policy clamps its chance into 0 to 1. The health policy raises a zero interval to 1.
 * The throttle is tracked per villager and per mode.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.villager.hook.IronGolemSpawnHandler.SpawnMode;

import java.util.UUID;

import net.minecraft.class_3730;
import org.junit.jupiter.api.Test;

class HookPolicyRulesTest {
    @Test
    void curePolicyKeepsCureTimesInOrderAndCountsDiscountStacks() {
        // Minimum and maximum are both 0, so the start time and an ongoing time of 50 both resolve
        // to 0.
        ZombieVillagerCurePolicy instant = new ZombieVillagerCurePolicy(0, 0, true, 5, false, false);
        assertEquals(0, instant.configuredStartTicks(300));
        assertEquals(0, instant.clampOngoingTicks(50));

        // Minimum 1200 is above maximum 600: the maximum reports 1200, and a start request of 999
        // resolves to 1200.
        ZombieVillagerCurePolicy inverted = new ZombieVillagerCurePolicy(1200, 600, true, 0, false, false);
        assertEquals(1200, inverted.maximumCureTicks());
        assertEquals(1200, inverted.configuredStartTicks(999));
        assertEquals(1, inverted.targetDiscountStacksAfterCure(4));

        ZombieVillagerCurePolicy ranged = new ZombieVillagerCurePolicy(1200, 1800, true, 3, false, false);
        // 5000 is clamped down to the maximum of 1800, and -7 up to the minimum of 1200.
        assertEquals(1800, ranged.configuredStartTicks(5000));
        assertEquals(1200, ranged.configuredStartTicks(-7));
        // An ongoing value of 0 becomes 1, not 0.
        assertEquals(1, ranged.clampOngoingTicks(0));
        assertEquals(1800, ranged.clampOngoingTicks(4000));
        assertEquals(2, ranged.inferExistingDiscountStacks(21, 25));
        // This input gives 3, the configured stack cap, while the previous one gives 2.
        assertEquals(3, ranged.inferExistingDiscountStacks(0, 51));
        assertEquals(3, ranged.targetDiscountStacksAfterCure(3));
        // With the third argument false, a cure targets no discount stacks.
        assertEquals(0, new ZombieVillagerCurePolicy(1200, 1800, false, 3, false, false).targetDiscountStacksAfterCure(2));
    }

    @Test
    void spawnAndHealthPoliciesClampTheirSettingsAndGuardTheirBranches() {
        // 1.5 clamps to 1.0 and -0.2 clamps to 0.0.
        ZombieVillagerSpawnPolicy noSpawners = new ZombieVillagerSpawnPolicy(false, 1.5);
        assertEquals(1.0, noSpawners.zombieVillagerSpawnChance());
        assertEquals(0.0, new ZombieVillagerSpawnPolicy(false, -0.2).zombieVillagerSpawnChance());
        // With the first flag false, neither spawn type is supported; with it true, field_16469
        // is.
        assertFalse(noSpawners.supportsSpawnType(class_3730.field_16469));
        assertFalse(noSpawners.supportsSpawnType(class_3730.field_16468));
        assertTrue(new ZombieVillagerSpawnPolicy(true, 0.05).supportsSpawnType(class_3730.field_16469));

        VillagerHealthRegenerationPolicy health = new VillagerHealthRegenerationPolicy(true, 0, 1.0F);
        assertEquals(1, health.averageHealTicks());
        // A roll of 0 at health 10 of 20 heals. A roll of 1, zero health and full health do not.
        assertTrue(health.shouldHeal(0, 10.0F, 20.0F));
        assertFalse(health.shouldHeal(1, 10.0F, 20.0F));
        assertFalse(health.shouldHeal(0, 0.0F, 20.0F));
        assertFalse(health.shouldHeal(0, 20.0F, 20.0F));
    }

    @Test
    void golemAttemptsAreThrottledPerVillagerAndModeAndVanillaCountsPickTheMode() {
        UUID villager = UUID.randomUUID();
        // With a 600-tick interval: 1000 is reserved. 1599 in the same mode is only 599 ticks
        // later and is refused. PANIC at 1599 has its own record. 1600 is exactly 600 later and is
        // allowed.
        assertTrue(IronGolemSpawnHandler.reserveAttempt(villager, SpawnMode.GOSSIP, 1000L, 600));
        assertFalse(IronGolemSpawnHandler.reserveAttempt(villager, SpawnMode.GOSSIP, 1599L, 600));
        assertTrue(IronGolemSpawnHandler.reserveAttempt(villager, SpawnMode.PANIC, 1599L, 600));
        assertTrue(IronGolemSpawnHandler.reserveAttempt(villager, SpawnMode.GOSSIP, 1600L, 600));
        // An interval of 0 lets 1700 through and still records it, so 2199, only 499 ticks later
        // under a 600 interval, is refused.
        assertTrue(IronGolemSpawnHandler.reserveAttempt(villager, SpawnMode.GOSSIP, 1700L, 0));
        assertFalse(IronGolemSpawnHandler.reserveAttempt(villager, SpawnMode.GOSSIP, 2199L, 600));
        // Forgetting clears the villager's record, so 1700 is accepted again. The final forget
        // leaves no static record behind for other tests.
        IronGolemSpawnHandler.forgetAttemptTracking(villager);
        assertTrue(IronGolemSpawnHandler.reserveAttempt(villager, SpawnMode.GOSSIP, 1700L, 600));
        IronGolemSpawnHandler.forgetAttemptTracking(villager);

        // A vanilla count of 3 maps to PANIC and 5 maps to GOSSIP.
        assertEquals(SpawnMode.PANIC, IronGolemSpawnHandler.classifyVanillaAttempt(3));
        assertEquals(SpawnMode.GOSSIP, IronGolemSpawnHandler.classifyVanillaAttempt(5));
    }
}
