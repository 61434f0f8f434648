// Stand-in for net.minecraft.world.level.block.piston.PistonBaseBlock (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block.piston;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/** FACING points where the piston pushes. Moving blocks comes with the game step; here it only extends and retracts. */
public class PistonBaseBlock extends DirectionalBlock {
    public static final BooleanProperty EXTENDED = BlockStateProperties.EXTENDED;
    private final boolean isSticky;

    public PistonBaseBlock(boolean isSticky, BlockBehaviour.Properties properties) {
        super(properties);
        this.isSticky = isSticky;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(EXTENDED, false));
    }

    @Override
    public MapCodec<PistonBaseBlock> codec() {
        // Builds a new codec on every call, tied to this block's stickiness, whereas the game has
        // one static codec that stores stickiness in a sticky field.
        return simpleCodec(properties -> new PistonBaseBlock(isSticky, properties));
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (!level.isClientSide) checkIfExtend(level, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        if (!level.isClientSide) checkIfExtend(level, pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(state.getBlock()) && !level.isClientSide && level.getBlockEntity(pos) == null) {
            checkIfExtend(level, pos, state);
        }
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite()).setValue(EXTENDED, false);
    }

    private void checkIfExtend(Level level, BlockPos pos, BlockState state) {
        boolean powered = getNeighborSignal(level, pos, state.getValue(FACING));
        // Flips EXTENDED at once and never refuses, while the game first checks that the push can
        // be done and sends a block event, and the state changes when that event runs.
        if (powered != state.getValue(EXTENDED)) level.setBlock(pos, state.setValue(EXTENDED, powered), Block.UPDATE_ALL);
    }

    private boolean getNeighborSignal(SignalGetter signalGetter, BlockPos pos, Direction facing) {
        for (Direction direction : Direction.values()) {
            if (direction != facing && signalGetter.hasSignal(pos.relative(direction), direction)) return true;
        }
        if (signalGetter.hasSignal(pos, Direction.DOWN)) return true;
        BlockPos above = pos.above();
        for (Direction direction : Direction.values()) {
            if (direction != Direction.DOWN && signalGetter.hasSignal(above.relative(direction), direction)) return true;
        }
        return false;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, EXTENDED);
    }
}
