/*
 * Connects the mod's custom packets to Fabric's ClientPlayNetworking on the client.
 * registerClientReceivers makes sure the payload types exist, then binds each server-to-client
 * packet id to a FabricPacketCodec reader and a handler. Each arriving payload is decoded where it
 * is received and its handler runs on the client thread. sendToServer goes the other way: it looks
 * up a client-to-server type by the payload's packetId and sends the FabricPacketCodec encoding.
 */
package art.arcane.pepsied.villagerordinance.fabric.network;

import art.arcane.pepsied.villagerordinance.client.VillagerInspectorClientHooks;
import art.arcane.pepsied.villagerordinance.client.locate.VillagerLocateClientController;
import art.arcane.pepsied.villagerordinance.client.village.VillageTradeBrowserClientController;
import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.VillagerOrdinancePacketHandlers;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_8710;

@Environment(EnvType.CLIENT)
public final class FabricVillagerOrdinanceClientNetworking {
    private FabricVillagerOrdinanceClientNetworking() {
    }

    public static void registerClientReceivers() {
        // Called before any s2cType lookup in the registrations below.
        FabricVillagerOrdinancePayloadTypes.ensureRegistered();
        registerClientReceiver(
                "s2c_trade_view_state",
                FabricPacketCodec::readTradeViewState,
                VillagerOrdinancePacketHandlers::handleTradeViewState
        );
        registerClientReceiver(
                "s2c_cycle_state",
                FabricPacketCodec::readCycleState,
                VillagerOrdinancePacketHandlers::handleCycleState
        );
        registerClientReceiver(
                "s2c_stop_reason",
                FabricPacketCodec::readStopReason,
                VillagerOrdinancePacketHandlers::handleStopReason
        );
        registerClientReceiver(
                "s2c_poi_debug_state",
                FabricPacketCodec::readPoiDebugState,
                VillagerOrdinancePacketHandlers::handlePoiDebugState
        );
        registerClientReceiver(
                "s2c_villager_info_state",
                FabricPacketCodec::readVillagerInfoState,
                VillagerOrdinancePacketHandlers::handleVillagerInfoState
        );
        registerClientReceiver(
                "s2c_locate_villagers_by_enchantment",
                FabricPacketCodec::readLocateVillagersByEnchantmentResult,
                VillagerLocateClientController::applyLocateResult
        );
        // The packet is first turned into inspector data by the shared handler, then opened on the
        // current client instance, with sendToServer passed as the way for the inspector to send
        // packets back.
        registerClientReceiver(
                "s2c_open_villager_inspector",
                FabricPacketCodec::readOpenVillagerInspector,
                payload -> VillagerInspectorClientHooks.openInspector(
                        class_310.method_1551(),
                        VillagerOrdinancePacketHandlers.handleOpenVillagerInspector(payload),
                        FabricVillagerOrdinanceClientNetworking::sendToServer
                )
        );
        registerClientReceiver(
                "s2c_prepare_merchant_open",
                FabricPacketCodec::readPrepareMerchantOpen,
                VillagerOrdinancePacketHandlers::handlePrepareMerchantOpen
        );
        // As with the inspector, the state passes through the shared handler before its result is
        // applied to the client-side browser controller.
        registerClientReceiver(
                "s2c_village_trade_browser_state",
                FabricPacketCodec::readVillageTradeBrowserState,
                payload -> VillageTradeBrowserClientController.applyState(VillagerOrdinancePacketHandlers.handleVillageTradeBrowserState(payload))
        );
    }

    /**
     * The type and the body both come from the same payload, so the id chosen and the bytes
     * encoded always match.
     */
    public static void sendToServer(ClientToServerPayload payload) {
        class_8710.class_9154<FabricVillagerOrdinancePayloadTypes.FabricPayload> payloadType = FabricVillagerOrdinancePayloadTypes.c2sType(payload.packetId());
        ClientPlayNetworking.send(new FabricVillagerOrdinancePayloadTypes.FabricPayload(
                payloadType,
                FabricPacketCodec.encode(payload)
        ));
    }

    /**
     * Generic over the decoded type, so the compiler checks that each packet's reader and handler
     * agree on it.
     */
    private static <T> void registerClientReceiver(String packetId, Decoder<T> decoder, ClientHandler<T> handler) {
        class_8710.class_9154<FabricVillagerOrdinancePayloadTypes.FabricPayload> payloadType = FabricVillagerOrdinancePayloadTypes.s2cType(packetId);
        ClientPlayNetworking.registerGlobalReceiver(
                payloadType,
                (FabricVillagerOrdinancePayloadTypes.FabricPayload payload, ClientPlayNetworking.Context context) -> {
                    // Decode on the network thread, then hand the result to the client thread
                    T decodedPayload = decoder.decode(new class_2540(payload.buffer().copy()));
                    // Only the decoded value is captured, so the client thread works with a
                    // finished object rather than the network buffer.
                    context.client().execute(() -> handler.handle(decodedPayload));
                }
        );
    }

    /**
     * Reads one packet type from a wrapped buffer; the FabricPacketCodec read methods are passed
     * as these.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface Decoder<T> {
        T decode(class_2540 buffer);
    }

    /**
     * Consumes a decoded payload; registerClientReceiver only invokes it inside client().execute,
     * so it always runs on the client thread.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface ClientHandler<T> {
        void handle(T payload);
    }
}
