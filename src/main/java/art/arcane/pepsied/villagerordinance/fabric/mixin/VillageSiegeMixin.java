/*
 * Replaces every method_43048(int) call inside method_6445 of class_1419 with
 * ZombieSiegeHandler.resolveSiegeNightRoll, given the same random source and the bound the
 * original code passed.
 */
package art.arcane.pepsied.villagerordinance.fabric.mixin;

import art.arcane.pepsied.villagerordinance.villager.hook.ZombieSiegeHandler;

import net.minecraft.class_1419;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_1419.class)
abstract class VillageSiegeMixin {
    @Redirect(
            method = "method_6445",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5819;method_43048(I)I")
    )
    private int villagerOrdinance$redirectSiegeNightRoll(class_5819 random, int vanillaBound, class_3218 level, boolean spawnEnemies, boolean spawnFriendlies) {
        return ZombieSiegeHandler.resolveSiegeNightRoll(random, vanillaBound);
    }
}
