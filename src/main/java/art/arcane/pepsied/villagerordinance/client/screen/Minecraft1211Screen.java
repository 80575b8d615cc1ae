/*
 * Base screen whose renderWidgets runs the inherited full render while skipping its background
 * pass, for subclasses that draw their background before their own text. The flag is set only
 * during that call and reset in finally, so background drawing returns even if rendering throws.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public abstract class Minecraft1211Screen extends class_437 {
    private boolean renderingWidgetsOnly;

    protected Minecraft1211Screen(class_2561 title) {
        super(title);
    }

    protected final void renderWidgets(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderingWidgetsOnly = true;
        try {
            super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        } finally {
            this.renderingWidgetsOnly = false;
        }
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // While the flag is set, background requests coming from the inherited render are dropped.
        if (!this.renderingWidgetsOnly) {
            super.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        }
    }
}
