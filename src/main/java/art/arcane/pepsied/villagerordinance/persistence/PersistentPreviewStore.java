/*
 * Declares the per-villager preview-deck operations that VillagerPersistenceService uses to
 * snapshot, list, restore and wipe decks.
 */
package art.arcane.pepsied.villagerordinance.persistence;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface PersistentPreviewStore {

    Optional<PersistentPreviewDeck> snapshotPersistentPreview(UUID villagerUuid);

    List<UUID> villagerUuidsWithPersistentPreview();

    void restorePersistentPreview(UUID villagerUuid, PersistentPreviewDeck previewDeck);

    void clearPersistentPreviews();
}
