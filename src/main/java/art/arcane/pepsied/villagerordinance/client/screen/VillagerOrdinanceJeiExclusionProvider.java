/*
 * Lets a screen report rectangles built from each widget's position and size. addWidgetArea drops
 * null widgets and those whose field_22764 is false, and copyOf returns an unmodifiable list,
 * giving List.of() when there are no areas.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_339;

@Environment(EnvType.CLIENT)
public interface VillagerOrdinanceJeiExclusionProvider {

    List<JeiExclusionArea> villagerOrdinanceJeiExclusionAreas();

    @Environment(EnvType.CLIENT)
    record JeiExclusionArea(int x, int y, int width, int height) {
        public static JeiExclusionArea fromWidget(class_339 widget) {
            return new JeiExclusionArea(
                    widget.method_46426(),
                    widget.method_46427(),
                    widget.method_25368(),
                    widget.method_25364()
            );
        }
    }

    /**
     * Callers can pass widgets that are not yet created or are hidden, and no area is added for
     * them.
     */
    static void addWidgetArea(List<JeiExclusionArea> areas, class_339 widget) {
        if (widget == null || !widget.field_22764) {
            return;
        }
        areas.add(JeiExclusionArea.fromWidget(widget));
    }

    static List<JeiExclusionArea> copyOf(List<JeiExclusionArea> areas) {
        if (areas.isEmpty()) {
            return List.of();
        }
        return List.copyOf(areas);
    }
}
