// Stand-in for Create's RedstoneLinkBlock: a transmitter sends its input to its frequency, a receiver outputs it.
package com.simibubi.create.content.redstone.link;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public class RedstoneLinkBlock extends Block implements EntityBlock {
    public static final MapCodec<RedstoneLinkBlock> CODEC = simpleCodec(RedstoneLinkBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty RECEIVER = BooleanProperty.create("receiver");
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public RedstoneLinkBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(POWERED, false).setValue(RECEIVER, false)
                .setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<RedstoneLinkBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED, RECEIVER, FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RedstoneLinkBlockEntity(pos, state);
    }

    // The link joins its network on its first tick.
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(this)) level.scheduleTick(pos, this, 1);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof RedstoneLinkBlockEntity entity) entity.remove();
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        if (!level.isClientSide) updateTransmittedSignal(state, level, pos);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!(level.getBlockEntity(pos) instanceof RedstoneLinkBlockEntity entity)) return;
        if (!entity.link.isAlive()) entity.link.initialize();
        if (!state.getValue(RECEIVER)) {
            updateTransmittedSignal(state, level, pos);
            return;
        }
        boolean powered = entity.getReceivedSignal() > 0;
        if (state.getValue(POWERED) != powered) level.setBlock(pos, state.setValue(POWERED, powered), UPDATE_CLIENTS);
        level.updateNeighborsAt(pos, this);
        level.updateNeighborsAt(pos.relative(state.getValue(FACING).getOpposite()), this);
    }

    private void updateTransmittedSignal(BlockState state, Level level, BlockPos pos) {
        if (state.getValue(RECEIVER) || !(level.getBlockEntity(pos) instanceof RedstoneLinkBlockEntity entity)) return;
        int power = getPower(level, state, pos);
        if (state.getValue(POWERED) != power > 0) level.setBlock(pos, state.setValue(POWERED, power > 0), UPDATE_CLIENTS);
        entity.transmit(power);
    }

    private static int getPower(Level level, BlockState state, BlockPos pos) {
        return level.getBestNeighborSignal(pos);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return state.getValue(RECEIVER);
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.getValue(RECEIVER) && level.getBlockEntity(pos) instanceof RedstoneLinkBlockEntity entity
                ? entity.getReceivedSignal() : 0;
    }

    // A receiver powers the block it is attached to strongly.
    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return direction == state.getValue(FACING) ? getSignal(state, level, pos, direction) : 0;
    }

    // An item in hand sets the link's (first) frequency slot.
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RedstoneLinkBlockEntity entity) {
            // Create chooses between a link's two frequency slots by where the block is clicked;
            // this stub ignores the hit position.
            entity.link.setFrequency(true, stack);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    // An empty hand switches between transmitter and receiver.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // This stub toggles on any empty-handed use; in Create only a sneaking empty-handed use
        // switches between transmitter and receiver.
        level.setBlock(pos, state.cycle(RECEIVER).setValue(POWERED, false), UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof RedstoneLinkBlockEntity entity) entity.link.initialize();
        level.scheduleTick(pos, this, 1);
        return InteractionResult.SUCCESS;
    }
}
