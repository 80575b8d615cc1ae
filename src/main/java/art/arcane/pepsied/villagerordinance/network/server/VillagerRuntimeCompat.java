package art.arcane.pepsied.villagerordinance.network.server;

import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;

import net.minecraft.class_1646;
import net.minecraft.class_3218;

/// Resolves and invokes villager members reflectively, bridging signatures that may or
/// may not take a trailing `ServerLevel` parameter.
///
/// Optional fields return `null` when absent; methods that cannot be resolved in either
/// form cause the resolver's exception to propagate.
final class VillagerRuntimeCompat {
    private VillagerRuntimeCompat() {
    }

    /// Resolves the named method, falling back to the signature that appends a
    /// `ServerLevel` parameter.
    static Method resolveVillagerMethodWithOptionalServerLevel(String name, Class<?>... parameterTypes) {
        Objects.requireNonNull(name, "name");

        // Copied so appending the level type never touches the caller's array; null means no
        // parameters.
        Class<?>[] safeParameterTypes = parameterTypes == null ? new Class<?>[0] : Arrays.copyOf(parameterTypes, parameterTypes.length);
        try {
            return RuntimeReflectionResolver.resolveDeclaredMethod(class_1646.class, name, safeParameterTypes);
        } catch (IllegalStateException exception) {
            Class<?>[] levelAwareParameterTypes = Arrays.copyOf(safeParameterTypes, safeParameterTypes.length + 1);
            levelAwareParameterTypes[levelAwareParameterTypes.length - 1] = class_3218.class;
            return RuntimeReflectionResolver.resolveDeclaredMethod(class_1646.class, name, levelAwareParameterTypes);
        }
    }

    /// Resolves an optional villager field and returns `null` when the field is absent in
    /// the current runtime.
    static Field resolveOptionalVillagerField(String name) {
        Objects.requireNonNull(name, "name");

        try {
            return RuntimeReflectionResolver.resolveDeclaredField(class_1646.class, name);
        } catch (IllegalStateException exception) {
            return null;
        }
    }

    /// Invokes a villager method, appending the villager's server level when the method
    /// expects it as an extra trailing parameter.
    static Object invokeVillagerMethod(class_1646 villager, Method method, Object... args) throws ReflectiveOperationException {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(method, "method");

        Object[] safeArgs = args == null ? new Object[0] : Arrays.copyOf(args, args.length);
        // The level is appended only when the method has exactly one more parameter than supplied
        // and it accepts a ServerLevel, e.g. updateTrades with no args and one ServerLevel
        // parameter.
        if (expectsTrailingServerLevel(method, safeArgs.length)) {
            Object[] levelAwareArgs = Arrays.copyOf(safeArgs, safeArgs.length + 1);
            levelAwareArgs[levelAwareArgs.length - 1] = serverLevel(villager);
            return method.invoke(villager, levelAwareArgs);
        }

        return method.invoke(villager, safeArgs);
    }

    private static boolean expectsTrailingServerLevel(Method method, int suppliedArgumentCount) {
        Class<?>[] parameterTypes = method.getParameterTypes();
        return parameterTypes.length == suppliedArgumentCount + 1
                && class_3218.class.isAssignableFrom(parameterTypes[parameterTypes.length - 1]);
    }

    private static class_3218 serverLevel(class_1646 villager) {
        // Assumes the villager lives in a server level; on any other level this cast throws
        // ClassCastException.
        return (class_3218) villager.method_37908();
    }
}
