// Stand-in for Minecraft's WanderingTraderEntity (class_3989): a merchant with random one-off offers that leaves after a while.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3989 extends class_3988 {
    private static final String[] GOODS = {"glass", "sea_lantern", "oak_log", "gravel", "granite", "andesite", "diorite",
            "clay_ball", "sweet_berries", "pumpkin", "ink_sac", "white_wool", "lantern", "apple"};

    /** Ticks until the trader leaves the world; 0 means it stays. */
    public int despawnDelay;

    public class_3989(class_1299<? extends class_3989> type, class_1937 world) {
        super(type, world);
    }

    /** Five different goods for one emerald each, drawn with the world's random. */
    @Override
    protected void fillRecipes() {
        if (world == null) return;
        List<String> pool = new ArrayList<>(List.of(GOODS));
        for (int i = 0; i < 5; i++) {
            String item = pool.remove(world.random.method_43048(pool.size()));
            offers.add(new class_1914(new class_1799(class_1802.field_8687, 1 + world.random.method_43048(3)), class_1799.field_8037,
                    new class_1799(class_1802.get(item), 1 + world.random.method_43048(4)), 0, 4 + world.random.method_43048(4), 1, 0.05F));
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Minecraft pauses this countdown while trading; here reaching zero mid-trade leaves the
        // trader in place.
        if (despawnDelay > 0 && --despawnDelay == 0 && method_8257() == null) method_31472();
    }
}
