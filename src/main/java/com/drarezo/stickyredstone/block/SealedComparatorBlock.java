/*
 * A comparator that can sit on a floor, wall or ceiling and can optionally keep water in its block
 * space. Placement turns the clicked face into a SUPPORT direction and packs that support,
 * together with the input side, into FACING through MountedDiode.encode. Signal reads check config
 * flags first, and they fall to 0 when the block's mode is switched off. The input is the highest
 * of several values: filtered or red-channel input, the blue and yellow channels, and the analog
 * output of the block behind, read through one conductor if needed. Neighbour and front updates
 * refresh chromatic dust at this position, and removal drops attached traces.
 */
package com.drarezo.stickyredstone.block;

import com.drarezo.stickyredstone.block.entity.MountedComparatorBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.signal.ChromaticSignals;
import com.drarezo.stickyredstone.signal.DiodeSignals;
import com.drarezo.stickyredstone.signal.SignalChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SealedComparatorBlock extends ComparatorBlock implements HydrophobicFluidContainer, MountedDiode {
    /**
     * Holds the face of the neighbour this block rests against, where DOWN means floor-mounted;
     * the predicate allows all six directions.
     */
    public static final DirectionProperty SUPPORT = DirectionProperty.create("support", direction -> true);
    /**
     * When true, placement and signals depend on the waterproof config and water may be kept; when
     * false, placement into water is refused.
     */
    private final boolean sealed;
    /**
     * When true, floor placement is refused, so the block can only go on walls or ceilings.
     */
    private final boolean verticalOnly;

    public SealedComparatorBlock(BlockBehaviour.Properties properties) {
        this(true, false, properties);
    }

    public SealedComparatorBlock(boolean sealed, boolean verticalOnly, BlockBehaviour.Properties properties) {
        super(properties);
        this.sealed = sealed;
        this.verticalOnly = verticalOnly;
        // A new default state rests on the floor and holds no water.
        registerDefaultState(defaultBlockState().setValue(SUPPORT, Direction.DOWN)
                .setValue(BlockStateProperties.WATERLOGGED, false)
                .setValue(HydrophobicWaterlogging.WATER_SOURCE, false));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Returning null cancels placement.
        if (sealed && !ChromaticConfig.waterproofRedstoneEnabled()) {
            return null;
        }
        var clicked = context.getClickedFace();
        // A horizontal clicked face means a wall mount, but only when vertical redstone is
        // enabled; a DOWN face, the underside of a block, means a ceiling mount when ceiling
        // redstone is enabled.
        var wall = clicked.getAxis().isHorizontal() && ChromaticConfig.verticalRedstoneEnabled();
        var ceiling = clicked == Direction.DOWN && ChromaticConfig.ceilingRedstoneEnabled();
        // A vertical-only block is refused on a top face, and also on a side or underside whose
        // config is off.
        if (verticalOnly && !wall && !ceiling) {
            return null;
        }
        // Clicking the east face of a block gives clicked EAST and support WEST, so the support
        // points back at the clicked block; every other case falls back to the floor.
        var support = wall || ceiling ? clicked.getOpposite() : Direction.DOWN;
        var input = MountedDiode.placementInput(context, support);
        var fluid = context.getLevel().getFluidState(context.getClickedPos());
        // Unsealed variants can't be placed into water.
        if (!sealed && fluid.is(FluidTags.WATER)) {
            return null;
        }
        // FACING holds the encoded support and input pair, not a plain horizontal facing.
        var state = defaultBlockState().setValue(SUPPORT, support)
                .setValue(FACING, MountedDiode.encode(support, input));
        // Sealed variants take on the fluid already at the position, while unsealed ones are
        // stored dry.
        state = sealed
                ? HydrophobicWaterlogging.withFluid(context.getLevel(), context.getClickedPos(), state, fluid)
                : HydrophobicWaterlogging.dry(state);
        // Placement still fails without a sturdy support face.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    public Direction supportDirection(BlockState state) {
        return state.getValue(SUPPORT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MountedComparatorBlockEntity(pos, state);
    }

    @Override
    public boolean hydrophobicWaterEnabled() {
        return sealed && ChromaticConfig.waterproofRedstoneEnabled();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // With support UP, the block above must have a sturdy DOWN face.
        var support = supportDirection(state);
        var supportPos = pos.relative(support);
        return level.getBlockState(supportPos).isFaceSturdy(level, supportPos, support.getOpposite());
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (!enabled(state)) {
            return 0;
        }
        // The diode value counts only when powered and when the query direction equals the input
        // direction; the red-channel trace signal on this face is then merged by max.
        var diode = state.getValue(POWERED) && inputDirection(state) == direction ? getOutputSignal(level, pos, state) : 0;
        return Math.max(diode, ChromaticDustBlock.attachedTraceSignal(level, pos, direction, SignalChannel.RED));
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The direct signal is the same as the weak one, so the output also strongly powers.
        return getSignal(state, level, pos, direction);
    }

    @Override
    protected int getInputSignal(Level level, BlockPos pos, BlockState state) {
        if (!enabled(state)) {
            return 0;
        }
        var input = inputDirection(state);
        var sourcePos = pos.relative(input);
        var source = level.getBlockState(sourcePos);
        var filter = FilterManager.get(level, pos);
        // A filter with a non-zero input mask takes the place of the plain red-channel read.
        var inputMask = filter == null ? 0 : Byte.toUnsignedInt(filter.inputMask());
        var signal = inputMask != 0
                ? FilterManager.directionalInput(level, pos, input, true)
                : ChromaticSignals.directionalValue(level, pos, input, SignalChannel.RED.bit(), false);
        // Blue and yellow channel input always counts as well, merged by max.
        signal = Math.max(signal, ChromaticSignals.directionalValue(
                level,
                pos,
                input,
                SignalChannel.BLUE.bit() | SignalChannel.YELLOW.bit(),
                false));
        // A block with analog output, such as a container, is read directly; otherwise, if the
        // signal is still below 15, the block one step further is read through a conductor, as
        // vanilla comparators do.
        if (source.hasAnalogOutputSignal()) {
            signal = Math.max(signal, source.getAnalogOutputSignal(level, sourcePos));
        } else if (signal < 15 && source.isRedstoneConductor(level, sourcePos)) {
            var through = sourcePos.relative(input);
            var throughState = level.getBlockState(through);
            if (throughState.hasAnalogOutputSignal()) {
                signal = Math.max(signal, throughState.getAnalogOutputSignal(level, through));
            }
        }
        return signal;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Dust refresh runs only on the server, while the vanilla update runs on both sides.
        if (level instanceof ServerLevel serverLevel) {
            ChromaticDustBlock.refreshChangedAt(serverLevel, pos);
        }
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    @Override
    protected int getAlternateSignal(SignalGetter level, BlockPos pos, BlockState state) {
        if (!enabled(state)) {
            return 0;
        }
        // Side inputs come from DiodeSignals only when a full Level is available, and otherwise
        // from vanilla.
        return level instanceof Level actualLevel
                ? DiodeSignals.strongestComparatorSideInput(actualLevel, pos, state)
                : super.getAlternateSignal(level, pos, state);
    }

    @Override
    protected void updateNeighborsInFront(Level level, BlockPos pos, BlockState state) {
        if (level instanceof ServerLevel serverLevel) {
            // The output neighbour follows outputDirection from the encoded FACING; it is notified
            // first, then its own neighbours except the face pointing back here.
            ChromaticDustBlock.refreshAt(serverLevel, pos);
        }
        var output = outputDirection(state);
        var outputPos = pos.relative(output);
        level.neighborChanged(outputPos, this, pos);
        level.updateNeighborsAtExceptFromFacing(outputPos, this, output.getOpposite());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState nextState, boolean movedByPiston) {
        // Attached traces are dropped only when the block is really replaced, not when only its
        // state changes.
        if (!state.is(nextState.getBlock())) {
            ChromaticDustBlock.dropAttachedTraces(level, pos);
        }
        super.onRemove(state, level, pos, nextState, movedByPiston);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A half-block slab lies against the support face; for example, NORTH covers z from 0 to
        // 8.
        var shape = switch (supportDirection(state)) {
            case NORTH -> Block.box(0.0, 0.0, 0.0, 16.0, 16.0, 8.0);
            case SOUTH -> Block.box(0.0, 0.0, 8.0, 16.0, 16.0, 16.0);
            case EAST -> Block.box(8.0, 0.0, 0.0, 16.0, 16.0, 16.0);
            case WEST -> Block.box(0.0, 0.0, 0.0, 8.0, 16.0, 16.0);
            case UP -> Block.box(0.0, 8.0, 0.0, 16.0, 16.0, 16.0);
            case DOWN -> Block.box(0.0, 0.0, 0.0, 16.0, 8.0, 16.0);
        };
        // Shapes of traces carried by the block entity are joined onto the slab.
        if (level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier) {
            shape = Shapes.or(shape, ChromaticDustBlock.traceShape(carrier.chromaticRedstone$traces().faceBits()));
        }
        return shape;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        var fluid = HydrophobicWaterlogging.fluidState(level, pos, state);
        // A tick is scheduled so the held water keeps spreading.
        if (!fluid.isEmpty()) {
            level.scheduleTick(pos, fluid.getType(), fluid.getType().getTickDelay(level));
        }
        if (direction == supportDirection(state) && !canSurvive(state, level, pos)) {
            // Losing the support leaves the held fluid, or air if there is none.
            return fluid.isEmpty() ? Blocks.AIR.defaultBlockState() : fluid.createLegacyBlock();
        }
        // Only floor mounts go through vanilla updateShape; wall and ceiling mounts keep their
        // state unless their support breaks.
        return supportDirection(state) == Direction.DOWN
                ? super.updateShape(state, direction, neighborState, level, pos, neighborPos)
                : state;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return HydrophobicWaterlogging.fluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(SUPPORT, BlockStateProperties.WATERLOGGED, HydrophobicWaterlogging.WATER_SOURCE);
    }

    /**
     * True only when the sealed requirement is met and the config allows the current mount; a
     * floor mount needs no mount flag.
     */
    private boolean enabled(BlockState state) {
        return (!sealed || ChromaticConfig.waterproofRedstoneEnabled())
                && (supportDirection(state) == Direction.DOWN
                || supportDirection(state) == Direction.UP && ChromaticConfig.ceilingRedstoneEnabled()
                || supportDirection(state).getAxis().isHorizontal() && ChromaticConfig.verticalRedstoneEnabled());
    }
}
