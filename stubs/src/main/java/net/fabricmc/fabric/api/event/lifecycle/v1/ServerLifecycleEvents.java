// Stand-in for Fabric API's ServerLifecycleEvents: server started/stopping/stopped callbacks, fired by the host.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric API also defines SERVER_STARTING and data-pack reload events, which this stub leaves out.
 */
public class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED = Event.create(callbacks -> server -> {
        for (ServerStarted callback : callbacks) callback.onServerStarted(server);
    });
    public static final Event<ServerStopping> SERVER_STOPPING = Event.create(callbacks -> server -> {
        for (ServerStopping callback : callbacks) callback.onServerStopping(server);
    });
    public static final Event<ServerStopped> SERVER_STOPPED = Event.create(callbacks -> server -> {
        for (ServerStopped callback : callbacks) callback.onServerStopped(server);
    });

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }

    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
