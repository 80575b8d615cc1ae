// Stand-in for net.minecraft.class_4597 (VertexConsumerProvider): a marker handed through to renderers; nothing is buffered here.
package net.minecraft;

/**
 * No getBuffer, unlike Minecraft's provider.
 */
public interface class_4597 {
}
