/*
 * Lets a player start a zombie villager's conversion through this handler when the gameplay config
 * allows it. shouldInterceptCureWithoutWeakness checks the config flag, the entity's state and the
 * held item. tryCureWithoutWeakness runs the same check, takes one item unless the player's
 * abilities flag is set, and picks a conversion delay from the cure policy. It then invokes a
 * startConverting method that is looked up once by reflection. The policy is rebuilt from the
 * config on every call, so changes to the config are picked up by the next interaction.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1294;
import net.minecraft.class_1641;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

public final class ZombieVillagerWeaknessBypassHandler {
    /**
     * Resolved once when the class is initialised, and every conversion after that goes through
     * this single handle.
     */
    private static final Method START_CONVERTING = resolveStartConvertingMethod();
    /**
     * Base of the fallback delay, which is this value plus the random offset; for example, an
     * offset of 500 gives 4100 ticks.
     */
    private static final int VANILLA_MIN_CONVERSION_TICKS = 3600;
    /**
     * Passed as the argument to the random offset draw that feeds both the configured delay and
     * the fallback delay.
     */
    private static final int VANILLA_RANDOM_CONVERSION_RANGE = 2401;

    private ZombieVillagerWeaknessBypassHandler() {
    }

    public static boolean shouldInterceptCureWithoutWeakness(
        final class_1657 player,
        final class_1268 hand,
        final class_1641 zombieVillager
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(hand, "hand");
        Objects.requireNonNull(zombieVillager, "zombieVillager");
        // Every condition must hold, and the config flag comes first, so when the feature is off
        // no entity or item state is read.
        return currentPolicy().allowCuringWithoutWeakness()
            && zombieVillager.method_5805()
            && !zombieVillager.method_31481()
            && !zombieVillager.method_7198()
            && !zombieVillager.method_6059(class_1294.field_5911)
            && isGoldenApple(player.method_5998(hand));
    }

    public static class_1269 tryCureWithoutWeakness(
        final class_1657 player,
        final class_1268 hand,
        final class_1641 zombieVillager
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(hand, "hand");
        Objects.requireNonNull(zombieVillager, "zombieVillager");
        // When the interaction is not intercepted, this returns class_1269.field_5811 with no item
        // used and no conversion started.
        if (!shouldInterceptCureWithoutWeakness(player, hand, zombieVillager)) {
            return class_1269.field_5811;
        }
        final class_1799 heldItem = player.method_5998(hand);
        // One item is taken from the held stack only when field_7477 of the player's abilities is
        // false.
        if (!player.method_31549().field_7477) {
            heldItem.method_7934(1);
        }
        final ZombieVillagerCurePolicy policy = currentPolicy();
        // One offset is drawn and shared by configuredStartTicks and the fallback, so both paths
        // see the same random value.
        final int vanillaRandomOffset = zombieVillager.method_59922().method_43048(VANILLA_RANDOM_CONVERSION_RANGE);
        int conversionTicks = policy.configuredStartTicks(vanillaRandomOffset);
        // A non-positive configured delay is replaced by the fallback unless instantCure is set;
        // for example, 0 with offset 100 becomes 3700, but with instantCure it stays 0.
        if (!policy.instantCure() && conversionTicks <= 0) {
            conversionTicks = VANILLA_MIN_CONVERSION_TICKS + vanillaRandomOffset;
        }
        // The player's UUID is passed to startConverting as the one who started the conversion.
        startConverting(zombieVillager, player.method_5667(), conversionTicks);
        return class_1269.method_29236(zombieVillager.method_37908().method_8608());
    }

    private static boolean isGoldenApple(final class_1799 stack) {
        return stack.method_31574(class_1802.field_8463);
    }

    private static ZombieVillagerCurePolicy currentPolicy() {
        return ZombieVillagerCurePolicy.fromGameplay(VillagerOrdinanceConfigState.gameplay());
    }

    private static void startConverting(
        final class_1641 zombieVillager,
        final UUID conversionStarter,
        final int conversionTicks
    ) {
        try {
            START_CONVERTING.invoke(zombieVillager, conversionStarter, conversionTicks);
        } catch (final ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to start ZombieVillager conversion without weakness", exception);
        }
    }

    /**
     * Looks up the declared startConverting(UUID, int) on class_1641 through
     * RuntimeReflectionResolver.
     */
    private static Method resolveStartConvertingMethod() {
        return RuntimeReflectionResolver.resolveDeclaredMethod(
            class_1641.class,
            "startConverting",
            UUID.class,
            int.class
        );
    }
}
