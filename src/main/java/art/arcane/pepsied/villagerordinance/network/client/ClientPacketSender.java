/*
 * Functional callback that takes one client-to-server payload, so a sender can be supplied as a
 * lambda.
 */
package art.arcane.pepsied.villagerordinance.network.client;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;

@FunctionalInterface
public interface ClientPacketSender {
    void send(ClientToServerPayload payload);
}
