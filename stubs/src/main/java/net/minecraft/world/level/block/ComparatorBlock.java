// Stand-in for net.minecraft.world.level.block.ComparatorBlock (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ComparatorMode;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.ticks.TickPriority;

public class ComparatorBlock extends DiodeBlock implements EntityBlock {
    public static final MapCodec<ComparatorBlock> CODEC = simpleCodec(ComparatorBlock::new);
    public static final EnumProperty<ComparatorMode> MODE = BlockStateProperties.MODE_COMPARATOR;

    public ComparatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false)
                .setValue(MODE, ComparatorMode.COMPARE));
    }

    @Override
    public MapCodec<ComparatorBlock> codec() {
        return CODEC;
    }

    @Override
    protected int getDelay(BlockState state) {
        return 2;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        return direction == Direction.DOWN && !canSurviveOn(level, neighborPos, neighborState)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected int getOutputSignal(BlockGetter level, BlockPos pos, BlockState state) {
        return level.getBlockEntity(pos) instanceof ComparatorBlockEntity comparator ? comparator.getOutputSignal() : 0;
    }

    private int calculateOutputSignal(Level level, BlockPos pos, BlockState state) {
        int input = getInputSignal(level, pos, state);
        if (input == 0) return 0;
        int side = getAlternateSignal(level, pos, state);
        if (side > input) return 0;
        return state.getValue(MODE) == ComparatorMode.SUBTRACT ? input - side : input;
    }

    @Override
    protected boolean shouldTurnOn(Level level, BlockPos pos, BlockState state) {
        int input = getInputSignal(level, pos, state);
        if (input == 0) return false;
        int side = getAlternateSignal(level, pos, state);
        return input > side || input == side && state.getValue(MODE) == ComparatorMode.COMPARE;
    }

    // Item frames are not read.
    @Override
    protected int getInputSignal(Level level, BlockPos pos, BlockState state) {
        int signal = super.getInputSignal(level, pos, state);
        Direction facing = state.getValue(FACING);
        BlockPos inputPos = pos.relative(facing);
        BlockState input = level.getBlockState(inputPos);
        if (input.hasAnalogOutputSignal()) {
            signal = input.getAnalogOutputSignal(level, inputPos);
        } else if (signal < 15 && input.isRedstoneConductor(level, inputPos)) {
            BlockPos throughPos = inputPos.relative(facing);
            BlockState through = level.getBlockState(throughPos);
            if (through.hasAnalogOutputSignal()) signal = through.getAnalogOutputSignal(level, throughPos);
        }
        return signal;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!player.getAbilities().mayBuild) return InteractionResult.PASS;
        // Unlike the game, which plays a click sound here with a pitch set by the new mode, this
        // stub switches the mode silently.
        state = state.cycle(MODE);
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        refreshOutputState(level, pos, state);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void checkTickOnNeighbor(Level level, BlockPos pos, BlockState state) {
        if (!level.getBlockTicks().willTickThisTick(pos, this)) {
            int output = calculateOutputSignal(level, pos, state);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            int stored = blockEntity instanceof ComparatorBlockEntity comparator ? comparator.getOutputSignal() : 0;
            if (output != stored || state.getValue(POWERED) != shouldTurnOn(level, pos, state)) {
                TickPriority priority = shouldPrioritize(level, pos, state) ? TickPriority.HIGH : TickPriority.NORMAL;
                level.scheduleTick(pos, this, 2, priority);
            }
        }
    }

    private void refreshOutputState(Level level, BlockPos pos, BlockState state) {
        int output = calculateOutputSignal(level, pos, state);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        int previous = 0;
        if (blockEntity instanceof ComparatorBlockEntity comparator) {
            previous = comparator.getOutputSignal();
            comparator.setOutputSignal(output);
        }
        if (previous != output || state.getValue(MODE) == ComparatorMode.COMPARE) {
            boolean shouldTurnOn = shouldTurnOn(level, pos, state);
            boolean powered = state.getValue(POWERED);
            if (powered && !shouldTurnOn) {
                level.setBlock(pos, state.setValue(POWERED, false), Block.UPDATE_CLIENTS);
            } else if (!powered && shouldTurnOn) {
                level.setBlock(pos, state.setValue(POWERED, true), Block.UPDATE_CLIENTS);
            }
            updateNeighborsInFront(level, pos, state);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        refreshOutputState(level, pos, state);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ComparatorBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MODE, POWERED);
    }
}
