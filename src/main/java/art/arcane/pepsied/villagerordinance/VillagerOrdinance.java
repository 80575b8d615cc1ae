/*
 * Holds the mod's identifying constants and shared logger; init asks the platform bridge for the
 * loader name and config directory and only logs them.
 */
package art.arcane.pepsied.villagerordinance;

import art.arcane.pepsied.villagerordinance.platform.PlatformBridge;
import art.arcane.pepsied.villagerordinance.platform.PlatformServices;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VillagerOrdinance {
    public static final String MOD_ID = "villager_ordinance";
    public static final String MOD_NAME = "Villager Ordinance";
    /**
     * The logger is named after MOD_ID, so every line written through it carries the mod id.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private VillagerOrdinance() {
    }

    public static void init() {
        PlatformBridge platformBridge = PlatformServices.platformBridge();
        LOGGER.info("Initializing {} on {} (config dir: {})", MOD_NAME, platformBridge.loaderName(), platformBridge.configDirectory());
    }
}
