/*
 * Wires the mod's client-to-server packets into Fabric and sends its server-to-client packets.
 * registerServerReceivers binds fifteen packet ids, and each one runs the same path: look up the
 * payload type for the id, decode a copy of the raw bytes with a FabricPacketCodec reader, then
 * pass the sending player and the decoded object to the matching VillagerOrdinancePacketHandlers
 * method. Thirteen handlers also receive sendToPlayer as their reply callback. sendToPlayer runs
 * the reverse path: it encodes a ServerToClientPayload with FabricPacketCodec and wraps the bytes
 * in a FabricPayload typed by the payload's own packet id.
 */
package art.arcane.pepsied.villagerordinance.fabric.network;

import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;
import art.arcane.pepsied.villagerordinance.network.VillagerOrdinancePacketHandlers;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * Holds only static members, and the private constructor below blocks instances.
 */
public final class FabricVillagerOrdinanceNetworking {

    private FabricVillagerOrdinanceNetworking() {
    }

    /**
     * Payload types are registered first, so every c2sType lookup below finds its entry. Each id
     * string here must exactly match one passed to registerC2SType. An unknown or misspelled id
     * throws NullPointerException with an "Unregistered C2S payload type" message, and
     * registration stops at that point.
     */
    public static void registerServerReceivers() {
        FabricVillagerOrdinancePayloadTypes.ensureRegistered();
        registerServerReceiver(
                "c2s_start_auto_cycle",
                FabricPacketCodec::readStartAutoCycle,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleStartAutoCycle(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        registerServerReceiver(
                "c2s_stop_auto_cycle",
                FabricPacketCodec::readStopAutoCycle,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleStopAutoCycle(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        registerServerReceiver(
                "c2s_update_condition_tree",
                FabricPacketCodec::readUpdateConditionTree,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleUpdateConditionTree(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        // This handler is passed by method reference with no sender argument, so it has no
        // callback for replying to the client.
        registerServerReceiver(
                "c2s_update_view_preferences",
                FabricPacketCodec::readUpdateViewPreferences,
                VillagerOrdinancePacketHandlers::handleUpdateViewPreferences
        );
        registerServerReceiver(
                "c2s_request_manual_reroll",
                FabricPacketCodec::readRequestManualReroll,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleRequestManualReroll(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        registerServerReceiver(
                "c2s_request_nearest_match_rollback",
                FabricPacketCodec::readRequestNearestMatchRollback,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleRequestNearestMatchRollback(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        registerServerReceiver(
                "c2s_request_pickup_villager",
                FabricPacketCodec::readRequestPickupVillager,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleRequestPickupVillager(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        registerServerReceiver(
                "c2s_request_empty_villager_inventory",
                FabricPacketCodec::readRequestEmptyVillagerInventory,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleRequestEmptyVillagerInventory(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        registerServerReceiver(
                "c2s_request_take_villager_inventory_stack",
                FabricPacketCodec::readRequestTakeVillagerInventoryStack,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleRequestTakeVillagerInventoryStack(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        registerServerReceiver(
                "c2s_request_detrain",
                FabricPacketCodec::readRequestDetrain,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleRequestDetrain(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        registerServerReceiver(
                "c2s_request_poi_action",
                FabricPacketCodec::readRequestPoiAction,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleRequestPoiAction(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        registerServerReceiver(
                "c2s_locate_villagers_by_enchantment",
                FabricPacketCodec::readLocateVillagersByEnchantment,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleLocateVillagersByEnchantment(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        registerServerReceiver(
                "c2s_request_village_trade_browser",
                FabricPacketCodec::readRequestVillageTradeBrowser,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleRequestVillageTradeBrowser(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
        // Like view preferences, cancelling takes no sendToPlayer callback, so this handler cannot
        // push a reply through this class.
        registerServerReceiver(
                "c2s_cancel_village_trade_request",
                FabricPacketCodec::readCancelVillageTradeRequest,
                VillagerOrdinancePacketHandlers::handleCancelVillageTradeRequest
        );
        registerServerReceiver(
                "c2s_request_open_village_trade",
                FabricPacketCodec::readRequestOpenVillageTrade,
                (player, payload) -> VillagerOrdinancePacketHandlers.handleRequestOpenVillageTrade(
                        player,
                        payload,
                        FabricVillagerOrdinanceNetworking::sendToPlayer
                )
        );
    }

    /**
     * The S2C type comes from payload.packetId(). An id missing from the nine registered S2C ids
     * throws inside s2cType before anything is encoded or sent.
     */
    public static void sendToPlayer(class_3222 player, ServerToClientPayload payload) {
        class_8710.class_9154<FabricVillagerOrdinancePayloadTypes.FabricPayload> payloadType =
                FabricVillagerOrdinancePayloadTypes.s2cType(payload.packetId());
        ServerPlayNetworking.send(
                player,
                new FabricVillagerOrdinancePayloadTypes.FabricPayload(payloadType, FabricPacketCodec.encode(payload))
        );
    }

    /**
     * The shared type parameter T ties the decoder's output to the handler's input. A reader
     * paired with a handler for a different payload class therefore fails to compile instead of
     * failing at runtime.
     */
    private static <T> void registerServerReceiver(String packetId, Decoder<T> decoder, ServerHandler<T> handler) {
        class_8710.class_9154<FabricVillagerOrdinancePayloadTypes.FabricPayload> payloadType =
                FabricVillagerOrdinancePayloadTypes.c2sType(packetId);
        ServerPlayNetworking.registerGlobalReceiver(
                payloadType,
                (payload, context) -> {
                    // Decode from a copy so the received buffer's reader index stays untouched
                    T decodedPayload = decoder.decode(new class_2540(payload.buffer().copy()));
                    // The handler runs inside the receiver callback and gets the player from the
                    // networking context, not from anything in the payload.
                    handler.handle(context.player(), decodedPayload);
                }
        );
    }

    /**
     * Turns the raw payload bytes into one typed request object. In this class, each
     * implementation is a FabricPacketCodec read method.
     */
    @FunctionalInterface
    private interface Decoder<T> {
        T decode(class_2540 buffer);
    }

    /**
     * Receives the player who sent the packet and the decoded request. Implementations are
     * lambdas, or methods on VillagerOrdinancePacketHandlers.
     */
    @FunctionalInterface
    private interface ServerHandler<T> {
        void handle(class_3222 player, T payload);
    }
}
