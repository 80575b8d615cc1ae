/*
 * Fixes the direction of every implementing payload to client-to-server through a default method.
 */
package art.arcane.pepsied.villagerordinance.network;

public interface ClientToServerPayload extends VillagerOrdinancePayload {
    @Override
    default PacketDirection direction() {
        return PacketDirection.CLIENT_TO_SERVER;
    }
}
