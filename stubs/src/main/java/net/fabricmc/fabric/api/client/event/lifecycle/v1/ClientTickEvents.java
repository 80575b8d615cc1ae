// Stand-in for Fabric API's ClientTickEvents: end-of-client-tick callbacks, fired by the host's client tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = Event.create(callbacks -> client -> {
        for (EndTick callback : callbacks) callback.onEndTick(client);
    });

    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
