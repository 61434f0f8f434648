// Stand-in for net.minecraft.client.renderer.block.ModelBlockRenderer (Minecraft 1.21.1 / NeoForge): renderModel only.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                            float red, float green, float blue, int packedLight, int packedOverlay,
                            ModelData modelData, RenderType renderType) {
        RandomSource random = RandomSource.create();
        for (Direction direction : Direction.values()) {
            random.setSeed(42L);
            renderQuadList(pose, consumer, red, green, blue,
                    model.getQuads(state, direction, random, modelData, renderType), packedLight, packedOverlay);
        }
        random.setSeed(42L);
        renderQuadList(pose, consumer, red, green, blue,
                model.getQuads(state, null, random, modelData, renderType), packedLight, packedOverlay);
    }

    private static void renderQuadList(PoseStack.Pose pose, VertexConsumer consumer, float red, float green,
                                       float blue, java.util.List<BakedQuad> quads, int packedLight,
                                       int packedOverlay) {
        for (BakedQuad quad : quads) {
            boolean tinted = quad.isTinted();
            consumer.putBulkData(pose, quad,
                    tinted ? Math.clamp(red, 0F, 1F) : 1F,
                    tinted ? Math.clamp(green, 0F, 1F) : 1F,
                    tinted ? Math.clamp(blue, 0F, 1F) : 1F,
                    1F, packedLight, packedOverlay);
        }
    }
}
