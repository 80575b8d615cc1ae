// Stand-in for Fabric API's UseEntityCallback: fired when a player uses (right-clicks) an entity.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1269;

public interface UseEntityCallback {
    /** The first callback result that is not PASS wins; PASS when every callback passes. */
    Event<UseEntityCallback> EVENT = Event.create(callbacks -> (player, world, hand, entity, hit) -> {
        for (UseEntityCallback callback : callbacks) {
            class_1269 result = callback.interact(player, world, hand, entity, hit);
            if (result != null && !result.equals(class_1269.field_5811)) {
                return result;
            }
        }
        return class_1269.field_5811;
    });

    class_1269 interact(net.minecraft.class_1657 player, net.minecraft.class_1937 world, net.minecraft.class_1268 hand, net.minecraft.class_1297 entity, net.minecraft.class_3966 hitResult);
}
