// Stand-in for the chromatic_redstone mod's ChromaticDustBlock: floor dust carrying the power of its own channels.
package com.drarezo.chromaticfocused.block;

import com.drarezo.chromaticfocused.ChromaticFocused;
import com.drarezo.chromaticfocused.signal.ChannelMask;
import com.drarezo.chromaticfocused.signal.ChromaticSignals;
import com.drarezo.chromaticfocused.signal.SignalChannel;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ChromaticDustBlock extends Block implements EntityBlock {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    private static final Map<Direction, BooleanProperty> SIDES = Map.of(
            Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);
    // While a dust reads what it receives, dust gives no signal (as vanilla wire does).
    private static boolean receiving;
    private final ChannelMask mask;

    public ChromaticDustBlock(ChannelMask mask, Properties properties) {
        super(properties);
        this.mask = mask;
    }

    public ChannelMask mask() {
        return mask;
    }

    /** The power of the dust at pos on a channel it carries; it lies on the floor only. */
    public static int powerOnSupport(Level level, BlockPos pos, Direction support, SignalChannel channel) {
        return power(level, pos, support, channel);
    }

    public static boolean hasChannelOnSupport(BlockGetter level, BlockPos pos, Direction support, SignalChannel channel) {
        return support == Direction.DOWN && level.getBlockState(pos).getBlock() instanceof ChromaticDustBlock dust
                && dust.mask.contains(channel);
    }

    private static int power(BlockGetter level, BlockPos pos, Direction support, SignalChannel channel) {
        return hasChannelOnSupport(level, pos, support, channel) && level.getBlockEntity(pos) instanceof Power power
                ? power.levels[channel.ordinal()] : 0;
    }

    /** Like vanilla wire: it powers the block below and the sides it runs toward, never the block above. */
    public int chromaticSignal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        return signal(level, pos, from, channel);
    }

    public int chromaticDirectSignal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        return signal(level, pos, from, channel);
    }

    private int signal(BlockGetter level, BlockPos pos, Direction from, SignalChannel channel) {
        BlockState state = level.getBlockState(pos);
        if (receiving || from == Direction.DOWN || !state.is(this)) return 0;
        boolean toward = from == Direction.UP || state.getValue(SIDES.get(from.getOpposite()));
        return toward ? power(level, pos, Direction.DOWN, channel) : 0;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return signal(level, pos, direction, SignalChannel.RED);
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return signal(level, pos, direction, SignalChannel.RED);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return !receiving && mask.contains(SignalChannel.RED);
    }

    private void updatePower(Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof Power power)) return;
        boolean changed = false;
        for (SignalChannel channel : SignalChannel.values()) {
            int next = mask.contains(channel) ? received(level, pos, channel) : 0;
            changed |= power.levels[channel.ordinal()] != next;
            power.levels[channel.ordinal()] = next;
        }
        if (!changed) return;
        power.setChanged();
        level.updateNeighborsAt(pos, this);
        for (Direction direction : Direction.values()) level.updateNeighborsAt(pos.relative(direction), this);
    }

    // The strongest signal from around, or the strongest neighbouring dust (also one step up or down) less one.
    private int received(Level level, BlockPos pos, SignalChannel channel) {
        receiving = true;
        int best;
        try {
            best = ChromaticSignals.bestNeighborSignal(level, pos, channel);
        } finally {
            receiving = false;
        }
        boolean roofed = level.getBlockState(pos.above()).isRedstoneConductor(level, pos.above());
        int wire = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.relative(direction);
            boolean solid = level.getBlockState(side).isRedstoneConductor(level, side);
            wire = Math.max(wire, power(level, side, Direction.DOWN, channel));
            if (solid && !roofed) wire = Math.max(wire, power(level, side.above(), Direction.DOWN, channel));
            if (!solid) wire = Math.max(wire, power(level, side.below(), Direction.DOWN, channel));
        }
        return Math.max(best, wire - 1);
    }

    private BlockState connected(BlockGetter level, BlockPos pos, BlockState state) {
        boolean roofed = level.getBlockState(pos.above()).isRedstoneConductor(level, pos.above());
        boolean north = connects(level, pos, Direction.NORTH, roofed);
        boolean south = connects(level, pos, Direction.SOUTH, roofed);
        boolean east = connects(level, pos, Direction.EAST, roofed);
        boolean west = connects(level, pos, Direction.WEST, roofed);
        // As vanilla wire: alone it is a cross, with one link it runs on through.
        return state.setValue(NORTH, north || !east && !west).setValue(SOUTH, south || !east && !west)
                .setValue(EAST, east || !north && !south).setValue(WEST, west || !north && !south);
    }

    private boolean connects(BlockGetter level, BlockPos pos, Direction direction, boolean roofed) {
        BlockPos side = pos.relative(direction);
        BlockState state = level.getBlockState(side);
        boolean solid = state.isRedstoneConductor(level, side);
        if (sharesChannel(state) || solid && !roofed && sharesChannel(level.getBlockState(side.above()))
                || !solid && sharesChannel(level.getBlockState(side.below()))) return true;
        if (state.getBlock() instanceof ChromaticTorchBlock torch) return (torch.mask().bits() & mask.bits()) != 0;
        return mask.contains(SignalChannel.RED) && state.canRedstoneConnectTo(level, side, direction);
    }

    private boolean sharesChannel(BlockState state) {
        return state.getBlock() instanceof ChromaticDustBlock dust && (dust.mask.bits() & mask.bits()) != 0;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return connected(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) return Blocks.AIR.defaultBlockState();
        return connected(level, pos, state);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!level.isClientSide && !oldState.is(this)) updatePower(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (level.isClientSide || newState.is(this)) return;
        level.updateNeighborsAt(pos, this);
        for (Direction direction : Direction.values()) level.updateNeighborsAt(pos.relative(direction), this);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        if (level.isClientSide) return;
        if (state.canSurvive(level, pos)) {
            updatePower(level, pos);
        } else {
            dropResources(state, level, pos);
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Power(pos, state);
    }

    /** The dust's power on each channel. */
    public static final class Power extends BlockEntity {
        private final int[] levels = new int[SignalChannel.values().length];

        public Power(BlockPos pos, BlockState state) {
            super(ChromaticFocused.DUST_POWER.get(), pos, state);
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putIntArray("power", levels);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            int[] saved = tag.getIntArray("power");
            System.arraycopy(saved, 0, levels, 0, Math.min(saved.length, levels.length));
        }
    }
}
