// Stand-in for the aquatic_redstone mod's sealed torch: a standing redstone torch on the channels of its colour.
package com.drarezo.waterproofredstone.block;

import com.drarezo.waterproofredstone.signal.ChromaticSignals;
import com.drarezo.waterproofredstone.signal.SignalChannel;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.state.BlockState;

public class SealedTorchBlock extends RedstoneTorchBlock {
    private final int mask;

    public SealedTorchBlock(int mask, Properties properties) {
        super(properties);
        this.mask = mask;
    }

    @Override
    public MapCodec<SealedTorchBlock> codec() {
        return simpleCodec(properties -> new SealedTorchBlock(mask, properties));
    }

    public int signal(BlockState state, Direction direction, SignalChannel channel, boolean direct) {
        boolean toward = direct ? direction == Direction.DOWN : direction != Direction.UP;
        return (mask & channel.bit()) != 0 && state.getValue(LIT) && toward ? 15 : 0;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return signal(state, direction, SignalChannel.RED, false);
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return signal(state, direction, SignalChannel.RED, true);
    }

    @Override
    protected boolean hasNeighborSignal(Level level, BlockPos pos, BlockState state) {
        return ChromaticSignals.signal(level, pos.below(), Direction.DOWN, mask) > 0;
    }
}
