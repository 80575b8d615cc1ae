package art.arcane.pepsied.villagerordinance.network.server;

import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;

import net.minecraft.class_3222;

/**
 * Transport seam for sending server-to-client payloads to a player.
 */
@FunctionalInterface
public interface ServerPacketSender {
    /**
     * Delivers one payload to one player; callers supply the actual network path.
     */
    void send(class_3222 player, ServerToClientPayload payload);
}
