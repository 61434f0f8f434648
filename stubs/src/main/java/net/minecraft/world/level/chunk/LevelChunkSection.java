// Stand-in for net.minecraft.world.level.chunk.LevelChunkSection (Minecraft 1.21.1): 16x16x16 block states.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonEmptyBlockCount;

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = states[index(x, y, z)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public FluidState getFluidState(int x, int y, int z) {
        return getBlockState(x, y, z).getFluidState();
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = getBlockState(x, y, z);
        states[index(x, y, z)] = state;
        // Only the non-air count is kept; vanilla also updates its counts of randomly ticking
        // blocks and fluids here.
        if (!old.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        return old;
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }
}
