// Stand-in for net.minecraft.world.level.block.LeverBlock (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class LeverBlock extends FaceAttachedHorizontalDirectionalBlock {
    public static final MapCodec<LeverBlock> CODEC = simpleCodec(LeverBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public LeverBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false)
                .setValue(FACE, AttachFace.WALL));
    }

    @Override
    public MapCodec<LeverBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return attachedShape(state, 3.0, 4.0, 6.0);
    }

    /** The shape of a small part fixed to its support: half width and height across the face, depth out of it. */
    static VoxelShape attachedShape(BlockState state, double halfWide, double halfHigh, double depth) {
        Direction facing = state.getValue(FACING);
        boolean alongX = facing.getAxis() == Direction.Axis.X;
        double w = alongX ? halfHigh : halfWide;
        double h = alongX ? halfWide : halfHigh;
        return switch (state.getValue(FACE)) {
            case FLOOR -> Block.box(8 - w, 0, 8 - h, 8 + w, depth, 8 + h);
            case CEILING -> Block.box(8 - w, 16 - depth, 8 - h, 8 + w, 16, 8 + h);
            default -> switch (facing) {
                case SOUTH -> Block.box(8 - halfWide, 8 - halfHigh, 0, 8 + halfWide, 8 + halfHigh, depth);
                case WEST -> Block.box(16 - depth, 8 - halfHigh, 8 - halfWide, 16, 8 + halfHigh, 8 + halfWide);
                case EAST -> Block.box(0, 8 - halfHigh, 8 - halfWide, depth, 8 + halfHigh, 8 + halfWide);
                default -> Block.box(8 - halfWide, 8 - halfHigh, 16 - depth, 8 + halfWide, 8 + halfHigh, 16);
            };
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The game also shows a redstone particle on the client when the pull turns the lever on;
        // this stub only returns SUCCESS.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        pull(state, level, pos, player);
        return InteractionResult.CONSUME;
    }

    public void pull(BlockState state, Level level, BlockPos pos, @Nullable Player player) {
        state = state.cycle(POWERED);
        // The game follows this with a click sound and an activate or deactivate game event; this
        // stub changes the state and updates neighbors only.
        level.setBlock(pos, state, Block.UPDATE_ALL);
        updateNeighbours(state, level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!movedByPiston && !state.is(newState.getBlock())) {
            if (state.getValue(POWERED)) updateNeighbours(state, level, pos);
            super.onRemove(state, level, pos, newState, movedByPiston);
        }
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.getValue(POWERED) && getConnectedDirection(state) == direction ? 15 : 0;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    private void updateNeighbours(BlockState state, Level level, BlockPos pos) {
        level.updateNeighborsAt(pos, this);
        level.updateNeighborsAt(pos.relative(getConnectedDirection(state).getOpposite()), this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE, FACING, POWERED);
    }
}
