// Stand-in for net.minecraft.class_898 (EntityRenderDispatcher): keeps camera rotation and shadow flag, and records every entity it is asked to draw.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_898 {
    /** One draw request, with copies of the pose and camera rotation at that moment. */
    public record Drawn(class_1297 entity, double x, double y, double z, float yaw, float tickDelta,
                        Matrix4f pose, Quaternionf camera, boolean shadows, int light) {
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final Quaternionf rotation = new Quaternionf();
    private boolean renderShadows = true;

    public void method_24196(Quaternionf rotation) {
        this.rotation.set(rotation);
    }

    public Quaternionf method_24197() {
        return this.rotation;
    }

    public void method_3948(boolean renderShadows) {
        this.renderShadows = renderShadows;
    }

    public boolean rendersShadows() {
        return this.renderShadows;
    }

    /**
     * Only records the request; nothing is drawn, unlike Minecraft's dispatcher.
     */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                   class_4587 matrices, class_4597 vertexConsumers, int light) {
        this.drawn.add(new Drawn(entity, x, y, z, yaw, tickDelta, new Matrix4f(matrices.matrix()),
                new Quaternionf(this.rotation), this.renderShadows, light));
    }
}
