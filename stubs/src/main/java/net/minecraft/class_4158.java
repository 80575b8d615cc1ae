// Stand-in for Minecraft's PointOfInterestType (class_4158): a POI kind with how many villagers may claim it and how close one must get.
package net.minecraft;

/** @param comp_817 distance within which the point counts as reached */
public record class_4158(String id, int ticketCount, int comp_817) {
}
