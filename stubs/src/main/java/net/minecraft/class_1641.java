// Stand-in for Minecraft's ZombieVillagerEntity (class_1641): a zombie that keeps villager data, offers, xp and gossip,
// and that turns back into a villager when its conversion (started by a cure) runs out.
package net.minecraft;

import com.mojang.serialization.Dynamic;
import java.util.UUID;

public class class_1641 extends class_1642 {
    // The mod reads and writes these three fields by reflection under these exact names.
    /** Ticks left until the cure completes. */
    private int field_7422;
    /** The player who started the cure, or null. */
    private UUID field_7421;
    /** Gossip kept from the villager this zombie villager was. */
    private class_4136 field_20299 = new class_4136();
    private boolean converting;
    private class_3850 villagerData = new class_3850(class_3854.PLAINS, class_3852.field_17051, 1);
    private class_1916 offers;
    private int xp;

    public class_1641(class_1299<? extends class_1641> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_7198() { return converting; }
    public class_3850 method_7231() { return villagerData; }
    public void method_7195(class_3850 data) { villagerData = data; }
    public void method_16916(class_1916 offers) { this.offers = offers; }
    public void method_19622(int xp) { this.xp = xp; }

    /** Replaces the kept gossip with the NBT written by class_4136.method_19067. */
    public void method_21649(class_2520 gossip) {
        field_20299 = new class_4136();
        field_20299.method_19066(new Dynamic<>(class_2509.field_11560, gossip));
    }

    /** Starts the cure: the player is remembered, weakness ends and the countdown begins. */
    public void method_7199(UUID starter, int ticks) {
        field_7421 = starter;
        field_7422 = ticks;
        converting = true;
        // Only weakness is removed here, unlike the game, which also gives the zombie Strength for
        // the cure time.
        removeStatusEffect(class_1294.field_5911);
        if (world != null) world.log("zombie_villager_cure_started " + method_5628() + " by " + starter);
    }

    /** Spawn initialization: the villager type follows the biome of the spawn position. */
    @Override
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 reason, class_1315 data) {
        villagerData = villagerData.method_16922(class_3854.method_16930(world.method_23753(method_24515())));
        return super.method_5943(world, difficulty, reason, data);
    }

    @Override
    public void tick() {
        super.tick();
        // The countdown drops by one each tick here; the game also counts faster near beds and
        // iron bars.
        if (converting && world instanceof class_3218 serverWorld && method_5805() && --field_7422 <= 0) finishConversion(serverWorld);
    }

    /**
     * The cure completes: a villager with this one's data, offers, xp and gossip (plus cure gossip for the player
     * who cured it) and nausea takes its place.
     */
    private void finishConversion(class_3218 world) {
        field_7422 = 0;
        class_1646 villager = class_1299.field_6077.method_5883(world);
        villager.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        villager.setCustomName(getCustomName());
        villager.method_7217(baby);
        villager.method_7195(villagerData);
        villager.method_16917(offers == null ? new class_1916() : offers.method_53882());
        villager.method_19625(xp);
        villager.method_21651().method_67652(field_20299);
        if (field_7421 != null) {
            villager.method_21651().add(field_7421, class_4139.field_18427, 20);
            villager.method_21651().add(field_7421, class_4139.field_18426, 25);
        }
        villager.method_6092(new class_1293(class_1294.field_5916, 200, 0));
        world.method_8444(null, 1027, method_24515(), 0);
        world.method_8649(villager);
        method_31472();
    }
}
