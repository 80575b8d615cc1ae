/*
 * On the client, lets VillagerLocateClientController force method_27022 of class_310 to return
 * true for an entity; when the controller declines, the original method decides. Two HEAD hooks
 * target that method, one by full descriptor with remapping and one by bare name without, and both
 * route to one helper.
 */
package art.arcane.pepsied.villagerordinance.fabric.mixin.client;

import art.arcane.pepsied.villagerordinance.client.locate.VillagerLocateClientController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Marks the mixin client-only, matching the client-side controller it calls.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
abstract class MinecraftLocateGlowMixin {
    @Inject(
            method = "method_27022(Lnet/minecraft/class_1297;)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void villagerOrdinance$forceLocateOutlineModern(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        villagerOrdinance$forceLocateOutline(entity, cir);
    }

    @Inject(
            method = "method_27022",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private void villagerOrdinance$forceLocateOutlineIntermediary(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        villagerOrdinance$forceLocateOutline(entity, cir);
    }

    /**
     * It only ever sets true and never false, so whether one hook or both apply, the outcome for
     * an entity is the same.
     */
    private void villagerOrdinance$forceLocateOutline(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (VillagerLocateClientController.shouldForceGlow(entity)) {
            cir.setReturnValue(Boolean.TRUE);
        }
    }
}
