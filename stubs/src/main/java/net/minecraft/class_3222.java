// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server; records messages and trade-offer packets, opens and closes menus, can disconnect.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** A merchant-offers packet sent to this player's client. */
    public record TradeOffers(int syncId, class_1916 offers, int levelProgress, int experience, boolean leveled, boolean refreshable) { }

    public MinecraftServer field_13995;
    public boolean disconnected;
    /** Trade-offer packets sent, oldest first. */
    public final List<TradeOffers> sentTradeOffers = new ArrayList<>();

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
    }

    public class_3218 method_51469() { return (class_3218) world; }
    public boolean method_14239() { return disconnected; }

    public void method_7353(class_2561 text, boolean overlay) {
        // Only records the text, while the game sends it to the client as a packet.
        messages.add(new Message(text, overlay));
    }

    /** Records the offers packet and hands it to the connected client's open merchant menu of the same sync id. */
    public void method_17354(int syncId, class_1916 offers, int levelProgress, int experience, boolean leveled, boolean refreshable) {
        sentTradeOffers.add(new TradeOffers(syncId, offers, levelProgress, experience, leveled, refreshable));
        // Delivery happens at once on the calling thread; in the game the packet reaches the
        // client later, on its own thread.
        deliverTradeOffers(lastTradeOffers());
    }

    /** The client side of the offers packet: the client's merchant menu with that sync id takes a copy of what it carries. */
    public void deliverTradeOffers(TradeOffers packet) {
        class_310 client = connectedClient();
        if (client != null && client.field_1724.field_7512 instanceof class_1728 menu && menu.field_7763 == packet.syncId()) {
            menu.method_17437(packet.offers().method_53882());
            menu.setMerchantState(packet.levelProgress(), packet.experience(), packet.leveled(), packet.refreshable());
        }
    }

    public TradeOffers lastTradeOffers() {
        return sentTradeOffers.isEmpty() ? null : sentTradeOffers.get(sentTradeOffers.size() - 1);
    }

    /** Closes the open menu; the connected client closes its screen, as on the game's close-screen packet. */
    public void method_7346() {
        closeScreen();
        class_310 client = connectedClient();
        if (client != null) {
            client.field_1724.field_7512 = client.field_1724.field_7498;
            client.method_1507(null);
        }
    }

    /** The client playing as this player, or null. */
    private class_310 connectedClient() {
        class_310 client = class_310.method_1551();
        return client != null && client.field_1724 != null && ClientPlayNetworking.connectedPlayer() == this ? client : null;
    }
}
