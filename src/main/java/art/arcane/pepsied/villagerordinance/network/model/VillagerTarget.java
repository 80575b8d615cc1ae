/*
 * Identifies a villager by UUID, entity id and world position. The UUID, position and dimension id
 * are required, while the entity id and the int coordinates are not checked.
 */
package art.arcane.pepsied.villagerordinance.network.model;

import java.util.Objects;
import java.util.UUID;

public record VillagerTarget(
    UUID villagerUuid,
    int entityId,
    WorldPosition worldPosition
) {
    public VillagerTarget {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(worldPosition, "worldPosition");
    }

    public record WorldPosition(String dimensionId, int x, int y, int z) {
        public WorldPosition {
            Objects.requireNonNull(dimensionId, "dimensionId");
        }
    }
}
