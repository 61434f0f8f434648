// Stand-in for net.minecraft.world.level.LevelReader (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockAndTintGetter, SignalGetter {
    boolean isClientSide();

    boolean hasChunk(int chunkX, int chunkZ);

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
