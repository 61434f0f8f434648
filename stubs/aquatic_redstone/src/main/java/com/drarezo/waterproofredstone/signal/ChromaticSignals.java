// Stand-in for the aquatic_redstone mod's ChromaticSignals: the signal its blocks (and vanilla ones, on red) give per channel.
package com.drarezo.waterproofredstone.signal;

import com.drarezo.waterproofredstone.block.ChromaticDustBlock;
import com.drarezo.waterproofredstone.block.SealedTorchBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ChromaticSignals {
    private ChromaticSignals() {
    }

    public static int weakSignal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        return signal(level, pos, from, channel, false);
    }

    public static int directSignal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        return signal(level, pos, from, channel, true);
    }

    private static int signal(Level level, BlockPos pos, Direction from, SignalChannel channel, boolean direct) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChromaticDustBlock dust) return dust.chromaticSignal(level, pos, from, channel);
        if (state.getBlock() instanceof SealedTorchBlock torch) return torch.signal(state, from, channel, direct);
        if (channel != SignalChannel.RED) return 0;
        return direct ? state.getDirectSignal(level, pos, from) : state.getSignal(level, pos, from);
    }

    /** What the block at pos gives toward from on any channel of the mask, through it when it conducts, as level.getSignal. */
    public static int signal(Level level, BlockPos pos, Direction from, int mask) {
        int best = 0;
        boolean conductor = level.getBlockState(pos).isRedstoneConductor(level, pos);
        for (SignalChannel channel : SignalChannel.values()) {
            if ((mask & channel.bit()) == 0) continue;
            best = Math.max(best, weakSignal(level, pos, from, channel));
            if (!conductor) continue;
            for (Direction direction : Direction.values()) {
                best = Math.max(best, directSignal(level, pos.relative(direction), direction, channel));
            }
        }
        return best;
    }
}
