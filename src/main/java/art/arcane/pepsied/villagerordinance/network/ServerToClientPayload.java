/*
 * Fixes the direction of every implementing payload to server-to-client through a default method.
 */
package art.arcane.pepsied.villagerordinance.network;

public interface ServerToClientPayload extends VillagerOrdinancePayload {
    @Override
    default PacketDirection direction() {
        return PacketDirection.SERVER_TO_CLIENT;
    }
}
