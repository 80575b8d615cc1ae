// Stand-in for Fabric API's ServerTickEvents: end-of-server-tick callbacks (fired by the stand-in MinecraftServer.tick()).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Has no start-tick events, unlike Fabric API.
 */
public class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = Event.create(callbacks -> server -> {
        for (EndTick callback : callbacks) callback.onEndTick(server);
    });

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
