// Stand-in for Fabric API's ClientPlayNetworking: client-side receivers per payload type, and sending to the server
// over the in-process connection (C2S codec round trip, then the server receiver with the connected player, in-thread).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
    private static final List<String> DELIVERED = new ArrayList<>();
    private static class_3222 connectedPlayer;

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(class_8710 payload) {
        if (connectedPlayer == null) {
            throw new IllegalStateException("Cannot send packets when not connected to a server");
        }
        ServerPlayNetworking.deliver(connectedPlayer, PayloadTypeRegistry.Codecs.C2S.transfer(payload));
    }

    /** Host hook: the client is now playing as this server player (null disconnects). */
    public static void connect(class_3222 serverPlayer) {
        connectedPlayer = serverPlayer;
    }

    public static class_3222 connectedPlayer() {
        return connectedPlayer;
    }

    /** Called by ServerPlayNetworking.send: records the id and runs the client receiver for a decoded S2C payload. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(class_8710 payload) {
        DELIVERED.add(idString(payload));
        PlayPayloadHandler handler = RECEIVERS.get(payload.method_56479());
        if (handler != null) {
            handler.receive(payload, (Context) class_310::method_1551);
        }
    }

    /** Host/test hook: ids ("namespace:path") of every S2C payload delivered to the client, in order. Mutable (clear() it). */
    public static List<String> deliveredPayloadIds() {
        return DELIVERED;
    }

    public static String idString(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        return id.method_12836() + ":" + id.method_12832();
    }

    public interface Context {
        class_310 client();
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }
}
