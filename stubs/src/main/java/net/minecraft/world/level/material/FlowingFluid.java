// Stand-in for net.minecraft.world.level.material.FlowingFluid (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Vanilla's flow, except that sideways flow goes every open way instead of seeking the nearest drop. */
public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.add(FALLING);
    }

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    protected abstract boolean canConvertToSource(Level level);

    protected abstract int getDropOff(LevelReader level);

    protected abstract void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state);

    public FluidState getFlowing(int level, boolean falling) {
        return getFlowing().defaultFluidState().setValue(LEVEL, level).setValue(FALLING, falling);
    }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState().setValue(FALLING, falling);
    }

    protected static int getLegacyLevel(FluidState state) {
        return state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0);
    }

    @Override
    protected void tick(Level level, BlockPos pos, FluidState state) {
        if (!state.isSource()) {
            FluidState newFluid = getNewLiquid(level, pos, level.getBlockState(pos));
            int delay = getSpreadDelay(level, pos, state, newFluid);
            if (newFluid.isEmpty()) {
                state = newFluid;
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            } else if (!newFluid.equals(state)) {
                state = newFluid;
                BlockState blockState = newFluid.createLegacyBlock();
                level.setBlock(pos, blockState, Block.UPDATE_CLIENTS);
                level.scheduleTick(pos, newFluid.getType(), delay);
                level.updateNeighborsAt(pos, blockState.getBlock());
            }
        }
        spread(level, pos, state);
    }

    protected void spread(Level level, BlockPos pos, FluidState state) {
        if (state.isEmpty()) return;
        BlockState blockState = level.getBlockState(pos);
        BlockPos below = pos.below();
        BlockState belowState = level.getBlockState(below);
        FluidState belowFluid = getNewLiquid(level, below, belowState);
        if (canSpreadTo(level, pos, blockState, Direction.DOWN, below, belowState, level.getFluidState(below), belowFluid.getType())) {
            spreadTo(level, below, belowState, Direction.DOWN, belowFluid);
            if (sourceNeighborCount(level, pos) >= 3) spreadToSides(level, pos, state, blockState);
        } else if (state.isSource() || !isWaterHole(level, belowFluid.getType(), pos, blockState, below, belowState)) {
            spreadToSides(level, pos, state, blockState);
        }
    }

    private void spreadToSides(Level level, BlockPos pos, FluidState state, BlockState blockState) {
        int amount = state.getAmount() - getDropOff(level);
        if (state.getValue(FALLING)) amount = 7;
        if (amount <= 0) return;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos sidePos = pos.relative(direction);
            BlockState sideState = level.getBlockState(sidePos);
            FluidState spreading = getNewLiquid(level, sidePos, sideState);
            if (!spreading.isEmpty() && canSpreadTo(level, pos, blockState, direction, sidePos, sideState,
                    level.getFluidState(sidePos), spreading.getType())) {
                spreadTo(level, sidePos, sideState, direction, spreading);
            }
        }
    }

    protected FluidState getNewLiquid(Level level, BlockPos pos, BlockState blockState) {
        int amount = 0;
        int sources = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbourState = level.getBlockState(neighbourPos);
            FluidState neighbourFluid = neighbourState.getFluidState();
            if (neighbourFluid.getType().isSame(this)
                    && canPassThroughWall(direction, level, pos, blockState, neighbourPos, neighbourState)) {
                if (neighbourFluid.isSource()) sources++;
                amount = Math.max(amount, neighbourFluid.getAmount());
            }
        }
        if (sources >= 2 && canConvertToSource(level)) {
            BlockState belowState = level.getBlockState(pos.below());
            FluidState belowFluid = belowState.getFluidState();
            if (belowState.isSolid() || belowFluid.getType().isSame(this) && belowFluid.isSource()) return getSource(false);
        }
        BlockPos abovePos = pos.above();
        BlockState aboveState = level.getBlockState(abovePos);
        FluidState aboveFluid = aboveState.getFluidState();
        if (!aboveFluid.isEmpty() && aboveFluid.getType().isSame(this)
                && canPassThroughWall(Direction.UP, level, pos, blockState, abovePos, aboveState)) {
            return getFlowing(8, true);
        }
        int remaining = amount - getDropOff(level);
        return remaining <= 0 ? Fluids.EMPTY.defaultFluidState() : getFlowing(remaining, false);
    }

    private boolean canPassThroughWall(Direction direction, BlockGetter level, BlockPos pos, BlockState state,
                                       BlockPos spreadPos, BlockState spreadState) {
        // Each side is tested alone for a full sturdy face; vanilla instead blocks flow when the
        // two collision shapes together cover the shared face, so shapes that close it only
        // jointly let fluid through here.
        return !state.isFaceSturdy(level, pos, direction) && !spreadState.isFaceSturdy(level, spreadPos, direction.getOpposite());
    }

    private boolean canHoldFluid(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        if (state.getBlock() instanceof LiquidBlockContainer container) return container.canPlaceLiquid(null, level, pos, state, fluid);
        // Vanilla decides by whether the block blocks motion, and always refuses doors, signs,
        // ladders, sugar cane, bubble columns, portals, end gateways and structure void; here only
        // legacy solidity counts.
        return !state.isSolid();
    }

    protected boolean canSpreadTo(BlockGetter level, BlockPos fromPos, BlockState fromState, Direction direction, BlockPos toPos,
                                  BlockState toState, FluidState toFluid, Fluid fluid) {
        return toFluid.canBeReplacedWith(level, toPos, fluid, direction)
                && canPassThroughWall(direction, level, fromPos, fromState, toPos, toState)
                && canHoldFluid(level, toPos, toState, fluid);
    }

    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState blockState, Direction direction, FluidState fluid) {
        if (blockState.getBlock() instanceof LiquidBlockContainer container) {
            container.placeLiquid(level, pos, blockState, fluid);
        } else {
            if (!blockState.isAir()) beforeDestroyingBlock(level, pos, blockState);
            level.setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL);
        }
    }

    private boolean isWaterHole(BlockGetter level, Fluid fluid, BlockPos pos, BlockState state, BlockPos belowPos, BlockState belowState) {
        if (!canPassThroughWall(Direction.DOWN, level, pos, state, belowPos, belowState)) return false;
        return belowState.getFluidState().getType().isSame(this) || canHoldFluid(level, belowPos, belowState, fluid);
    }

    private int sourceNeighborCount(LevelReader level, BlockPos pos) {
        int count = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            FluidState fluid = level.getFluidState(pos.relative(direction));
            if (fluid.getType().isSame(this) && fluid.isSource()) count++;
        }
        return count;
    }

    protected int getSpreadDelay(Level level, BlockPos pos, FluidState currentState, FluidState newState) {
        return getTickDelay(level);
    }

    @Override
    public int getAmount(FluidState state) {
        return state.isSource() ? 8 : state.getValue(LEVEL);
    }
}
