/*
 * Adjusts the random roll in method_18018 of class_3990 and reports each of its results. Every
 * method_43048 call there uses a bound that WanderingTraderSpawnChanceHandler derives from the
 * original bound, and at return the boolean result goes to VillagerOrdinancePacketHandlers along
 * with the level.
 */
package art.arcane.pepsied.villagerordinance.fabric.mixin;

import art.arcane.pepsied.villagerordinance.network.VillagerOrdinancePacketHandlers;
import art.arcane.pepsied.villagerordinance.villager.hook.WanderingTraderSpawnChanceHandler;

import net.minecraft.class_3218;
import net.minecraft.class_3990;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3990.class)
abstract class WanderingTraderSpawnerMixin {
    @Redirect(
            method = "method_18018",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5819;method_43048(I)I")
    )
    private int villagerOrdinance$redirectSpawnOneInXRoll(class_5819 random, int vanillaBound, class_3218 level) {
        // The call is still made on the same random source; only the bound it receives is
        // replaced.
        return random.method_43048(WanderingTraderSpawnChanceHandler.resolveSpawnOneInXChance(vanillaBound));
    }

    /**
     * RETURN injects before every return in the method, so both true and false outcomes are
     * reported.
     */
    @Inject(method = "method_18018", at = @At("RETURN"))
    private void villagerOrdinance$trackSpawnAttempt(class_3218 level, CallbackInfoReturnable<Boolean> callbackInfo) {
        VillagerOrdinancePacketHandlers.handleWanderingTraderSpawnAttempt(level, callbackInfo.getReturnValueZ());
    }
}
