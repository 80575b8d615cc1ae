/*
 * Abstracts the running mod loader: its name and configuration directory.
 */
package art.arcane.pepsied.villagerordinance.platform;

import java.nio.file.Path;

public interface PlatformBridge {
    String loaderName();

    Path configDirectory();
}
