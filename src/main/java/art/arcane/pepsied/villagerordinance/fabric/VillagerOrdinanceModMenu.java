/*
 * Gives Mod Menu a factory that builds VillagerOrdinanceConfigScreen. Mod Menu passes the parent
 * screen, which the constructor reference forwards on.
 */
package art.arcane.pepsied.villagerordinance.fabric;

import art.arcane.pepsied.villagerordinance.client.screen.VillagerOrdinanceConfigScreen;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class VillagerOrdinanceModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return VillagerOrdinanceConfigScreen::new;
    }
}
