/*
 * Carries a serialized condition tree together with its format version, and rejects null for
 * either string.
 */
package art.arcane.pepsied.villagerordinance.network.model;

import java.util.Objects;

public record ConditionTreePayload(String formatVersion, String serializedTree) {
    public ConditionTreePayload {
        Objects.requireNonNull(formatVersion, "formatVersion");
        Objects.requireNonNull(serializedTree, "serializedTree");
    }
}
