/*
 * Browser response tagged with a requestId that lists the entries found within a radius. The
 * constructor copies entries and enforces 1 <= radius <= maxRadius; for example, radius 48 with
 * maxRadius 32 throws.
 */
package art.arcane.pepsied.villagerordinance.network.model;

import java.util.List;
import java.util.Objects;

public record VillageTradeBrowserState(
    long requestId,
    int radius,
    int maxRadius,
    List<VillageTradeBrowserEntry> entries
) {
    public VillageTradeBrowserState {
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
        if (requestId < 0L) {
            throw new IllegalArgumentException("requestId must be >= 0");
        }
        if (radius < 1) {
            throw new IllegalArgumentException("radius must be >= 1");
        }
        if (maxRadius < 1) {
            throw new IllegalArgumentException("maxRadius must be >= 1");
        }
        if (radius > maxRadius) {
            throw new IllegalArgumentException("radius must be <= maxRadius");
        }
    }
}
