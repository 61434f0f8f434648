// Stand-in for net.minecraft.world.level.chunk.ChunkAccess (Minecraft 1.21.1): a column of sections.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final int minBuildHeight;
    protected final LevelChunkSection[] sections;

    protected ChunkAccess(ChunkPos chunkPos, int minBuildHeight, int height) {
        this.chunkPos = chunkPos;
        this.minBuildHeight = minBuildHeight;
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - (minBuildHeight >> 4);
    }

    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean moved);
}
