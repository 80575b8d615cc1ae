/*
 * Holds one process-wide PlatformBridge. A loader installs it once, and common code fetches it
 * later. Fetching fails fast if nothing was installed, and a second install is refused.
 */
package art.arcane.pepsied.villagerordinance.platform;

import java.util.Objects;

public final class PlatformServices {
    private static PlatformBridge platformBridge;

    private PlatformServices() {
    }

    public static synchronized void installPlatformBridge(PlatformBridge platformBridge) {
        Objects.requireNonNull(platformBridge, "platformBridge");
        if (PlatformServices.platformBridge != null) {
            throw new IllegalStateException("PlatformBridge already installed by " + PlatformServices.platformBridge.loaderName());
        }
        PlatformServices.platformBridge = platformBridge;
    }

    public static PlatformBridge platformBridge() {
        // Reads the static once into a local so the null check and the returned value use the same
        // reference.
        PlatformBridge installedBridge = platformBridge;
        if (installedBridge == null) {
            throw new IllegalStateException("PlatformBridge was never installed before common initialization");
        }
        return installedBridge;
    }
}
