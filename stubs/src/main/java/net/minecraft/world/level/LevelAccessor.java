// Stand-in for net.minecraft.world.level.LevelAccessor (Minecraft 1.21.1, with LevelWriter folded in): plain.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;

public interface LevelAccessor extends LevelReader {
    long getGameTime();

    long nextSubTickCount();

    LevelTickAccess<Block> getBlockTicks();

    LevelTickAccess<Fluid> getFluidTicks();

    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    boolean removeBlock(BlockPos pos, boolean movedByPiston);

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null, 512);
    }

    boolean destroyBlock(BlockPos pos, boolean dropBlock, net.minecraft.world.entity.Entity entity, int recursionLeft);

    void blockUpdated(BlockPos pos, Block block);

    default void neighborShapeChanged(Direction direction, BlockState neighborState, BlockPos pos, BlockPos neighborPos,
                                      int flags, int recursionLeft) {
        BlockState current = getBlockState(pos);
        BlockState updated = current.updateShape(direction, neighborState, this, pos, neighborPos);
        Block.updateOrDestroy(current, updated, this, pos, flags, recursionLeft - 1);
    }

    private <T> ScheduledTick<T> createTick(BlockPos pos, T type, int delay, TickPriority priority) {
        return new ScheduledTick<>(type, pos.immutable(), getGameTime() + delay, priority, nextSubTickCount());
    }

    default void scheduleTick(BlockPos pos, Block block, int delay, TickPriority priority) {
        getBlockTicks().schedule(createTick(pos, block, delay, priority));
    }

    default void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduleTick(pos, block, delay, TickPriority.NORMAL);
    }

    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        getFluidTicks().schedule(createTick(pos, fluid, delay, TickPriority.NORMAL));
    }
}
