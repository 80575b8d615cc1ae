// Stand-in for Fabric API's ClientCommandRegistrationCallback: mods add client commands to the dispatcher when the host fires it
// (see ClientCommandManager.registerCommands).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_7157;

public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = Event.create(callbacks -> (dispatcher, registryAccess) -> {
        for (ClientCommandRegistrationCallback callback : callbacks) callback.register(dispatcher, registryAccess);
    });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, class_7157 registryAccess);
}
