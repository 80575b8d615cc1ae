/*
 * Gives the two directions in which a payload can travel.
 */
package art.arcane.pepsied.villagerordinance.network;

public enum PacketDirection {
    CLIENT_TO_SERVER,
    SERVER_TO_CLIENT
}
