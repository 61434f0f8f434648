// Stand-in for net.minecraft.world.level.block.RedStoneWireBlock (Minecraft 1.21.1, with NeoForge's connection hook): plain, only what the mod uses.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.RedstoneSide;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class RedStoneWireBlock extends Block {
    public static final MapCodec<RedStoneWireBlock> CODEC = simpleCodec(RedStoneWireBlock::new);
    public static final EnumProperty<RedstoneSide> NORTH = BlockStateProperties.NORTH_REDSTONE;
    public static final EnumProperty<RedstoneSide> EAST = BlockStateProperties.EAST_REDSTONE;
    public static final EnumProperty<RedstoneSide> SOUTH = BlockStateProperties.SOUTH_REDSTONE;
    public static final EnumProperty<RedstoneSide> WEST = BlockStateProperties.WEST_REDSTONE;
    public static final IntegerProperty POWER = BlockStateProperties.POWER;
    public static final Map<Direction, EnumProperty<RedstoneSide>> PROPERTY_BY_DIRECTION = new EnumMap<>(Map.of(
            Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST));
    private static final int[] COLORS = new int[16];
    private static final VoxelShape DOT = Block.box(3.0, 0.0, 3.0, 13.0, 1.0, 13.0);
    private final BlockState crossState;

    static {
        for (int power = 0; power <= 15; power++) {
            float f = power / 15.0F;
            float red = f * 0.6F + (f > 0.0F ? 0.4F : 0.3F);
            float green = Math.clamp(f * f * 0.7F - 0.5F, 0.0F, 1.0F);
            float blue = Math.clamp(f * f * 0.6F - 0.7F, 0.0F, 1.0F);
            COLORS[power] = 0xFF000000 | (int) Math.floor(red * 255.0F) << 16 | (int) Math.floor(green * 255.0F) << 8
                    | (int) Math.floor(blue * 255.0F);
        }
    }
    private boolean shouldSignal = true;

    public RedStoneWireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(NORTH, RedstoneSide.NONE).setValue(EAST, RedstoneSide.NONE)
                .setValue(SOUTH, RedstoneSide.NONE).setValue(WEST, RedstoneSide.NONE).setValue(POWER, 0));
        crossState = defaultBlockState().setValue(NORTH, RedstoneSide.SIDE).setValue(EAST, RedstoneSide.SIDE)
                .setValue(SOUTH, RedstoneSide.SIDE).setValue(WEST, RedstoneSide.SIDE);
    }

    @Override
    public MapCodec<RedStoneWireBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = DOT;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            RedstoneSide side = state.getValue(PROPERTY_BY_DIRECTION.get(direction));
            if (!side.isConnected()) continue;
            double x = direction.getStepX(), z = direction.getStepZ();
            shape = Shapes.or(shape, Block.box(x < 0 ? 0 : 3, 0, z < 0 ? 0 : 3, x > 0 ? 16 : 13, 1, z > 0 ? 16 : 13));
            if (side == RedstoneSide.UP) {
                shape = Shapes.or(shape, Block.box(x < 0 ? 0 : x > 0 ? 15 : 3, 0, z < 0 ? 0 : z > 0 ? 15 : 3,
                        x < 0 ? 1 : x > 0 ? 16 : 13, 16, z < 0 ? 1 : z > 0 ? 16 : 13));
            }
        }
        return shape;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return getConnectionState(context.getLevel(), crossState, context.getClickedPos());
    }

    private BlockState getConnectionState(BlockGetter level, BlockState state, BlockPos pos) {
        boolean wasDot = isDot(state);
        state = getMissingConnections(level, defaultBlockState().setValue(POWER, state.getValue(POWER)), pos);
        if (wasDot && isDot(state)) return state;
        boolean north = state.getValue(NORTH).isConnected();
        boolean south = state.getValue(SOUTH).isConnected();
        boolean east = state.getValue(EAST).isConnected();
        boolean west = state.getValue(WEST).isConnected();
        boolean noNorthSouth = !north && !south;
        boolean noEastWest = !east && !west;
        if (!west && noNorthSouth) state = state.setValue(WEST, RedstoneSide.SIDE);
        if (!east && noNorthSouth) state = state.setValue(EAST, RedstoneSide.SIDE);
        if (!north && noEastWest) state = state.setValue(NORTH, RedstoneSide.SIDE);
        if (!south && noEastWest) state = state.setValue(SOUTH, RedstoneSide.SIDE);
        return state;
    }

    private BlockState getMissingConnections(BlockGetter level, BlockState state, BlockPos pos) {
        boolean openAbove = !level.getBlockState(pos.above()).isRedstoneConductor(level, pos);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!state.getValue(PROPERTY_BY_DIRECTION.get(direction)).isConnected()) {
                state = state.setValue(PROPERTY_BY_DIRECTION.get(direction), getConnectingSide(level, pos, direction, openAbove));
            }
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        if (direction == Direction.DOWN) {
            return canSurviveOn(level, neighborPos, neighborState) ? state : Blocks.AIR.defaultBlockState();
        }
        if (direction == Direction.UP) return getConnectionState(level, state, pos);
        RedstoneSide side = getConnectingSide(level, pos, direction);
        EnumProperty<RedstoneSide> property = PROPERTY_BY_DIRECTION.get(direction);
        return side.isConnected() == state.getValue(property).isConnected() && !isCross(state)
                ? state.setValue(property, side)
                : getConnectionState(level, crossState.setValue(POWER, state.getValue(POWER)).setValue(property, side), pos);
    }

    /**
     * The game also uses isCross and isDot when a player clicks a wire with an empty hand,
     * switching between dot and cross; this stub has no click handling, so a wire's connections
     * change only through placement and neighbor updates.
     */
    private static boolean isCross(BlockState state) {
        return state.getValue(NORTH).isConnected() && state.getValue(SOUTH).isConnected()
                && state.getValue(EAST).isConnected() && state.getValue(WEST).isConnected();
    }

    private static boolean isDot(BlockState state) {
        return !state.getValue(NORTH).isConnected() && !state.getValue(SOUTH).isConnected()
                && !state.getValue(EAST).isConnected() && !state.getValue(WEST).isConnected();
    }

    @Override
    protected void updateIndirectNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (state.getValue(PROPERTY_BY_DIRECTION.get(direction)) == RedstoneSide.NONE) continue;
            BlockPos side = pos.relative(direction);
            if (level.getBlockState(side).is(this)) continue;
            for (BlockPos diagonal : new BlockPos[]{side.below(), side.above()}) {
                if (level.getBlockState(diagonal).is(this)) {
                    BlockPos toward = diagonal.relative(direction.getOpposite());
                    level.neighborShapeChanged(direction.getOpposite(), level.getBlockState(toward), diagonal, toward, flags, recursionLeft);
                }
            }
        }
    }

    private RedstoneSide getConnectingSide(BlockGetter level, BlockPos pos, Direction direction) {
        return getConnectingSide(level, pos, direction, !level.getBlockState(pos.above()).isRedstoneConductor(level, pos));
    }

    private RedstoneSide getConnectingSide(BlockGetter level, BlockPos pos, Direction direction, boolean openAbove) {
        BlockPos sidePos = pos.relative(direction);
        BlockState sideState = level.getBlockState(sidePos);
        if (openAbove) {
            boolean supports = sideState.getBlock() instanceof TrapDoorBlock || canSurviveOn(level, sidePos, sideState);
            if (supports && level.getBlockState(sidePos.above()).canRedstoneConnectTo(level, sidePos.above(), null)) {
                return sideState.isFaceSturdy(level, sidePos, direction.getOpposite()) ? RedstoneSide.UP : RedstoneSide.SIDE;
            }
        }
        if (sideState.canRedstoneConnectTo(level, sidePos, direction)) return RedstoneSide.SIDE;
        if (sideState.isRedstoneConductor(level, sidePos)) return RedstoneSide.NONE;
        BlockPos below = sidePos.below();
        return level.getBlockState(below).canRedstoneConnectTo(level, below, null) ? RedstoneSide.SIDE : RedstoneSide.NONE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return canSurviveOn(level, below, level.getBlockState(below));
    }

    private boolean canSurviveOn(BlockGetter level, BlockPos pos, BlockState state) {
        return state.isFaceSturdy(level, pos, Direction.UP) || state.is(Blocks.HOPPER);
    }

    private void updatePowerStrength(Level level, BlockPos pos, BlockState state) {
        int strength = calculateTargetStrength(level, pos);
        if (state.getValue(POWER) != strength) {
            if (level.getBlockState(pos) == state) level.setBlock(pos, state.setValue(POWER, strength), Block.UPDATE_CLIENTS);
            Set<BlockPos> notify = new HashSet<>();
            notify.add(pos);
            for (Direction direction : Direction.values()) notify.add(pos.relative(direction));
            for (BlockPos target : notify) level.updateNeighborsAt(target, this);
        }
    }

    private int calculateTargetStrength(Level level, BlockPos pos) {
        shouldSignal = false;
        int received = level.getBestNeighborSignal(pos);
        shouldSignal = true;
        int wire = 0;
        if (received < 15) {
            BlockPos above = pos.above();
            boolean openAbove = !level.getBlockState(above).isRedstoneConductor(level, above);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos sidePos = pos.relative(direction);
                BlockState sideState = level.getBlockState(sidePos);
                wire = Math.max(wire, getWireSignal(sideState));
                if (!sideState.isRedstoneConductor(level, sidePos)) {
                    wire = Math.max(wire, getWireSignal(level.getBlockState(sidePos.below())));
                } else if (openAbove) {
                    wire = Math.max(wire, getWireSignal(level.getBlockState(sidePos.above())));
                }
            }
        }
        return Math.max(received, wire - 1);
    }

    private int getWireSignal(BlockState state) {
        return state.is(this) ? state.getValue(POWER) : 0;
    }

    private void checkCornerChangeAt(Level level, BlockPos pos) {
        if (level.getBlockState(pos).is(this)) {
            level.updateNeighborsAt(pos, this);
            for (Direction direction : Direction.values()) level.updateNeighborsAt(pos.relative(direction), this);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(state.getBlock()) && !level.isClientSide) {
            updatePowerStrength(level, pos, state);
            for (Direction direction : Direction.Plane.VERTICAL) level.updateNeighborsAt(pos.relative(direction), this);
            updateNeighborsOfNeighboringWires(level, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!movedByPiston && !state.is(newState.getBlock())) {
            super.onRemove(state, level, pos, newState, movedByPiston);
            if (!level.isClientSide) {
                for (Direction direction : Direction.values()) level.updateNeighborsAt(pos.relative(direction), this);
                updatePowerStrength(level, pos, state);
                updateNeighborsOfNeighboringWires(level, pos);
            }
        }
    }

    private void updateNeighborsOfNeighboringWires(Level level, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) checkCornerChangeAt(level, pos.relative(direction));
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos sidePos = pos.relative(direction);
            checkCornerChangeAt(level, level.getBlockState(sidePos).isRedstoneConductor(level, sidePos) ? sidePos.above() : sidePos.below());
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        if (level.isClientSide) return;
        if (state.canSurvive(level, pos)) {
            updatePowerStrength(level, pos, state);
        } else {
            dropResources(state, level, pos);
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return shouldSignal ? state.getSignal(level, pos, direction) : 0;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (!shouldSignal || direction == Direction.DOWN) return 0;
        int power = state.getValue(POWER);
        if (power == 0) return 0;
        return direction != Direction.UP
                && !getConnectionState(level, state, pos).getValue(PROPERTY_BY_DIRECTION.get(direction.getOpposite())).isConnected()
                ? 0 : power;
    }

    public static int getColorForPower(int power) {
        return COLORS[power];
    }

    protected static boolean shouldConnectTo(BlockState state, @Nullable Direction direction) {
        if (state.is(Blocks.REDSTONE_WIRE)) return true;
        if (state.is(Blocks.REPEATER)) {
            Direction facing = state.getValue(RepeaterBlock.FACING);
            return facing == direction || facing.getOpposite() == direction;
        }
        if (state.is(Blocks.OBSERVER)) return direction == state.getValue(ObserverBlock.FACING);
        return state.isSignalSource() && direction != null;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return shouldSignal;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState rotated = state;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            rotated = rotated.setValue(PROPERTY_BY_DIRECTION.get(rotation.rotate(direction)), state.getValue(PROPERTY_BY_DIRECTION.get(direction)));
        }
        return rotated;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState mirrored = state;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            mirrored = mirrored.setValue(PROPERTY_BY_DIRECTION.get(mirror.mirror(direction)), state.getValue(PROPERTY_BY_DIRECTION.get(direction)));
        }
        return mirrored;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, POWER);
    }
}
