// Stand-in for net.minecraft.world.level.block.BasePressurePlateBlock (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only reports the state's stored signal; vanilla's entity sensing and release ticks are absent,
 * so nothing here changes it.
 */
public abstract class BasePressurePlateBlock extends Block {
    protected BasePressurePlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected abstract MapCodec<? extends BasePressurePlateBlock> codec();

    protected abstract int getSignalForState(BlockState state);

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return getSignalForState(state);
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return direction == Direction.UP ? getSignalForState(state) : 0;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }
}
