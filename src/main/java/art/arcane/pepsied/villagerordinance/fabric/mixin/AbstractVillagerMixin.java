/*
 * Hooks the start and end of method_8262 on the listed target classes, which receives a class_1914
 * offer, and passes each finished call to VillagerTradeExecutionBridge when the instance is a
 * class_1646. Each hook is declared twice, once remapped and once with remap = false, so whichever
 * method name exists at runtime gets hooked. The HEAD hooks clear a per-instance flag and the
 * first TAIL hook sets it, so one call reaches the bridge at most once.
 */
package art.arcane.pepsied.villagerordinance.fabric.mixin;

import art.arcane.pepsied.villagerordinance.fabric.VillagerTradeExecutionBridge;

import net.minecraft.class_1646;
import net.minecraft.class_1914;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = {
        "net/minecraft/class_3988",
        "net/minecraft/world/entity/npc/villager/AbstractVillager"
})
abstract class AbstractVillagerMixin {
    private boolean villagerOrdinance$tradeHandled;

    @Inject(method = "method_8262", at = @At("HEAD"), require = 0)
    private void villagerOrdinance$resetTradeHandledNamed(class_1914 offer, CallbackInfo ci) {
        villagerOrdinance$tradeHandled = false;
    }

    @Inject(method = "method_8262", at = @At("HEAD"), require = 0, remap = false)
    private void villagerOrdinance$resetTradeHandledIntermediary(class_1914 offer, CallbackInfo ci) {
        villagerOrdinance$tradeHandled = false;
    }

    // require = 0 on both injections means a missing method is skipped silently; when both mappings
    // match, the handled flag lets only the first of the pair run per trade.
    @Inject(method = "method_8262", at = @At("TAIL"), require = 0)
    private void villagerOrdinance$normalizeInfiniteTradesAfterSuccessfulTradeNamed(class_1914 offer, CallbackInfo ci) {
        villagerOrdinance$normalizeInfiniteTradesAfterSuccessfulTrade(offer);
    }

    @Inject(method = "method_8262", at = @At("TAIL"), require = 0, remap = false)
    private void villagerOrdinance$normalizeInfiniteTradesAfterSuccessfulTradeIntermediary(class_1914 offer, CallbackInfo ci) {
        villagerOrdinance$normalizeInfiniteTradesAfterSuccessfulTrade(offer);
    }

    // TAIL injects before the method's final return only, so a call that leaves through an earlier
    // return never reaches this check or the bridge.
    private void villagerOrdinance$normalizeInfiniteTradesAfterSuccessfulTrade(class_1914 offer) {
        if (villagerOrdinance$tradeHandled) {
            return;
        }
        villagerOrdinance$tradeHandled = true;
        // Instances that are not class_1646 still set the flag but are never forwarded.
        if ((Object) this instanceof class_1646 villager) {
            VillagerTradeExecutionBridge.handleTradeExecuted(villager, offer);
        }
    }
}
