/*
 * Sends trade-executed events into VillagerOrdinancePacketHandlers by reflection. If a static
 * handleVillagerTradeExecuted(class_1646, class_1914) exists, it is called directly. Otherwise the
 * private static SERVER_RUNTIME field is read, and the same-named method is invoked on its value.
 * All three lookups run during static initialization. A missing field or runtime method throws
 * IllegalStateException there, even when the static handler was found.
 */
package art.arcane.pepsied.villagerordinance.fabric;

import art.arcane.pepsied.villagerordinance.network.VillagerOrdinancePacketHandlers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_1914;

public final class VillagerTradeExecutionBridge {
    /**
     * Declaration order matters. SERVER_RUNTIME_FIELD must be initialized before
     * SERVER_RUNTIME_METHOD, because resolveServerRuntimeMethod reads it.
     */
    private static final Method PACKET_HANDLER_METHOD = resolvePacketHandlerMethod();
    private static final Field SERVER_RUNTIME_FIELD = resolveServerRuntimeField();
    private static final Method SERVER_RUNTIME_METHOD = resolveServerRuntimeMethod();

    private VillagerTradeExecutionBridge() {
    }

    public static void handleTradeExecuted(net.minecraft.class_1646 villager, class_1914 offer) {
        try {
            if (PACKET_HANDLER_METHOD != null) {
                PACKET_HANDLER_METHOD.invoke(null, villager, offer);
                return;
            }

            // No static handler on the packet handlers; call the server runtime's hook directly.
            Object runtime = SERVER_RUNTIME_FIELD.get(null);
            SERVER_RUNTIME_METHOD.invoke(runtime, villager, offer);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to dispatch villager trade execution to the server runtime", exception);
        }
    }

    private static Method resolvePacketHandlerMethod() {
        try {
            return VillagerOrdinancePacketHandlers.class.getDeclaredMethod(
                "handleVillagerTradeExecuted",
                net.minecraft.class_1646.class,
                class_1914.class
            );
        } catch (NoSuchMethodException ignored) {
            // A null here selects the SERVER_RUNTIME fallback in handleTradeExecuted.
            return null;
        }
    }

    private static Field resolveServerRuntimeField() {
        try {
            Field field = VillagerOrdinancePacketHandlers.class.getDeclaredField("SERVER_RUNTIME");
            // setAccessible lets get() read the field even if it is private.
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to resolve Villager Ordinance server runtime bridge", exception);
        }
    }

    private static Method resolveServerRuntimeMethod() {
        try {
            // The lookup uses the field's declared type, and getDeclaredMethod skips inherited
            // methods. The hook must therefore be declared on that exact type.
            Method method = SERVER_RUNTIME_FIELD.getType().getDeclaredMethod(
                "handleVillagerTradeExecuted",
                net.minecraft.class_1646.class,
                class_1914.class
            );
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to resolve the villager trade execution runtime hook", exception);
        }
    }
}
