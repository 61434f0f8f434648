/*
 * Lamp with three boolean channel properties, red, blue and yellow. It gives light level 15 when
 * any of them is on and 0 otherwise. Neighbour and placement updates turn newly powered channels
 * on at once but only schedule a 4-tick block tick for channels that lost power. That tick calls
 * refreshNow, which recomputes every channel and sets the exact result. Input comes from a
 * component filter at the lamp's position when one has a non-zero input mask; otherwise it is read
 * channel by channel from all six neighbours.
 */
package com.drarezo.stickyredstone.block;

import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.signal.ChromaticSignals;
import com.drarezo.stickyredstone.signal.SignalChannel;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class ChromaticLampBlock extends Block {
    public static final BooleanProperty RED = BooleanProperty.create("red");
    public static final BooleanProperty BLUE = BooleanProperty.create("blue");
    public static final BooleanProperty YELLOW = BooleanProperty.create("yellow");
    public static final MapCodec<ChromaticLampBlock> CODEC = simpleCodec(ChromaticLampBlock::new);
    public ChromaticLampBlock(BlockBehaviour.Properties properties) {
        // Light depends only on whether any channel bit is set, not on which ones are set.
        super(properties.lightLevel(state -> activeBits(state) == 0 ? 0 : 15));
        registerDefaultState(stateDefinition.any().setValue(RED, false).setValue(BLUE, false).setValue(YELLOW, false));
    }
    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(RED, BLUE, YELLOW); }
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withChannels(defaultBlockState(), desiredBits(context.getLevel(), context.getClickedPos()));
    }
    @Override protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        if (!level.isClientSide) updateFromNeighbors(level, pos, state);
    }
    @Override protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState previous, boolean moving) {
        super.onPlace(state, level, pos, previous, moving);
        // The update runs only when a different block became a lamp, so the lamp's own property
        // changes do not start it again.
        if (!level.isClientSide && !previous.is(state.getBlock())) updateFromNeighbors(level, pos, state);
    }
    @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { refreshNow(level, pos); }
    /**
     * Public and static so other code can force a resync. It does nothing if the block is no
     * longer a lamp, applies both on and off changes, and calls setBlock only when the state
     * actually differs.
     */
    public static void refreshNow(ServerLevel level, BlockPos pos) {
        var state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ChromaticLampBlock)) return;
        var refreshed = withChannels(state, desiredBits(level, pos));
        if (refreshed != state) level.setBlock(pos, refreshed, Block.UPDATE_CLIENTS);
    }
    // Channels turn on immediately; turning off is deferred to a scheduled tick.
    private static void updateFromNeighbors(Level level, BlockPos pos, BlockState state) {
        // Example: previous = RED|BLUE and desired = BLUE|YELLOW give rising = YELLOW and falling
        // = RED. The state becomes all three channels now, and the tick 4 later drops RED if it is
        // still unpowered.
        var previous = activeBits(state);
        var desired = desiredBits(level, pos);
        var rising = desired & ~previous;
        var falling = previous & ~desired;
        if (rising != 0) {
            // Rising channels are OR-ed onto the current channels instead of replacing them, so
            // falling channels stay lit until the scheduled tick.
            state = withChannels(state, previous | desired);
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
        if (falling != 0) level.scheduleTick(pos, state.getBlock(), 4);
    }
    private static int desiredBits(Level level, BlockPos pos) {
        // When a filter has input bits, the lamp lights either every channel in that mask or none,
        // depending on whether requiredValue is positive. Byte.toUnsignedInt keeps a high-bit mask
        // from turning negative.
        ComponentFilter filter = FilterManager.get(level, pos);
        if (filter != null && filter.inputMask() != 0) {
            int mask = Byte.toUnsignedInt(filter.inputMask());
            return ChromaticSignals.requiredValue(level, pos, mask) > 0 ? mask : 0;
        }
        int mask = 0;
        // Without a filter, each of the six neighbours is polled on all three channels, and any
        // positive signal sets that channel's bit.
        for (var direction : Direction.values()) {
            var neighbor = pos.relative(direction);
            if (ChromaticSignals.at(level, neighbor, direction, SignalChannel.RED) > 0) mask |= SignalChannel.RED.bit();
            if (ChromaticSignals.at(level, neighbor, direction, SignalChannel.BLUE) > 0) mask |= SignalChannel.BLUE.bit();
            if (ChromaticSignals.at(level, neighbor, direction, SignalChannel.YELLOW) > 0) mask |= SignalChannel.YELLOW.bit();
        }
        return mask;
    }
    /**
     * withChannels and activeBits convert between the channel bitmask and the three properties,
     * and each undoes the other.
     */
    private static BlockState withChannels(BlockState state, int mask) {
        return state.setValue(RED, (mask & SignalChannel.RED.bit()) != 0)
            .setValue(BLUE, (mask & SignalChannel.BLUE.bit()) != 0).setValue(YELLOW, (mask & SignalChannel.YELLOW.bit()) != 0);
    }
    public static int activeBits(BlockState state) {
        return (state.getValue(RED) ? SignalChannel.RED.bit() : 0) | (state.getValue(BLUE) ? SignalChannel.BLUE.bit() : 0) | (state.getValue(YELLOW) ? SignalChannel.YELLOW.bit() : 0);
    }
}
