// Stand-in for the aquatic_redstone mod's redstone sand: floor dust that carries one power level on the channels of its
// colour, and what Sticky Redstone reads from it (chromaticSignal, powerOnSupport, hasChannelOnSupport).
package com.drarezo.waterproofredstone.block;

import com.drarezo.waterproofredstone.signal.ChromaticSignals;
import com.drarezo.waterproofredstone.signal.SignalChannel;
import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ChromaticDustBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final IntegerProperty POWER = BlockStateProperties.POWER;
    private static final Map<Direction, BooleanProperty> SIDES =
            Map.of(Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);
    // Off while a sand works out its own power, so that sand does not feed itself through its neighbours.
    private static boolean shouldSignal = true;
    private final int mask;

    public ChromaticDustBlock(int mask, Properties properties) {
        super(properties);
        this.mask = mask;
        registerDefaultState(stateDefinition.any().setValue(NORTH, true).setValue(EAST, true)
                .setValue(SOUTH, true).setValue(WEST, true).setValue(POWER, 0));
    }

    @Override
    protected MapCodec<ChromaticDustBlock> codec() {
        return simpleCodec(properties -> new ChromaticDustBlock(mask, properties));
    }

    public boolean carries(SignalChannel channel) {
        return (mask & channel.bit()) != 0;
    }

    public int chromaticSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel) {
        BlockState state = level.getBlockState(pos);
        return carries(channel) && state.is(this) ? emitted(state, direction) : 0;
    }

    // Like vanilla wire: down into its support, and sideways where it points; never up.
    private static int emitted(BlockState state, Direction direction) {
        if (!shouldSignal || direction == Direction.DOWN) return 0;
        return direction == Direction.UP || state.getValue(SIDES.get(direction.getOpposite())) ? state.getValue(POWER) : 0;
    }

    public int chromaticDirectSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel) {
        return chromaticSignal(level, pos, direction, channel);
    }

    public static int powerOnSupport(Level level, BlockPos pos, Direction support, SignalChannel channel) {
        return hasChannelOnSupport(level, pos, support, channel) ? level.getBlockState(pos).getValue(POWER) : 0;
    }

    public static boolean hasChannelOnSupport(BlockGetter level, BlockPos pos, Direction support, SignalChannel channel) {
        return support == Direction.DOWN && level.getBlockState(pos).getBlock() instanceof ChromaticDustBlock dust
                && dust.carries(channel);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return shouldSignal;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return carries(SignalChannel.RED) ? emitted(state, direction) : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return getSignal(state, level, pos, direction);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return connections(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        if (direction == Direction.DOWN) return canSurvive(state, level, pos) ? state : Blocks.AIR.defaultBlockState();
        return connections(level, pos, state);
    }

    // Joins sand sharing a channel (also a step up or down) and whatever redstone connects to; a lone sand is a cross.
    private BlockState connections(BlockGetter level, BlockPos pos, BlockState state) {
        boolean any = false;
        boolean coveredAbove = level.getBlockState(pos.above()).isRedstoneConductor(level, pos.above());
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.relative(direction);
            BlockState sideState = level.getBlockState(side);
            boolean conductor = sideState.isRedstoneConductor(level, side);
            boolean step = conductor ? !coveredAbove && joins(level.getBlockState(side.above()))
                    : joins(level.getBlockState(side.below()));
            boolean joined = joins(sideState) || step || !(sideState.getBlock() instanceof ChromaticDustBlock)
                    && sideState.canRedstoneConnectTo(level, side, direction);
            state = state.setValue(SIDES.get(direction), joined);
            any |= joined;
        }
        return any ? state : state.setValue(NORTH, true).setValue(EAST, true).setValue(SOUTH, true).setValue(WEST, true);
    }

    private boolean joins(BlockState other) {
        return other.getBlock() instanceof ChromaticDustBlock dust && (dust.mask & mask) != 0;
    }

    private int sandPower(BlockState other) {
        return joins(other) ? other.getValue(POWER) : 0;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (oldState.is(this) || level.isClientSide) return;
        updatePower(level, pos, state);
        for (Direction direction : Direction.values()) level.updateNeighborsAt(pos.relative(direction), this);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (movedByPiston || state.is(newState.getBlock()) || level.isClientSide) return;
        for (Direction direction : Direction.values()) level.updateNeighborsAt(pos.relative(direction), this);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        if (level.isClientSide) return;
        if (state.canSurvive(level, pos)) {
            updatePower(level, pos, state);
        } else {
            dropResources(state, level, pos);
            level.removeBlock(pos, false);
        }
    }

    private void updatePower(Level level, BlockPos pos, BlockState state) {
        shouldSignal = false;
        int power = 0;
        try {
            for (Direction direction : Direction.values()) {
                power = Math.max(power, ChromaticSignals.signal(level, pos.relative(direction), direction, mask));
            }
        } finally {
            shouldSignal = true;
        }
        boolean coveredAbove = level.getBlockState(pos.above()).isRedstoneConductor(level, pos.above());
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.relative(direction);
            BlockState sideState = level.getBlockState(side);
            boolean conductor = sideState.isRedstoneConductor(level, side);
            int step = conductor ? coveredAbove ? 0 : sandPower(level.getBlockState(side.above()))
                    : sandPower(level.getBlockState(side.below()));
            power = Math.max(power, Math.max(sandPower(sideState), step) - 1);
        }
        if (power == state.getValue(POWER)) return;
        level.setBlock(pos, state.setValue(POWER, power), Block.UPDATE_CLIENTS);
        level.updateNeighborsAt(pos, this);
        for (Direction direction : Direction.values()) level.updateNeighborsAt(pos.relative(direction), this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, POWER);
    }
}
