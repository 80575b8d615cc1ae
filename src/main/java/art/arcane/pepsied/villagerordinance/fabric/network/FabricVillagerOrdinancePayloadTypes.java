/*
 * Keeps one payload type per packet id and registers each type with Fabric's PayloadTypeRegistry,
 * using the namespace "villager_ordinance" and a codec that carries the payload only as raw bytes.
 * Client-to-server and server-to-client types live in separate maps. Registration runs once behind
 * a synchronized, flag-guarded method. Both lookup methods call it first, so callers can use them
 * in any order. Turning bytes into typed objects is left to FabricPacketCodec. Here, FabricPayload
 * is just a type paired with a byte buffer.
 */
package art.arcane.pepsied.villagerordinance.fabric.network;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

final class FabricVillagerOrdinancePayloadTypes {
    /**
     * Keys are the exact packet id strings, and each direction has its own map. The maps are
     * filled only inside ensureRegistered and only read after it returns.
     */
    private static final Map<String, class_8710.class_9154<FabricPayload>> C2S_TYPES = new LinkedHashMap<>();
    private static final Map<String, class_8710.class_9154<FabricPayload>> S2C_TYPES = new LinkedHashMap<>();

    /**
     * Set only after all twenty-four types are registered, so later calls return immediately
     * without touching the registry again.
     */
    private static boolean registered;

    private FabricVillagerOrdinancePayloadTypes() {
    }

    static synchronized void ensureRegistered() {
        if (registered) {
            return;
        }

        registerC2SType("c2s_start_auto_cycle");
        registerC2SType("c2s_stop_auto_cycle");
        registerC2SType("c2s_update_condition_tree");
        registerC2SType("c2s_update_view_preferences");
        registerC2SType("c2s_request_manual_reroll");
        registerC2SType("c2s_request_nearest_match_rollback");
        registerC2SType("c2s_request_pickup_villager");
        registerC2SType("c2s_request_empty_villager_inventory");
        registerC2SType("c2s_request_take_villager_inventory_stack");
        registerC2SType("c2s_request_detrain");
        registerC2SType("c2s_request_poi_action");
        registerC2SType("c2s_locate_villagers_by_enchantment");
        registerC2SType("c2s_request_village_trade_browser");
        registerC2SType("c2s_cancel_village_trade_request");
        registerC2SType("c2s_request_open_village_trade");

        // Each id here must equal the packetId() of a ServerToClientPayload that goes through
        // sendToPlayer.
        registerS2CType("s2c_trade_view_state");
        registerS2CType("s2c_cycle_state");
        registerS2CType("s2c_stop_reason");
        registerS2CType("s2c_poi_debug_state");
        registerS2CType("s2c_villager_info_state");
        registerS2CType("s2c_open_villager_inspector");
        registerS2CType("s2c_prepare_merchant_open");
        registerS2CType("s2c_locate_villagers_by_enchantment");
        registerS2CType("s2c_village_trade_browser_state");

        registered = true;
    }

    static class_8710.class_9154<FabricPayload> c2sType(String packetId) {
        ensureRegistered();
        // The message supplier runs only on a miss. For example, c2sType("c2s_unknown") throws
        // NullPointerException with "Unregistered C2S payload type: c2s_unknown".
        return Objects.requireNonNull(C2S_TYPES.get(packetId), () -> "Unregistered C2S payload type: " + packetId);
    }

    static class_8710.class_9154<FabricPayload> s2cType(String packetId) {
        ensureRegistered();
        return Objects.requireNonNull(S2C_TYPES.get(packetId), () -> "Unregistered S2C payload type: " + packetId);
    }

    private static void registerC2SType(String packetId) {
        class_8710.class_9154<FabricPayload> payloadType = createType(packetId);
        PayloadTypeRegistry.playC2S().register(payloadType, payloadCodec(payloadType));
        C2S_TYPES.put(packetId, payloadType);
    }

    private static void registerS2CType(String packetId) {
        class_8710.class_9154<FabricPayload> payloadType = createType(packetId);
        PayloadTypeRegistry.playS2C().register(payloadType, payloadCodec(payloadType));
        S2C_TYPES.put(packetId, payloadType);
    }

    private static class_8710.class_9154<FabricPayload> createType(String packetId) {
        return new class_8710.class_9154<>(class_2960.method_60655("villager_ordinance", packetId));
    }

    /**
     * The encoder writes a copy of the payload buffer, so the stored FabricPayload keeps its own
     * reader index. The decoder sizes a new unpooled buffer to the incoming readable byte count,
     * for example 12 bytes to a 12-byte buffer or 0 to an empty one, so the payload holds its own
     * bytes rather than the network buffer. The captured type is stamped onto each decoded
     * payload.
     */
    private static class_9139<class_9129, FabricPayload> payloadCodec(class_8710.class_9154<FabricPayload> type) {
        return class_8710.method_56484(
                (payload, buffer) -> buffer.method_52975(payload.buffer().copy()),
                buffer -> {
                    int readableBytes = buffer.readableBytes();
                    class_2540 payloadBuffer = new class_2540(Unpooled.buffer(readableBytes));
                    payloadBuffer.method_52976(buffer, readableBytes);
                    return new FabricPayload(type, payloadBuffer);
                }
        );
    }

    /**
     * The type accessor returns the stored type. For decoded payloads, this is the same object the
     * codec was created with.
     */
    record FabricPayload(class_8710.class_9154<FabricPayload> type, class_2540 buffer) implements class_8710 {
        @Override
        public class_8710.class_9154<FabricPayload> method_56479() {
            return this.type;
        }
    }
}
