// Stand-in for the chromatic_redstone mod's ChromaticSignals: the signal a block gives on one channel.
package com.drarezo.chromaticfocused.signal;

import com.drarezo.chromaticfocused.block.ChromaticDustBlock;
import com.drarezo.chromaticfocused.block.ChromaticTorchBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ChromaticSignals {
    private ChromaticSignals() {
    }

    /** The weak signal the block at pos gives toward the reader at pos - from; other blocks give red only. */
    public static int weakSignal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChromaticDustBlock dust) return dust.chromaticSignal(level, pos, from, channel);
        if (state.getBlock() instanceof ChromaticTorchBlock torch) return torch.chromaticSignal(level, pos, from, channel);
        return channel == SignalChannel.RED ? state.getSignal(level, pos, from) : 0;
    }

    public static int directSignal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChromaticDustBlock dust) return dust.chromaticDirectSignal(level, pos, from, channel);
        if (state.getBlock() instanceof ChromaticTorchBlock torch) {
            return torch.chromaticDirectSignal(level, pos, from, channel);
        }
        return channel == SignalChannel.RED ? state.getDirectSignal(level, pos, from) : 0;
    }

    /** Like Level.getSignal on one channel: a conductor also passes the strong signals it receives. */
    public static int signal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        int best = weakSignal(level, pos, from, channel);
        if (!level.getBlockState(pos).isRedstoneConductor(level, pos)) return best;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, directSignal(level, pos.relative(direction), direction, channel));
        }
        return best;
    }

    public static int bestNeighborSignal(Level level, BlockPos pos, SignalChannel channel) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, signal(level, pos.relative(direction), direction, channel));
        }
        return best;
    }
}
