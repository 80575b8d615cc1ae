/*
 * Replaces the body of the static method_30233 on class_4307: every call hands its entity to
 * IronGolemSpawnHandler.markGolemDetected and then cancels.
 */
package art.arcane.pepsied.villagerordinance.fabric.mixin;

import art.arcane.pepsied.villagerordinance.villager.hook.IronGolemSpawnHandler;

import net.minecraft.class_1309;
import net.minecraft.class_4307;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4307.class)
abstract class GolemSensorMixin {
    @Inject(method = "method_30233", at = @At("HEAD"), cancellable = true)
    private static void villagerOrdinance$useConfiguredIronGolemCooldown(class_1309 entity, CallbackInfo ci) {
        IronGolemSpawnHandler.markGolemDetected(entity);
        // Cancelling at HEAD skips every line of the original method, so the handler alone decides
        // what a detection does.
        ci.cancel();
    }
}
