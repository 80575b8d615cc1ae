// Stand-in for Minecraft's ServerWorldProperties (class_5268): a server world's wandering-trader spawn delay, chance and last trader id.
package net.minecraft;

import java.util.UUID;

public interface class_5268 extends class_5217 {
    void method_18041(int delay);
    void method_18042(int chance);
    UUID method_35506();
    int getWanderingTraderSpawnDelay();
    int getWanderingTraderSpawnChance();
    void setWanderingTraderId(UUID id);
}
