// Stand-in for Minecraft's WanderingTraderManager (class_3990): every 1200 ticks counts its spawn delay down; when it
// runs out, rolls its chance and brings a wandering trader near a random player.
package net.minecraft;

public class class_3990 {
    private static final int DEFAULT_DELAY = 24000, CHECK_INTERVAL = 1200, MIN_CHANCE = 25, MAX_CHANCE = 75;

    private final class_5268 properties;
    private int tickDelay = CHECK_INTERVAL;
    /** Ticks until the next spawn roll; the mod reads and writes this exact field by reflection. */
    private int field_17729;
    /** Percent chance of the next roll; the mod reads and writes this exact field by reflection. */
    private int field_17730;

    /** Starts from the delay and chance saved in the world's properties. */
    public class_3990(class_5268 properties) {
        this.properties = properties;
        this.field_17729 = properties.getWanderingTraderSpawnDelay();
        this.field_17730 = properties.getWanderingTraderSpawnChance();
        if (field_17729 == 0 && field_17730 == 0) {
            field_17729 = DEFAULT_DELAY;
            field_17730 = MIN_CHANCE;
        }
    }

    public int spawnDelay() { return field_17729; }
    public int spawnChance() { return field_17730; }

    /** One world tick; returns 1 when a trader was spawned. */
    public int tick(class_3218 world) {
        if (--tickDelay > 0) return 0;
        tickDelay = CHECK_INTERVAL;
        field_17729 -= CHECK_INTERVAL;
        properties.method_18041(field_17729);
        if (field_17729 > 0) return 0;
        field_17729 = DEFAULT_DELAY;
        properties.method_18041(field_17729);
        int chance = field_17730;
        field_17730 = Math.max(MIN_CHANCE, Math.min(MAX_CHANCE, field_17730 + MIN_CHANCE));
        properties.method_18042(field_17730);
        if (world.random.method_43048(100) > chance || !method_18018(world)) return 0;
        field_17730 = MIN_CHANCE;
        properties.method_18042(field_17730);
        return 1;
    }

    /** Tries to spawn a trader within 48 blocks of a random player (one in ten of the tries succeeds). */
    private boolean method_18018(class_3218 world) {
        java.util.List<class_3222> players = world.method_18456();
        if (players.isEmpty()) return false;
        class_3222 player = players.get(world.random.method_43048(players.size()));
        if (world.random.method_43048(10) != 0) return false;
        // Minecraft also looks for a spawnable spot near a meeting point and adds two trader
        // llamas; this stub does neither.
        class_3989 trader = class_1299.WANDERING_TRADER.method_5883(world);
        trader.method_5814(player.method_23317() + world.random.method_43048(97) - 48, player.method_23318(),
                player.method_23321() + world.random.method_43048(97) - 48);
        trader.despawnDelay = 48000;
        if (!world.method_8649(trader)) return false;
        properties.setWanderingTraderId(trader.method_5667());
        return true;
    }
}
