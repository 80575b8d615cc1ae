/*
 * Decides whether a damage source should be ignored for villagers. The flag comes from the
 * gameplay config, and blocks is true only when enabled and the source matches the single damage
 * type key tested.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.GameplayConfigModel;

import java.util.Objects;

import net.minecraft.class_1282;
import net.minecraft.class_8111;

public record VillagerBerryBushImmunityPolicy(boolean enabled) {

    public static VillagerBerryBushImmunityPolicy fromGameplay(GameplayConfigModel gameplayConfig) {
        Objects.requireNonNull(gameplayConfig, "gameplayConfig");
        return new VillagerBerryBushImmunityPolicy(gameplayConfig.villagers().immuneToBerryBushes());
    }

    public boolean blocks(class_1282 damageSource) {
        Objects.requireNonNull(damageSource, "damageSource");
        // When disabled, every source passes through; a null source still throws first.
        return enabled && damageSource.method_49708(class_8111.field_42353);
    }
}
