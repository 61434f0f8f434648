// Stand-in for net.minecraft.world.level.SignalGetter (Minecraft 1.21.1): vanilla redstone signal reading.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;

public interface SignalGetter extends BlockGetter {
    Direction[] DIRECTIONS = Direction.values();

    default int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    default int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction direction : DIRECTIONS) {
            best = Math.max(best, getDirectSignal(pos.relative(direction), direction));
            if (best >= 15) return best;
        }
        return best;
    }

    default int getControlInputSignal(BlockPos pos, Direction direction, boolean diodesOnly) {
        BlockState state = getBlockState(pos);
        if (diodesOnly) return DiodeBlock.isDiode(state) ? getDirectSignal(pos, direction) : 0;
        if (state.is(Blocks.REDSTONE_BLOCK)) return 15;
        if (state.is(Blocks.REDSTONE_WIRE)) return state.getValue(RedStoneWireBlock.POWER);
        return state.isSignalSource() ? getDirectSignal(pos, direction) : 0;
    }

    default boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    default int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        // Tests isRedstoneConductor directly; NeoForge's getSignal asks the block's
        // shouldCheckWeakPower, which defaults to that.
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    default boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : DIRECTIONS) {
            if (getSignal(pos.relative(direction), direction) > 0) return true;
        }
        return false;
    }

    default int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : DIRECTIONS) {
            best = Math.max(best, getSignal(pos.relative(direction), direction));
            if (best >= 15) return best;
        }
        return best;
    }
}
