/*
 * Block entity renderer that draws dust traces stored on block entities implementing
 * MountedTraceCarrier. For each support face present, it takes the face's render state, tints it
 * with the mask's wire color at that face's visual power, and draws the matching block model. A
 * FaceAwareDustModel is unwrapped first, since it is drawn without model data.
 */
package com.drarezo.stickyredstone.client;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.block.entity.MountedTraceData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class MountedTraceRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    /**
     * The context is not used.
     */
    public MountedTraceRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // A level is needed to compute each face's render state.
        if (!(blockEntity instanceof MountedTraceCarrier carrier) || blockEntity.getLevel() == null) {
            return;
        }
        MountedTraceData traces = carrier.chromaticRedstone$traces();
        if (traces.isEmpty()) {
            return;
        }
        BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();
        // Faces are visited in Direction enum order, and each present face is drawn separately.
        for (Direction support : Direction.values()) {
            if (!traces.contains(support)) {
                continue;
            }
            ChromaticDustBlock dust = traces.block(support);
            BlockState state = dust.renderStateForSupport(blockEntity.getLevel(), blockEntity.getBlockPos(), support);
            RenderType renderType = ItemBlockRenderTypes.getRenderType(state, false);
            VertexConsumer consumer = buffers.getBuffer(renderType);
            // Example: color 0xFF4010 gives red 1.0, green 64/255 ≈ 0.25 and blue 16/255 ≈ 0.06;
            // bits above the low 24 are ignored.
            int color = traces.mask(support).wireColorForPower(traces.visualPower(support));
            float red = ((color >> 16) & 0xff) / 255F;
            float green = ((color >> 8) & 0xff) / 255F;
            float blue = (color & 0xff) / 255F;
            BakedModel model = dispatcher.getBlockModel(state);
            // Drawn with empty model data, the wrapper would only fall back to its inner model;
            // unwrapping instead looks the exact state up in the shared map.
            if (model instanceof FaceAwareDustModel faceAware) {
                model = faceAware.modelForFaceState(state);
            }
            // Quads with a tint index take the computed color; the rest keep full brightness.
            dispatcher.getModelRenderer().renderModel(
                    poseStack.last(),
                    consumer,
                    state,
                    model,
                    red,
                    green,
                    blue,
                    packedLight,
                    packedOverlay,
                    ModelData.EMPTY,
                    null
            );
        }
    }
}
