// Stand-in for the chromatic_redstone mod's ChromaticTorchBlock: a redstone torch that signals on its own channels.
package com.drarezo.chromaticfocused.block;

import com.drarezo.chromaticfocused.signal.ChannelMask;
import com.drarezo.chromaticfocused.signal.ChromaticSignals;
import com.drarezo.chromaticfocused.signal.SignalChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.state.BlockState;

public class ChromaticTorchBlock extends RedstoneTorchBlock {
    private final ChannelMask mask;

    public ChromaticTorchBlock(ChannelMask mask, Properties properties) {
        super(properties);
        this.mask = mask;
    }

    public ChannelMask mask() {
        return mask;
    }

    /** Lit, it powers its sides and the block above on each of its channels, that block strongly. */
    public int chromaticSignal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        BlockState state = level.getBlockState(pos);
        return state.is(this) && state.getValue(LIT) && from != Direction.UP && mask.contains(channel) ? 15 : 0;
    }

    public int chromaticDirectSignal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        return from == Direction.DOWN ? chromaticSignal(level, pos, from, channel) : 0;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return mask.contains(SignalChannel.RED) ? super.getSignal(state, level, pos, direction) : 0;
    }

    /** It goes out while the block it stands on is powered on one of its channels. */
    @Override
    protected boolean hasNeighborSignal(Level level, BlockPos pos, BlockState state) {
        for (SignalChannel channel : SignalChannel.values()) {
            if (mask.contains(channel) && ChromaticSignals.signal(level, pos.below(), Direction.DOWN, channel) > 0) {
                return true;
            }
        }
        return false;
    }
}
