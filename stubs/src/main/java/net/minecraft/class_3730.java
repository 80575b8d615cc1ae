// Stand-in for Minecraft's SpawnReason (class_3730): why a mob was spawned.
package net.minecraft;

public enum class_3730 {
    /** Natural (world spawning). */
    field_16459,
    /** Conversion (e.g. a villager infected into a zombie villager). */
    field_16468,
    /** Spawner block. */
    field_16469,
    /** Mob summoned (e.g. an iron golem by villagers). */
    field_16471,
    /** Chunk generation. */
    field_16472,
    /** Event (e.g. a village siege). */
    field_16474,
    SPAWN_EGG,
    COMMAND;
}
