// Stand-in for Fabric API's ServerEntityEvents: entity load/unload in a server world (fired by the stand-in class_3218).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = Event.create(callbacks -> (entity, world) -> {
        for (Load callback : callbacks) callback.onLoad(entity, world);
    });
    public static final Event<Unload> ENTITY_UNLOAD = Event.create(callbacks -> (entity, world) -> {
        for (Unload callback : callbacks) callback.onUnload(entity, world);
    });

    public interface Load {
        void onLoad(class_1297 entity, class_3218 world);
    }

    public interface Unload {
        void onUnload(class_1297 entity, class_3218 world);
    }
}
