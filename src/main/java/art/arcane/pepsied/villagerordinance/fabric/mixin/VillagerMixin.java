/*
 * Takes over three behaviours of class_1646. Every method_20688 call is handed to
 * IronGolemSpawnHandler.handleSpawnAttempt and then cancelled, and method_20741's result can be
 * forced by two IronGolemSpawnHandler settings. method_16918 is wrapped so
 * VillagerOrdinancePacketHandlers receives the method_16925 value read before the call; the
 * career-level field is written at HEAD and read at TAIL of that same call, so the two hooks must
 * stay paired.
 */
package art.arcane.pepsied.villagerordinance.fabric.mixin;

import art.arcane.pepsied.villagerordinance.network.VillagerOrdinancePacketHandlers;
import art.arcane.pepsied.villagerordinance.villager.hook.IronGolemSpawnHandler;

import net.minecraft.class_1646;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1646.class)
abstract class VillagerMixin {
    /**
     * Holds the level read at the start of the latest method_16918 call and is overwritten on each
     * call.
     */
    @Unique
    private int villagerOrdinance$careerLevelBeforeIncrease;

    @Inject(method = "method_20688", at = @At("HEAD"), cancellable = true)
    private void villagerOrdinance$cancelIronGolemSpawnsWhenDisabled(
            class_3218 level,
            long gameTime,
            int requiredVillagers,
            CallbackInfo ci
    ) {
        IronGolemSpawnHandler.handleSpawnAttempt((class_1646) (Object) this, level, gameTime, requiredVillagers);
        // Cancelling means the original body never runs; the handler gets the villager, level,
        // game time and required count instead.
        ci.cancel();
    }

    @Inject(method = "method_20741", at = @At("HEAD"), cancellable = true)
    private void villagerOrdinance$overrideIronGolemSleepRequirement(long gameTime, CallbackInfoReturnable<Boolean> cir) {
        // The disabled check wins: it returns false even when recent sleep is not required. If
        // neither branch sets a value, the original method computes the result.
        if (IronGolemSpawnHandler.ironGolemSpawnsDisabled()) {
            cir.setReturnValue(Boolean.FALSE);
            return;
        }
        if (!IronGolemSpawnHandler.requireRecentSleep()) {
            cir.setReturnValue(Boolean.TRUE);
        }
    }

    @Inject(method = "method_16918", at = @At("HEAD"))
    private void villagerOrdinance$captureCareerLevelBeforeIncrease(CallbackInfo ci) {
        this.villagerOrdinance$careerLevelBeforeIncrease = ((class_1646) (Object) this).method_7231().method_16925();
    }

    @Inject(method = "method_16918", at = @At("TAIL"))
    private void villagerOrdinance$reapplyStoredPreviewAfterCareerIncrease(CallbackInfo ci) {
        VillagerOrdinancePacketHandlers.handleVillagerCareerLevelIncrease(
                (class_1646) (Object) this,
                this.villagerOrdinance$careerLevelBeforeIncrease
        );
    }
}
