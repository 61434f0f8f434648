/*
 * A redstone repeater that can be mounted on a floor, a wall or a ceiling, with a sealed variant
 * that can sit in water. Placement derives the SUPPORT face from the clicked face and packs it
 * with the input side into FACING. canSurvive, getShape and updateShape all key off SUPPORT. Input
 * reads the red channel, or filter-routed input when a filter has an input mask, plus blue and
 * yellow. Output adds attached trace signal, and any channel arriving on a side locks the
 * repeater. Signal paths pass through enabled, so config switches silence blocks that are already
 * placed.
 */
package com.drarezo.stickyredstone.block;

import com.drarezo.stickyredstone.block.entity.MountedRepeaterBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.filter.ComponentFilter;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RepeaterBlock;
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

public final class SealedRepeaterBlock extends RepeaterBlock
        implements HydrophobicFluidContainer, MountedDiode, EntityBlock {
    /**
     * Face of the neighbouring block this repeater rests against; all six directions are allowed,
     * and DOWN is an ordinary floor mount.
     */
    public static final DirectionProperty SUPPORT = DirectionProperty.create(
            "support", direction -> true);

    /**
     * When true the block may be waterlogged and depends on the waterproof config switch; when
     * false it refuses water at placement and is kept dry.
     */
    private final boolean sealed;
    /**
     * When true only wall or ceiling placements are accepted, and a plain floor click yields no
     * block.
     */
    private final boolean verticalOnly;

    /**
     * Default variant: sealed and placeable on any face.
     */
    public SealedRepeaterBlock(BlockBehaviour.Properties properties) {
        this(true, false, properties);
    }

    public SealedRepeaterBlock(boolean sealed, boolean verticalOnly, BlockBehaviour.Properties properties) {
        super(properties);
        this.sealed = sealed;
        this.verticalOnly = verticalOnly;
        this.registerDefaultState(this.defaultBlockState()
                .setValue(SUPPORT, Direction.DOWN)
                .setValue(BlockStateProperties.WATERLOGGED, false)
                .setValue(HydrophobicWaterlogging.WATER_SOURCE, false));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Returning null cancels placement, so a sealed repeater cannot be placed at all while
        // waterproof redstone is switched off.
        if (sealed && !ChromaticConfig.waterproofRedstoneEnabled()) return null;
        Direction clicked = context.getClickedFace();
        // A horizontal clicked face means a wall mount: clicking the north face of a block gives
        // support SOUTH, pointing back toward that block. With the vertical switch off, the click
        // falls back to a floor mount.
        boolean wall = clicked.getAxis().isHorizontal()
                && ChromaticConfig.verticalRedstoneEnabled();
        // Clicking the underside of a block gives a ceiling mount with support UP; clicking a top
        // face keeps support DOWN.
        boolean ceiling = clicked == Direction.DOWN
                && ChromaticConfig.ceilingRedstoneEnabled();
        if (verticalOnly && !wall && !ceiling) return null;
        Direction support = wall || ceiling ? clicked.getOpposite() : Direction.DOWN;
        Direction input = MountedDiode.placementInput(context, support);
        FluidState existing = context.getLevel().getFluidState(context.getClickedPos());
        // Unsealed repeaters cannot be placed into water.
        if (!sealed && existing.is(FluidTags.WATER)) return null;
        BlockState state = this.defaultBlockState()
                .setValue(SUPPORT, support)
                .setValue(FACING, MountedDiode.encode(support, input));
        // Sealed blocks keep any existing fluid through the helper, while unsealed ones are forced
        // dry.
        state = sealed
                ? HydrophobicWaterlogging.withFluid(context.getLevel(), context.getClickedPos(), state, existing)
                : HydrophobicWaterlogging.dry(state);
        // Placement is refused unless the chosen support face is sturdy.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override public Direction supportDirection(BlockState state) { return state.getValue(SUPPORT); }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new MountedRepeaterBlockEntity(pos, state); }
    @Override public boolean hydrophobicWaterEnabled() { return sealed && ChromaticConfig.waterproofRedstoneEnabled(); }

    /**
     * Needs a sturdy face on the support block, facing back at this one, for any of the six mounts
     * and not only the floor.
     */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction support = supportDirection(state);
        BlockPos supportPos = pos.relative(support);
        return level.getBlockState(supportPos).isFaceSturdy(level, supportPos, support.getOpposite());
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Disabled mounts emit nothing, not even trace signal.
        if (!enabled(state)) return 0;
        // Diode output is a full 15 only when powered and queried along the encoded input
        // direction. Attached red-channel trace signal for the queried side is also read, and the
        // larger value wins.
        int diode = state.getValue(POWERED) && inputDirection(state) == direction ? 15 : 0;
        return Math.max(diode, ChromaticDustBlock.attachedTraceSignal(level, pos, direction, SignalChannel.RED));
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Strong power equals weak power on every side.
        return getSignal(state, level, pos, direction);
    }

    @Override
    protected int getInputSignal(Level level, BlockPos pos, BlockState state) {
        if (!enabled(state)) {
            return 0;
        }
        Direction input = inputDirection(state);
        ComponentFilter filter = FilterManager.get(level, pos);
        // A filter with a nonzero input mask takes over the red reading. With no filter or an
        // empty mask, the plain red channel from the input side is used.
        int mask = filter == null ? 0 : Byte.toUnsignedInt(filter.inputMask());
        int value = mask != 0
                ? FilterManager.directionalInput(level, pos, input, false)
                : ChromaticSignals.directionalValue(level, pos, input, SignalChannel.RED.bit(), false);
        // Blue and yellow are always read from the input side and combined with the red or
        // filtered value by max; for example, filtered 0 and blue 7 give 7.
        return Math.max(value, ChromaticSignals.directionalValue(level, pos, input,
                SignalChannel.BLUE.bit() | SignalChannel.YELLOW.bit(), false));
    }

    @Override
    protected boolean shouldTurnOn(Level level, BlockPos pos, BlockState state) {
        // Any positive input turns it on.
        return getInputSignal(level, pos, state) > 0;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Trace state at this position is refreshed on the server before the inherited diode
        // update runs.
        if (level instanceof ServerLevel serverLevel) ChromaticDustBlock.refreshChangedAt(serverLevel, pos);
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    @Override
    public boolean isLocked(LevelReader level, BlockPos pos, BlockState state) {
        if (!enabled(state)) {
            return false;
        }
        // Readers that are not a full Level never report a lock.
        if (!(level instanceof Level real)) {
            return false;
        }
        // Locked when any signal channel arrives from either side input; sides and channels are
        // checked until the first positive one.
        for (Direction side : sideDirections(state)) {
            BlockPos sourcePos = pos.relative(side);
            for (SignalChannel channel : SignalChannel.values()) {
                if (DiodeSignals.controlInputSignal(real, sourcePos, side, true, channel) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void updateNeighborsInFront(Level level, BlockPos pos, BlockState state) {
        // Replaces the inherited FACING-based neighbour update, because FACING holds an encoded
        // value; the output direction comes from the mount instead.
        if (level instanceof ServerLevel serverLevel) {
            ChromaticDustBlock.refreshAt(serverLevel, pos);
        }
        Direction output = outputDirection(state);
        BlockPos outputPos = pos.relative(output);
        // Notify the block in front, then its neighbours except the one pointing back here.
        level.neighborChanged(outputPos, this, pos);
        level.updateNeighborsAtExceptFromFacing(outputPos, this, output.getOpposite());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState nextState, boolean movedByPiston) {
        // Traces drop only when the block becomes a different block, so toggling powered, delay or
        // lock keeps them.
        if (!state.is(nextState.getBlock())) {
            ChromaticDustBlock.dropAttachedTraces(level, pos);
        }
        super.onRemove(state, level, pos, nextState, movedByPiston);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Half-block slab against the support face, widened by the shapes of any traces carried by
        // the block entity.
        VoxelShape shape = mountedShape(supportDirection(state));
        if (level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier) {
            shape = Shapes.or(shape, ChromaticDustBlock.traceShape(carrier.chromaticRedstone$traces().faceBits()));
        }
        return shape;
    }

    private static VoxelShape mountedShape(Direction support) {
        return switch (support) {
            // Each box is the 8-pixel half touching the support; for example, UP gives y 8 to 16
            // against the ceiling.
            case DOWN -> Block.box(0.0D, 0.0D, 0.0D, 16.0D, 8.0D, 16.0D);
            case UP -> Block.box(0.0D, 8.0D, 0.0D, 16.0D, 16.0D, 16.0D);
            case NORTH -> Block.box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 8.0D);
            case SOUTH -> Block.box(0.0D, 0.0D, 8.0D, 16.0D, 16.0D, 16.0D);
            case WEST -> Block.box(0.0D, 0.0D, 0.0D, 8.0D, 16.0D, 16.0D);
            case EAST -> Block.box(8.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
        };
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Any held fluid is ticked so the water keeps flowing after neighbour changes.
        FluidState fluid = HydrophobicWaterlogging.fluidState(level, pos, state);
        if (!fluid.isEmpty()) {
            level.scheduleTick(pos, fluid.getType(), fluid.getType().getTickDelay(level));
        }
        // Losing the support face breaks the block, leaving air or the held water as a plain fluid
        // block.
        if (direction == supportDirection(state) && !canSurvive(state, level, pos)) {
            return fluid.isEmpty() ? Blocks.AIR.defaultBlockState() : fluid.createLegacyBlock();
        }
        // Floor mounts use the inherited update, while other mounts recompute LOCKED on every
        // neighbour change.
        if (supportDirection(state) == Direction.DOWN) {
            return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        }
        return state.setValue(LOCKED, isLocked(level, pos, state));
    }

    @Override protected FluidState getFluidState(BlockState state) { return HydrophobicWaterlogging.fluidState(state); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Adds the mount face and both water flags to the inherited repeater properties. The
        // constructor's default state needs these to be registered.
        builder.add(SUPPORT, BlockStateProperties.WATERLOGGED, HydrophobicWaterlogging.WATER_SOURCE);
    }

    private boolean enabled(BlockState state) {
        // Sealed variants need the waterproof switch. Floor mounts need nothing more, ceilings
        // need the ceiling switch and walls need the vertical switch.
        return (!sealed || ChromaticConfig.waterproofRedstoneEnabled())
                && (supportDirection(state) == Direction.DOWN
                || supportDirection(state) == Direction.UP && ChromaticConfig.ceilingRedstoneEnabled()
                || supportDirection(state).getAxis().isHorizontal()
                        && ChromaticConfig.verticalRedstoneEnabled());
    }
}
