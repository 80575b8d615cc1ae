/*
 * Lets method_7597 on class_1728 return true early when its class_1915 field is a class_1297 whose
 * method_5667 value RemoteMerchantValidityAccess allows for the player; otherwise the original
 * check runs unchanged.
 */
package art.arcane.pepsied.villagerordinance.fabric.mixin;

import art.arcane.pepsied.villagerordinance.network.RemoteMerchantValidityAccess;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1728;
import net.minecraft.class_1915;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1728.class)
abstract class MerchantMenuMixin {
    /**
     * Shadowed final field of the target class, only read here.
     */
    @Shadow
    @Final
    private class_1915 field_7863;

    @Inject(method = "method_7597", at = @At("HEAD"), cancellable = true)
    private void villagerOrdinance$allowApprovedRemoteMerchantSessions(
            class_1657 player,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // A null field fails the instanceof test, so the call falls through to the original method
        // instead of being approved.
        if (this.field_7863 instanceof class_1297 entity
                && RemoteMerchantValidityAccess.allows(player, entity.method_5667())) {
            cir.setReturnValue(true);
        }
    }
}
