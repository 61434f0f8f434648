// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper;
    /**
     * Made without BlockColors, which vanilla passes to this renderer's constructor.
     */
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockRenderDispatcher(BlockModelShaper blockModelShaper) {
        this.blockModelShaper = blockModelShaper;
    }

    public BlockModelShaper getBlockModelShaper() {
        return blockModelShaper;
    }

    public BakedModel getBlockModel(BlockState state) {
        return blockModelShaper.getBlockModel(state);
    }

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }
}
