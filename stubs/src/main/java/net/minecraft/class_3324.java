// Stand-in for Minecraft's PlayerManager (class_3324): the players on the server; joining puts a server player into a world, disconnecting takes it out.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> players() { return players; }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) if (player.method_5667().equals(uuid)) return player;
        return null;
    }

    /** A player with this profile joins the world at the position (it is spawned there). */
    public class_3222 join(class_3218 world, GameProfile profile, double x, double y, double z) {
        class_3222 player = new class_3222(server, world, profile);
        player.method_5814(x, y, z);
        players.add(player);
        world.method_8649(player);
        return player;
    }

    /** The player disconnects: it is marked disconnected, leaves the list and its world. */
    public void disconnect(class_3222 player) {
        player.disconnected = true;
        players.remove(player);
        player.method_31472();
    }
}
