// Stand-in for Fabric API's BuiltinItemRendererRegistry: keeps one dynamic renderer per item so the host can look it up and call it.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1935;

public interface BuiltinItemRendererRegistry {
    BuiltinItemRendererRegistry INSTANCE = new BuiltinItemRendererRegistry() {
        private final Map<class_1935, DynamicItemRenderer> renderers = new LinkedHashMap<>();

        @Override
        public void register(class_1935 item, DynamicItemRenderer renderer) {
            if (renderers.putIfAbsent(item, renderer) != null) {
                throw new IllegalArgumentException("Item already has a builtin renderer: " + item);
            }
        }

        @Override
        public DynamicItemRenderer get(class_1935 item) {
            return renderers.get(item);
        }
    };

    void register(class_1935 item, DynamicItemRenderer renderer);

    /** Host hook: the renderer registered for the item, or null. */
    DynamicItemRenderer get(class_1935 item);

    public interface DynamicItemRenderer {
        void render(net.minecraft.class_1799 stack, net.minecraft.class_811 mode, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, int overlay);
    }
}
