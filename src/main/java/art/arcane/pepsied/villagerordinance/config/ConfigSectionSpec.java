/*
 * Pairs a section path with a copied, unmodifiable list of entries; displayName renders the path
 * through ConfigEntrySpec.humanizeKey.
 */
package art.arcane.pepsied.villagerordinance.config;

import java.util.List;
import java.util.Objects;

public record ConfigSectionSpec<C>(String path, List<ConfigEntrySpec<C>> entries) {
    public ConfigSectionSpec {
        path = Objects.requireNonNull(path, "path");
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
    }

    public String displayName() {
        return ConfigEntrySpec.humanizeKey(this.path);
    }
}
