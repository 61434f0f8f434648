// Stand-in for net.minecraft.client.renderer.MultiBufferSource (Minecraft 1.21.1).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);
}
