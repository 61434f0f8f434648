/*
 * Computes, caches and reads the per-channel output of repeaters and comparators, packing one
 * 4-bit strength per SignalChannel at bit offset ordinal × 4. output() first lets CompanionSignals
 * answer; otherwise, on a server level, it returns the value latched in DiodeSignalSavedData,
 * computing it lazily while the diode is powered. Tick handlers keep that latch current through
 * latchAfterTick, commitComparatorOutput and rememberPending. compute() routes to repeater or
 * comparator logic, where ComponentFilter masks choose which channels are read at each endpoint
 * and which are emitted. Non-server levels get 0 from every saved-data read unless a companion
 * supplies a value.
 */
package com.drarezo.stickyredstone.signal;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.MountedDiode;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.compat.CompanionSignals;
import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterEndpoint;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.filter.SyncedFilterCache;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ComparatorMode;
import net.minecraft.world.phys.AABB;

/** Computes the custom output channels of repeaters and comparators. */
public final class DiodeSignals {
    /**
     * Shared array of the channels, so each loop avoids calling values() again; each channel's
     * ordinal also fixes its nibble position in a packed value.
     */
    private static final SignalChannel[] CHANNELS = SignalChannel.values();

    /**
     * Static helpers only; never instantiated.
     */
    private DiodeSignals() {}

    /**
     * A companion result of 0 or more wins outright; a negative one means "no answer" and falls
     * through to the saved data. A block that is no longer a diode with POWERED has its entry
     * dropped. An unpowered diode latches 0. A powered one with no stored output is computed once
     * and stored, so later reads return the latched value until a tick replaces it.
     */
    public static int output(Level level, BlockPos pos, SignalChannel channel) {
        BlockState companionState = level.getBlockState(pos);
        if (!(companionState.getBlock() instanceof DiodeBlock)) return 0;
        int companion = CompanionSignals.foreignSignal(level, pos, companionState, inputDirection(companionState), channel, false);
        if (companion >= 0) return companion;
        if (level instanceof ServerLevel serverLevel) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof DiodeBlock) || !state.hasProperty(BlockStateProperties.POWERED)) {
                DiodeSignalSavedData.get(serverLevel).remove(pos);
                return 0;
            }
            DiodeSignalSavedData data = DiodeSignalSavedData.get(serverLevel);
            if (!state.getValue(BlockStateProperties.POWERED)) {
                data.setOutput(pos, 0);
                return 0;
            }
            if (!data.hasOutput(pos)) data.setOutput(pos, compute(level, pos, state));
            return unpack(data.output(pos), channel);
        }
        return 0;
    }

    /**
     * True when the red nibble of the current output is above 0.
     */
    public static boolean emitsRed(Level level, BlockPos pos) { return output(level, pos, SignalChannel.RED) > 0; }

    /**
     * Always false off the server, since the saved data only exists on a ServerLevel.
     */
    public static boolean hasStoredState(Level level, BlockPos pos) {
        return level instanceof ServerLevel serverLevel && DiodeSignalSavedData.get(serverLevel).hasState(pos);
    }

    /**
     * Decides whether the custom channel logic must run for this position. A stored filter or
     * saved state is enough on its own. Otherwise repeaters and comparators each apply their own
     * test, and any other block returns false.
     */
    public static boolean handlesOutput(Level level, BlockPos pos) {
        if (FilterManager.hasStoredFilter(level, pos) || hasStoredState(level, pos)) return true;
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ComparatorBlock) return requiresCustomComparator(level, pos, state);
        if (state.getBlock() instanceof RepeaterBlock) return requiresCustomRepeater(level, pos, state);
        return false;
    }

    /**
     * Mounted variants always need the custom path. A plain repeater needs it only when its input
     * side carries blue or yellow, so red-only input returns false here.
     */
    public static boolean requiresCustomRepeater(Level level, BlockPos pos, BlockState state) {
        if (MountedDiode.compatibleBlock(state) instanceof MountedDiode) return true;
        if (FilterManager.hasStoredFilter(level, pos) || hasStoredState(level, pos)) return true;
        Direction input = inputDirection(state);
        return ChromaticSignals.directionalValue(level, pos, input, SignalChannel.BLUE.bit() | SignalChannel.YELLOW.bit(), false) > 0;
    }

    /**
     * Beyond the repeater's checks, a comparator also switches over when a filter sits on its
     * input-side block, on an analog source read through a conducting input-side block, or on
     * either side block.
     */
    public static boolean requiresCustomComparator(Level level, BlockPos pos, BlockState state) {
        if (MountedDiode.compatibleBlock(state) instanceof MountedDiode) return true;
        if (FilterManager.hasStoredFilter(level, pos) || hasStoredState(level, pos)) return true;
        Direction facing = inputDirection(state);

        if (ChromaticSignals.directionalValue(level, pos, facing, SignalChannel.BLUE.bit() | SignalChannel.YELLOW.bit(), false) > 0) {
            return true;
        }

        // inputDirection points from the comparator toward its input, so this is the input-side
        // neighbour and through is the block one step further.
        BlockPos rear = pos.relative(facing);
        if (FilterManager.hasStoredFilter(level, rear)) return true;
        BlockState rearState = level.getBlockState(rear);
        if (rearState.isRedstoneConductor(level, rear)) {
            BlockPos through = rear.relative(facing);
            if (level.getBlockState(through).hasAnalogOutputSignal() && FilterManager.hasStoredFilter(level, through)) {
                return true;
            }
        }

        Direction[] sides = sideDirections(state);
        Direction left = sides[0], right = sides[1];
        return FilterManager.hasStoredFilter(level, pos.relative(left))
                || FilterManager.hasStoredFilter(level, pos.relative(right));
    }

    /**
     * Returns a packed multi-channel value, or 0 for any block that is neither a repeater nor a
     * comparator.
     */
    public static int compute(Level level, BlockPos pos, BlockState state) {
        if (state.getBlock() instanceof RepeaterBlock) return computeRepeater(level, pos, state);
        if (state.getBlock() instanceof ComparatorBlock) return computeComparator(level, pos, state);
        return 0;
    }

    /**
     * A zero packed value is ignored, so this can set a pending value but never clear one. Does
     * nothing off the server.
     */
    public static void rememberPending(Level level, BlockPos pos, int packed) {
        if (packed != 0 && level instanceof ServerLevel serverLevel) DiodeSignalSavedData.get(serverLevel).setPending(pos, packed);
    }

    /**
     * Returns whether the latched output changed. If the block changed type or lost power, pending
     * is discarded and 0 is latched. Otherwise the live computation wins and pending is only a
     * fallback: live 0 with pending 0x00F latches 0x00F, while live 0x0F0 latches 0x0F0 and the
     * pending value is simply consumed.
     */
    public static boolean latchAfterTick(ServerLevel level, BlockPos pos, BlockState previousState) {
        DiodeSignalSavedData data = DiodeSignalSavedData.get(level); int previous = data.output(pos);
        BlockState current = level.getBlockState(pos);
        if (!current.is(previousState.getBlock()) || !current.hasProperty(BlockStateProperties.POWERED) || !current.getValue(BlockStateProperties.POWERED)) {
            data.consumePending(pos); data.setOutput(pos, 0); return previous != 0;
        }
        int live = compute(level, pos, current), pending = data.consumePending(pos), next = live != 0 ? live : pending;
        data.setOutput(pos, next); return previous != next;
    }

    /**
     * Always latches the fresh computation and discards pending. It returns true only when the
     * output changed while both old and new values are nonzero with the same strongest channel.
     * Example: 0x00F → 0xF00 gives true, since both peak at 15; 0x00F → 0x00A or 0x00F → 0 gives
     * false.
     */
    public static boolean commitComparatorOutput(ServerLevel level, BlockPos pos, BlockState state) {
        DiodeSignalSavedData data = DiodeSignalSavedData.get(level); int previous = data.output(pos), next = compute(level, pos, state);
        data.consumePending(pos); data.setOutput(pos, next);
        return previous != next && previous != 0 && next != 0 && strongest(previous) == strongest(next);
    }

    /**
     * Drops every saved entry for the position; does nothing off the server.
     */
    public static void remove(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) DiodeSignalSavedData.get(serverLevel).remove(pos);
    }

    /**
     * Compares a candidate packed value with the latch; off the server it always reports no
     * difference.
     */
    public static boolean differsFromLatched(Level level, BlockPos pos, int candidate) {
        if (level instanceof ServerLevel serverLevel) return DiodeSignalSavedData.get(serverLevel).output(pos) != candidate;
        return false;
    }

    /**
     * Maximum nibble across the channels. Example: 0x3A5 yields 10 from nibbles 5, 10 and 3.
     * Nibbles beyond the channel count are ignored.
     */
    public static int strongest(int packed) { int value = 0; for (SignalChannel channel : CHANNELS) value = Math.max(value, unpack(packed, channel)); return value; }

    /**
     * Reads the signal a neighbouring block sends toward a diode. A diode source only counts while it is powered
     * and its input faces the given direction; other sources are resolved through the chromatic signal rules
     * unless only diodes are requested.
     */
    public static int controlInputSignal(Level level, BlockPos sourcePos, Direction direction, boolean diodesOnly, SignalChannel channel) {
        BlockState source = level.getBlockState(sourcePos);
        if (source.getBlock() instanceof DiodeBlock) {
            // A diode source counts only while powered and when its input direction equals the
            // given direction; otherwise it contributes 0 on every channel.
            if (!source.getValue(BlockStateProperties.POWERED) || inputDirection(source) != direction) return 0;
            return output(level, sourcePos, channel);
        }
        if (diodesOnly) return 0;
        return ChromaticSignals.controlInputSignal(level, sourcePos, direction, false, channel);
    }

    /** Repeaters stay facing-sensitive, but accept mixed signals on every enabled channel and pass each one through. */
    private static int computeRepeater(Level level, BlockPos pos, BlockState state) {
        Direction inputDirection = inputDirection(state);
        ComponentFilter filter = FilterManager.get(level, pos);
        // Masks are read as unsigned bytes; 0 means no filter restriction on that endpoint.
        int inputMask = filter == null ? 0 : Byte.toUnsignedInt(filter.inputMask()), outputMask = filter == null ? 0 : Byte.toUnsignedInt(filter.outputMask());
        int accepted = acceptedChannels(level, pos, inputDirection, inputMask);
        if (accepted == 0) return 0;
        // An output mask replaces the accepted set, and every emitted channel is always at full
        // strength. Example: red and blue accepted with output mask yellow gives yellow 15 only.
        int emitted = outputMask != 0 ? outputMask : accepted;
        return pack(emitted, 15);
    }

    /** Follows the vanilla comparator subtraction model, independently for every active colour plane. */
    private static int computeComparator(Level level, BlockPos pos, BlockState state) {
        ComponentFilter filter = FilterManager.get(level, pos);
        int inputMask = filter == null ? 0 : Byte.toUnsignedInt(filter.inputMask()), outputMask = filter == null ? 0 : Byte.toUnsignedInt(filter.outputMask());
        int[] rearValues = comparatorRearValues(level, pos, state);
        int accepted = 0;
        // With an input mask, every selected channel must be nonzero at the rear or the whole
        // output is 0. Without a mask, any channel with a nonzero rear value is accepted.
        if (inputMask != 0) {
            for (SignalChannel channel : CHANNELS) if ((inputMask & channel.bit()) != 0) {
                if (rearValues[channel.ordinal()] == 0) return 0;
                accepted |= channel.bit();
            }
        } else {
            for (SignalChannel channel : CHANNELS) if (rearValues[channel.ordinal()] > 0) accepted |= channel.bit();
        }
        if (accepted == 0) return 0;
        // Each accepted plane is compared against its own side value; unaccepted planes stay 0.
        int[] sideValues = comparatorSideInputs(level, pos, state, filter);
        int[] values = new int[CHANNELS.length];
        for (SignalChannel channel : CHANNELS) if ((accepted & channel.bit()) != 0) {
            int rear = rearValues[channel.ordinal()];
            values[channel.ordinal()] = comparatorValue(state, rear, sideValues[channel.ordinal()]);
        }
        // With an output mask, planes collapse to their strongest value, which is then written
        // into every output channel. Example: red 7 and blue 12 with output mask yellow give
        // yellow 12.
        if (outputMask != 0) {
            int mapped = 0; for (int value : values) mapped = Math.max(mapped, value);
            return pack(outputMask, mapped);
        }
        // Without an output mask, each plane keeps its own nibble.
        int packed = 0; for (SignalChannel channel : CHANNELS) packed |= (values[channel.ordinal()] & 0xF) << (channel.ordinal() * 4);
        return packed;
    }

    /**
     * With an input mask, the masked channels are probed together and the whole mask is accepted
     * or nothing is. Without one, each channel is probed on its own and added if present.
     */
    private static int acceptedChannels(Level level, BlockPos pos, Direction inputDirection, int inputMask) {
        if (inputMask != 0) return ChromaticSignals.directionalValue(level, pos, inputDirection, inputMask, true) > 0 ? inputMask : 0;
        int accepted = 0;
        for (SignalChannel channel : CHANNELS) if (ChromaticSignals.directionalValue(level, pos, inputDirection, channel.bit(), false) > 0) accepted |= channel.bit();
        return accepted;
    }

    /**
     * Left and right use their own filter masks and are merged per channel by taking the maximum.
     */
    private static int[] comparatorSideInputs(Level level, BlockPos pos, BlockState state, ComponentFilter filter) {
        Direction[] sides = sideDirections(state); Direction left = sides[0], right = sides[1];
        int leftMask = filter == null ? 0 : Byte.toUnsignedInt(filter.leftMask()), rightMask = filter == null ? 0 : Byte.toUnsignedInt(filter.rightMask());
        int[] values = new int[CHANNELS.length];
        mergeSideValues(values, sideValues(level, pos, state, left, leftMask));
        mergeSideValues(values, sideValues(level, pos, state, right, rightMask));
        return values;
    }

    /**
     * Strongest side input across all channels, using the comparator's own filter.
     */
    public static int strongestComparatorSideInput(Level level, BlockPos pos, BlockState state) {
        ComponentFilter filter = FilterManager.get(level, pos); int value = 0;
        for (int v : comparatorSideInputs(level, pos, state, filter)) value = Math.max(value, v);
        return value;
    }

    /**
     * Unfiltered, the strongest reading of any channel from the neighbour, a dust trace or a
     * corner input is applied to every plane. So blue 9 on the left suppresses red as 9 too.
     * Filtered, only masked channels are read, each with its own value, and the rest stay 0.
     */
    private static int[] sideValues(Level level, BlockPos pos, BlockState state, Direction direction, int filterMask) {
        int[] values = new int[CHANNELS.length];
        BlockPos sourcePos = pos.relative(direction);
        if (filterMask == 0) {
            int strongest = 0;
            for (SignalChannel channel : CHANNELS) {
                strongest = Math.max(strongest, sideSourceSignal(level, sourcePos, state, direction, channel));
                strongest = Math.max(strongest, ChromaticDustBlock.powerOnSupport(level, pos, direction, channel));
                strongest = Math.max(strongest, MountedDiode.cornerSideInput(level, pos, direction, channel));
            }
            Arrays.fill(values, strongest);
        } else {
            for (SignalChannel channel : CHANNELS) if ((filterMask & channel.bit()) != 0) {
                values[channel.ordinal()] = Math.max(sideSourceSignal(level, sourcePos, state, direction, channel),
                        Math.max(ChromaticDustBlock.powerOnSupport(level, pos, direction, channel),
                                MountedDiode.cornerSideInput(level, pos, direction, channel)));
            }
        }
        return values;
    }

    private static int sideSourceSignal(Level level, BlockPos sourcePos, BlockState diodeState, Direction direction, SignalChannel channel) {
        // Mounted diodes read traces on their support face; ordinary diodes use the floor.
        Direction surface = MountedDiode.compatibleBlock(diodeState) instanceof MountedDiode mounted ? mounted.supportDirection(diodeState) : Direction.DOWN;
        BlockState sourceState = level.getBlockState(sourcePos);
        // Dust or a trace carrier feeds through its trace on the support surface; if that block is
        // also a diode, its output toward this side is included by maximum.
        if (sourceState.getBlock() instanceof ChromaticDustBlock || level.getBlockEntity(sourcePos) instanceof MountedTraceCarrier) {
            int trace = ChromaticDustBlock.powerOnSupport(level, sourcePos, surface, channel);
            return sourceState.getBlock() instanceof DiodeBlock ? Math.max(trace, controlInputSignal(level, sourcePos, direction, false, channel)) : trace;
        }
        if (sourceState.getBlock() instanceof RedStoneWireBlock) {
            // Vanilla wire is counted only on the red channel and only for diodes resting on the
            // floor.
            return surface == Direction.DOWN && channel == SignalChannel.RED ? sourceState.getValue(RedStoneWireBlock.POWER) : 0;
        }
        return controlInputSignal(level, sourcePos, direction, false, channel);
    }

    private static void mergeSideValues(int[] combined, int[] side) {
        for (SignalChannel channel : CHANNELS) {
            int index = channel.ordinal(); combined[index] = Math.max(combined[index], side[index]);
        }
    }

    /**
     * Rear 0 or side above rear gives 0 in both modes. Otherwise subtract mode returns rear minus
     * side and compare mode returns rear. Example: rear 10, side 4 gives 6 or 10; side 12 gives 0.
     */
    private static int comparatorValue(BlockState state, int rear, int side) {
        return rear == 0 || side > rear ? 0 : state.getValue(ComparatorBlock.MODE) == ComparatorMode.SUBTRACT ? rear - side : rear;
    }

    /**
     * Decides whether a source on a given side may connect to this diode's endpoint. Repeaters
     * only have input and output endpoints; comparators also accept the left and right sides. An
     * endpoint with no mask accepts every source; otherwise the masks must share a channel.
     */
    public static boolean endpointAccepts(BlockGetter level, BlockPos diodePos, BlockState state, Direction directionFromSource, int sourceMask) {
        if (!(state.getBlock() instanceof DiodeBlock) || !state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) return false;
        // directionFromSource is reversed so that it points from the diode toward the source,
        // matching inputDirection and the side directions.
        Direction facing = inputDirection(state), left = sideDirections(state)[0], directionFromDiode = directionFromSource.getOpposite();
        FilterEndpoint endpoint;
        if (directionFromDiode == facing) endpoint = FilterEndpoint.INPUT;
        else if (directionFromDiode == facing.getOpposite()) endpoint = FilterEndpoint.OUTPUT;
        else if (state.getBlock() instanceof ComparatorBlock && directionFromDiode == left) endpoint = FilterEndpoint.LEFT;
        else if (state.getBlock() instanceof ComparatorBlock && directionFromDiode == sideDirections(state)[1]) endpoint = FilterEndpoint.RIGHT;
        else return false;
        int endpointMask = 0;
        // Client levels read the synced cache, server levels the live filter, and any other getter
        // the cache of the current render dimension. With no render dimension the mask stays 0, so
        // the source is accepted.
        if (level instanceof Level realLevel && realLevel.isClientSide) endpointMask = SyncedFilterCache.mask(realLevel.dimension().location(), diodePos, endpoint);
        else if (level instanceof Level realLevel) { ComponentFilter filter = FilterManager.get(realLevel, diodePos); endpointMask = filter == null ? 0 : filter.mask(endpoint); }
        else { ResourceLocation renderDimension = SyncedFilterCache.renderDimension(); if (renderDimension != null) endpointMask = SyncedFilterCache.mask(renderDimension, diodePos, endpoint); }
        if (endpointMask == 0) return true;
        return (endpointMask & sourceMask) != 0;
    }

    /** Reads the rear input per channel; analog sources are mapped into the planes selected by their own output filter. */
    private static int[] comparatorRearValues(Level level, BlockPos pos, BlockState state) {
        // Red, blue and yellow are read directly from the input side before any analog source is
        // considered.
        int[] values = new int[CHANNELS.length]; Direction facing = inputDirection(state); BlockPos inputPos = pos.relative(facing);
        int value = ChromaticSignals.directionalValue(level, pos, facing, SignalChannel.RED.bit(), false); BlockState inputState = level.getBlockState(inputPos);
        // For non-mounted comparators, plain wire power can raise a red reading below 15.
        if (value < 15 && !(MountedDiode.compatibleBlock(state) instanceof MountedDiode) && inputState.is(Blocks.REDSTONE_WIRE)) value = Math.max(value, inputState.getValue(RedStoneWireBlock.POWER));
        values[SignalChannel.RED.ordinal()] = value;
        values[SignalChannel.BLUE.ordinal()] = ChromaticSignals.directionalValue(level, pos, facing, SignalChannel.BLUE.bit(), false);
        values[SignalChannel.YELLOW.ordinal()] = ChromaticSignals.directionalValue(level, pos, facing, SignalChannel.YELLOW.bit(), false);
        // An analog block directly at the input replaces the red reading, even a stronger wire
        // value. If that block has an output filter, all channels are cleared and the analog
        // strength goes only into the filter's channels.
        if (inputState.hasAnalogOutputSignal()) {
            int analog = inputState.getAnalogOutputSignal(level, inputPos);
            ComponentFilter sourceFilter = FilterManager.get(level, inputPos);
            int outputMask = sourceFilter == null ? 0 : Byte.toUnsignedInt(sourceFilter.outputMask());
            if (outputMask == 0) values[SignalChannel.RED.ordinal()] = analog; else { Arrays.fill(values, 0); mapAnalog(values, outputMask, analog); }
        }
        else if (value < 15 && inputState.isRedstoneConductor(level, inputPos)) {
            // A full solid block makes the comparator read the analog source or item frame behind it.
            BlockPos throughPos = inputPos.relative(facing); BlockState throughState = level.getBlockState(throughPos);
            // Integer.MIN_VALUE marks that no analog block or qualifying frame is present.
            int throughValue = throughState.hasAnalogOutputSignal() ? throughState.getAnalogOutputSignal(level, throughPos) : Integer.MIN_VALUE;
            // Only frames in the block behind the conductor that face the comparator's input
            // direction are collected.
            List<ItemFrame> frames = level.getEntitiesOfClass(ItemFrame.class, new AABB(throughPos), frame -> frame.getDirection() == facing);
            // A frame counts only when exactly one qualifies; none or several are ignored.
            int frameValue = frames.size() == 1 ? frames.getFirst().getAnalogOutput() : Integer.MIN_VALUE;
            if (throughValue != Integer.MIN_VALUE) {
                ComponentFilter sourceFilter = FilterManager.get(level, throughPos);
                int outputMask = sourceFilter == null ? 0 : Byte.toUnsignedInt(sourceFilter.outputMask());
                // Unfiltered, red is the larger of block and frame. Filtered, red takes the frame
                // (or 0) and the block's strength is mapped into the filter's channels, raising
                // red further if red is among them.
                if (outputMask == 0) values[SignalChannel.RED.ordinal()] = Math.max(throughValue, frameValue);
                else { values[SignalChannel.RED.ordinal()] = frameValue == Integer.MIN_VALUE ? 0 : frameValue; mapAnalog(values, outputMask, throughValue); }
            } else if (frameValue != Integer.MIN_VALUE) values[SignalChannel.RED.ordinal()] = frameValue;
        }
        return values;
    }

    /**
     * Mounted variants define their own input direction; plain diodes use HORIZONTAL_FACING.
     */
    public static Direction inputDirection(BlockState state) {
        if (MountedDiode.compatibleBlock(state) instanceof MountedDiode mounted) return mounted.inputDirection(state);
        return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    /**
     * Index 0 is left and index 1 is right; the plain case turns the input direction
     * counter-clockwise and clockwise.
     */
    public static Direction[] sideDirections(BlockState state) {
        if (MountedDiode.compatibleBlock(state) instanceof MountedDiode mounted) return mounted.sideDirections(state);
        Direction facing = inputDirection(state); return new Direction[] { facing.getCounterClockWise(), facing.getClockWise() };
    }
    /**
     * Only raises values, so existing readings in the masked channels survive when they are
     * stronger.
     */
    private static void mapAnalog(int[] values, int outputMask, int strength) { for (SignalChannel channel : CHANNELS) if ((outputMask & channel.bit()) != 0) values[channel.ordinal()] = Math.max(values[channel.ordinal()], strength); }
    /**
     * Writes the same strength into each masked channel, keeping only its low 4 bits; a strength
     * of 17 would store 1. Example: red and blue at 15 fill both of their nibbles with 0xF.
     */
    private static int pack(int mask, int strength) { int packed = 0; for (SignalChannel channel : CHANNELS) if ((mask & channel.bit()) != 0) packed |= (strength & 0xF) << (channel.ordinal() * 4); return packed; }
    /**
     * Shifts the channel's nibble down and masks it, so the result is always between 0 and 15.
     */
    private static int unpack(int packed, SignalChannel channel) { return (packed >> (channel.ordinal() * 4)) & 0xF; }
    /**
     * Public access to unpack for callers outside this class.
     */
    public static int channelValue(int packed, SignalChannel channel) { return unpack(packed, channel); }
}
