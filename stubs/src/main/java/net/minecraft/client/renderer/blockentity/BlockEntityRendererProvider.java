// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (Minecraft 1.21.1).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        /**
         * Drops the dispatcher; vanilla's Context keeps it and offers getBlockRenderDispatcher.
         */
        public Context(BlockRenderDispatcher blockRenderDispatcher) {
        }
    }
}
