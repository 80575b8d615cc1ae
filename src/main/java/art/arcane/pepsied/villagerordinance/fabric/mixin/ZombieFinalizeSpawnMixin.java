/*
 * After method_5943 on class_1642 completes, passes the instance and its class_3730 argument to
 * ZombieVillagerSpawnHandler.markFreshSpawnCandidate; the other arguments and the returned
 * class_1315 are left unchanged.
 */
package art.arcane.pepsied.villagerordinance.fabric.mixin;

import art.arcane.pepsied.villagerordinance.villager.hook.ZombieVillagerSpawnHandler;

import net.minecraft.class_1266;
import net.minecraft.class_1315;
import net.minecraft.class_1642;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1642.class)
abstract class ZombieFinalizeSpawnMixin {
    /**
     * TAIL places the hook before the last return only, so a path that returns earlier skips the
     * marking.
     */
    @Inject(method = "method_5943", at = @At("TAIL"))
    private void villagerOrdinance$markFreshZombieSpawnCandidate(
            class_5425 level,
            class_1266 difficulty,
            class_3730 spawnType,
            class_1315 spawnData,
            CallbackInfoReturnable<class_1315> cir
    ) {
        ZombieVillagerSpawnHandler.markFreshSpawnCandidate((class_1642) (Object) this, spawnType);
    }
}
