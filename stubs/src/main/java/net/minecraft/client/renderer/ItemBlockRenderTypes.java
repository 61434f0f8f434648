// Stand-in for net.minecraft.client.renderer.ItemBlockRenderTypes (Minecraft 1.21.1 / NeoForge): render layers by block.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> TYPE_BY_BLOCK = new ConcurrentHashMap<>();

    public static void setRenderLayer(Block block, RenderType type) {
        TYPE_BY_BLOCK.put(block, type);
    }

    // Vanilla maps the chunk layer to an entity sheet here; the stand-in returns the layer itself.
    public static RenderType getRenderType(BlockState state, boolean cull) {
        return TYPE_BY_BLOCK.getOrDefault(state.getBlock(), RenderType.solid());
    }
}
