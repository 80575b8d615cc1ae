/*
 * Payload contract: each reports its packet id and travel direction.
 */
package art.arcane.pepsied.villagerordinance.network;

public interface VillagerOrdinancePayload {
    String packetId();

    PacketDirection direction();
}
