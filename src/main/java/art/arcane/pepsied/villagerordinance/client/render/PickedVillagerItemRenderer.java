/*
 * Draws a villager model in place of an item stack that carries saved villager data, so a
 * picked-up villager looks like a small villager in the GUI, on the ground, in item frames and in
 * hand. render builds a fresh villager entity from the stack's stored tag, resets its position and
 * rotations, and renders it through the entity render dispatcher under a pose prepared by
 * applyContextTransform. applyContextTransform chooses per-context numbers, and applyTransform
 * applies them in a fixed order of translate, rotate, scale and offset. The dispatcher's camera
 * orientation and shadow flag are changed only for the duration of the draw and then restored.
 */
package art.arcane.pepsied.villagerordinance.client.render;

import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.item.VillagerPickupItemData;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_898;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public final class PickedVillagerItemRenderer {
    /**
     * Scales per display context; the model is shrunk to fit roughly inside one item's space.
     */
    private static final float GUI_SCALE = 0.40F;
    private static final float GROUND_SCALE = 0.30F;
    private static final float FIXED_SCALE = 0.42F;
    private static final float FIRST_PERSON_SCALE = 0.28F;
    private static final float THIRD_PERSON_SCALE = 0.26F;
    private static final float DEFAULT_SCALE = 0.36F;
    /**
     * Y offsets applied after scaling, so they are in model units, not blocks.
     */
    private static final double GUI_OFFSET_Y = 1.00D;
    private static final double HAND_OFFSET_Y = 1.25D;
    private static final float GUI_ROTATION_Y = 0.0F;
    /**
     * Hand contexts turn the model 180 degrees, plus the configured offset.
     */
    private static final float HAND_ROTATION_Y = 180.0F;

    private PickedVillagerItemRenderer() {
    }

    /**
     * Draws nothing when no level is loaded, the stack has no villager data, or the entity cannot
     * be created.
     */
    public static void render(
            class_1799 stack,
            class_811 displayContext,
            class_4587 poseStack,
            class_4597 bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        class_310 minecraft = class_310.method_1551();
        class_638 level = minecraft.field_1687;
        if (level == null) {
            return;
        }

        Optional<VillagerPickupItemData> data = VillagerPickupItemData.read(stack);
        if (data.isEmpty()) {
            return;
        }

        // A new entity is built on every call, so nothing persists between frames.
        class_1646 villager = class_1299.field_6077.method_5883(level);
        if (villager == null) {
            return;
        }

        // Loads a copy of the stored tag so the stack's own data is not changed by the load.
        villager.method_5651(data.get().villagerTag().method_10553());
        // Position, UUID and every rotation are reset after loading so the saved world state does
        // not offset or turn the rendered model.
        villager.method_5826(new UUID(0, 0));
        villager.method_5814(0.0D, 0.0D, 0.0D);
        villager.method_36456(0.0F);
        villager.method_36457(0.0F);
        villager.field_6241 = 0.0F;
        villager.field_6283 = 0.0F;

        class_898 dispatcher = minecraft.method_1561();
        // Copied before being replaced, so the original can be restored after drawing.
        Quaternionf originalCameraOrientation = new Quaternionf(dispatcher.method_24197());
        poseStack.method_22903();
        applyContextTransform(displayContext, poseStack);

        // A fixed camera facing the model is installed for the draw instead of the real one.
        dispatcher.method_24196(new Quaternionf().rotateY((float) Math.PI));
        // Shadows are turned off for this draw only and turned back on right after.
        dispatcher.method_3948(false);
        // Rendered at the pose origin with yaw 0 and partial tick 1, so all placement comes from
        // the pose stack.
        dispatcher.method_3954(
                villager,
                0.0D,
                0.0D,
                0.0D,
                0.0F,
                1.0F,
                poseStack,
                bufferSource,
                packedLight
        );
        dispatcher.method_3948(true);
        dispatcher.method_24196(originalCameraOrientation);
        // Pops the push above; the pose stack must be balanced for the caller.
        poseStack.method_22909();
    }

    /**
     * Every case first moves to the item's center at x and z 0.5; the two hand pairs mirror each
     * other's base Y turn around 180, e.g. 205 and 155, or 200 and 160.
     */
    private static void applyContextTransform(class_811 displayContext, class_4587 poseStack) {
        float handheldRotationY = HAND_ROTATION_Y + handheldRotationYOffsetDegrees();

        // Worked example for the GUI_SCALE case: a lift of 0.20, then -1.32 and +1.00 model units
        // at scale 0.40 give about 0.20 - 0.528 + 0.40 = 0.072 blocks of net height, ignoring the
        // small X tilt.
        switch (displayContext) {
            case field_4317 -> applyTransform(
                    poseStack,
                    0.5D,
                    0.20D,
                    0.5D,
                    -6.0F,
                    0.0F,
                    0.0F,
                    GUI_SCALE,
                    -1.32D,
                    0.0D,
                    GUI_OFFSET_Y,
                    0.0D,
                    0.0F,
                    GUI_ROTATION_Y,
                    0.0F
            );
            case field_4318 -> applyTransform(
                    poseStack,
                    0.5D,
                    0.08D,
                    0.5D,
                    0.0F,
                    0.0F,
                    0.0F,
                    GROUND_SCALE,
                    -1.28D,
                    0.0D,
                    GUI_OFFSET_Y,
                    0.0D,
                    0.0F,
                    0.0F,
                    0.0F
            );
            case field_4319 -> applyTransform(
                    poseStack,
                    0.5D,
                    0.12D,
                    0.5D,
                    0.0F,
                    0.0F,
                    0.0F,
                    FIXED_SCALE,
                    -1.30D,
                    0.0D,
                    GUI_OFFSET_Y,
                    0.0D,
                    0.0F,
                    0.0F,
                    0.0F
            );
            case field_4321 -> applyTransform(
                    poseStack,
                    0.5D,
                    0.24D,
                    0.5D,
                    -8.0F,
                    205.0F,
                    0.0F,
                    FIRST_PERSON_SCALE,
                    -1.22D,
                    0.0D,
                    HAND_OFFSET_Y,
                    0.0D,
                    0.0F,
                    handheldRotationY,
                    0.0F
            );
            case field_4322 -> applyTransform(
                    poseStack,
                    0.5D,
                    0.24D,
                    0.5D,
                    -8.0F,
                    155.0F,
                    0.0F,
                    FIRST_PERSON_SCALE,
                    -1.22D,
                    0.0D,
                    HAND_OFFSET_Y,
                    0.0D,
                    0.0F,
                    handheldRotationY,
                    0.0F
            );
            case field_4323 -> applyTransform(
                    poseStack,
                    0.5D,
                    0.18D,
                    0.5D,
                    -4.0F,
                    200.0F,
                    0.0F,
                    THIRD_PERSON_SCALE,
                    -1.18D,
                    0.0D,
                    HAND_OFFSET_Y,
                    0.0D,
                    0.0F,
                    handheldRotationY,
                    0.0F
            );
            case field_4320 -> applyTransform(
                    poseStack,
                    0.5D,
                    0.18D,
                    0.5D,
                    -4.0F,
                    160.0F,
                    0.0F,
                    THIRD_PERSON_SCALE,
                    -1.18D,
                    0.0D,
                    HAND_OFFSET_Y,
                    0.0D,
                    0.0F,
                    handheldRotationY,
                    0.0F
            );
            // Any other display context uses a neutral middle scale and no rotation.
            default -> applyTransform(
                    poseStack,
                    0.5D,
                    0.14D,
                    0.5D,
                    0.0F,
                    0.0F,
                    0.0F,
                    DEFAULT_SCALE,
                    -1.24D,
                    0.0D,
                    GUI_OFFSET_Y,
                    0.0D,
                    0.0F,
                    0.0F,
                    0.0F
            );
        }
    }

    /**
     * Read on each render, so a config change applies without a restart.
     */
    private static float handheldRotationYOffsetDegrees() {
        return VillagerOrdinanceConfigState.client().pickedVillagerRender().handheldRotationYOffsetDegrees();
    }

    /**
     * The order matters: base translation and rotation act in item space, the scale shrinks
     * everything after it, and the post-scale offset and second rotation and offset are therefore
     * in scaled model units.
     */
    private static void applyTransform(
            class_4587 poseStack,
            double baseTranslateX,
            double baseTranslateY,
            double baseTranslateZ,
            float baseRotationX,
            float baseRotationY,
            float baseRotationZ,
            float baseScale,
            double basePostScaleOffsetY,
            double offsetX,
            double offsetY,
            double offsetZ,
            float rotationX,
            float rotationY,
            float rotationZ
    ) {
        poseStack.method_22904(baseTranslateX, baseTranslateY, baseTranslateZ);
        applyRotation(poseStack, baseRotationX, baseRotationY, baseRotationZ);
        poseStack.method_22905(baseScale, baseScale, baseScale);
        poseStack.method_22904(0.0D, basePostScaleOffsetY, 0.0D);
        applyRotation(poseStack, rotationX, rotationY, rotationZ);
        poseStack.method_22904(offsetX, offsetY, offsetZ);
    }

    /**
     * Applies the X, Y and Z angles in that order and skips any that are exactly zero.
     */
    private static void applyRotation(
            class_4587 poseStack,
            float rotationX,
            float rotationY,
            float rotationZ
    ) {
        if (rotationX != 0.0F) {
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(rotationX));
        }
        if (rotationY != 0.0F) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(rotationY));
        }
        if (rotationZ != 0.0F) {
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(rotationZ));
        }
    }
}
