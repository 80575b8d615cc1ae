// Stand-in for Fabric API's ServerPlayNetworking: server-side receivers per payload type, and sending to a player
// over the in-process connection (S2C codec round trip, then the client's receiver, in-thread).
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
    private static final List<String> RECEIVED = new ArrayList<>();

    /** Returns false (and keeps the old one) when the type already has a receiver. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Delivers to the client only when this player is the one the client is connected as; otherwise it is dropped after encoding. */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 decoded = PayloadTypeRegistry.Codecs.S2C.transfer(payload);
        // Payloads for any other player are dropped here; Fabric API sends them over that player's
        // connection.
        if (player != null && player == ClientPlayNetworking.connectedPlayer()) {
            ClientPlayNetworking.deliver(decoded);
        }
    }

    /** Called by ClientPlayNetworking.send: runs the receiver for a decoded C2S payload with the sending player. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(class_3222 sender, class_8710 payload) {
        RECEIVED.add(ClientPlayNetworking.idString(payload));
        PlayPayloadHandler handler = RECEIVERS.get(payload.method_56479());
        if (handler != null) {
            handler.receive(payload, (Context) () -> sender);
        }
    }

    /** Host/test hook: ids ("namespace:path") of every C2S payload that reached the server, in order. Mutable (clear() it). */
    public static List<String> receivedPayloadIds() {
        return RECEIVED;
    }

    /**
     * Only player(), unlike Fabric API's Context, which also has responseSender().
     */
    public interface Context {
        class_3222 player();
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }
}
