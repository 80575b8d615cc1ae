// Stand-in for Fabric API's FabricClientCommandSource: who runs a client command; feedback and errors go to the client player's chat.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource extends net.minecraft.class_2172 {
    void sendFeedback(net.minecraft.class_2561 message);

    void sendError(net.minecraft.class_2561 message);
}
