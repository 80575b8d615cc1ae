/*
 * Pairs a profession id with an unmodifiable list of preview entries. A null profession, a null
 * list or a null entry is rejected.
 */
package art.arcane.pepsied.villagerordinance.persistence;

import java.util.List;
import java.util.Objects;

public record PersistentPreviewDeck(
        String professionId,
        List<PersistentPreviewEntry> entries
) {

    public PersistentPreviewDeck {
        professionId = Objects.requireNonNull(professionId, "professionId");
        entries = List.copyOf(entries);
    }
}
