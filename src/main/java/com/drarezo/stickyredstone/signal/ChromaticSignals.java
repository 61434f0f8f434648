/*
 * Computes redstone strength per colour channel by choosing, block by block, who answers:
 * companion mods, diodes, link blocks, filtered components, chromatic sources, compat dusts,
 * vanilla wire, or plain vanilla blocks, which count only on RED. signal() combines what the block
 * at a position emits with the direct power its neighbours push into it when it conducts. A
 * thread-local path set stops re-entrant queries for the same level, position and channel.
 * Thread-local suppression state lets callers blank out dust output on chosen channels while they
 * run a query. The remaining helpers combine these per-position reads over neighbours, channel
 * masks, control sides and piston positions.
 */
package com.drarezo.stickyredstone.signal;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.ChromaticSignalBlock;
import com.drarezo.stickyredstone.block.MountedDiode;
import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.compat.ChromaticFocusedCompat;
import com.drarezo.stickyredstone.compat.CompanionSignals;
import com.drarezo.stickyredstone.compat.CreateRedstoneLinkCompat;
import com.drarezo.stickyredstone.compat.WaterproofRedstoneCompat;
import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterManager;

import java.util.HashSet;
import java.util.Set;
import java.util.function.IntSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class ChromaticSignals {
    /**
     * Cached once, because each values() call returns a fresh array and these loops run on every
     * signal query.
     */
    private static final Direction[] DIRECTIONS = Direction.values();
    private static final SignalChannel[] CHANNELS = SignalChannel.values();
    // Positions currently being evaluated on this thread; guards against recursive signal loops.
    private static final ThreadLocal<Set<SignalPathKey>> SIGNAL_PATH = ThreadLocal.withInitial(HashSet::new);
    // Bit set of channels whose dust output is ignored while evaluating on this thread.
    private static final ThreadLocal<Integer> SUPPRESSED_DUST_CHANNELS = ThreadLocal.withInitial(() -> 0);
    /**
     * Nesting counter: while it is above zero, RED dust and wire output reads as 0 through
     * dustSignalSuppressed.
     */
    private static final ThreadLocal<Integer> VANILLA_WIRE_SCAN_DEPTH = ThreadLocal.withInitial(() -> 0);

    private ChromaticSignals() {
    }

    /**
     * Must be paired with endVanillaWireScan. A counter is used instead of a flag so that nested
     * scans keep suppression on until the outermost one ends.
     */
    public static void beginVanillaWireScan() {
        VANILLA_WIRE_SCAN_DEPTH.set(VANILLA_WIRE_SCAN_DEPTH.get() + 1);
    }

    public static void endVanillaWireScan() {
        int depth = VANILLA_WIRE_SCAN_DEPTH.get() - 1;
        // At zero, or below if end is called more often than begin, the thread-local is dropped
        // instead of being stored, so the next read starts again at 0.
        if (depth <= 0) {
            VANILLA_WIRE_SCAN_DEPTH.remove();
        } else {
            VANILLA_WIRE_SCAN_DEPTH.set(depth);
        }
    }

    public static boolean isVanillaWireScan() {
        return VANILLA_WIRE_SCAN_DEPTH.get() > 0;
    }

    /**
     * Short alias for signal(), with the same recursion guard.
     */
    public static int at(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        return signal(level, pos, from, channel);
    }

    /**
     * `from` follows the vanilla getSignal convention: it is the direction that points from the
     * querying block toward pos, as in bestNeighborSignal.
     */
    public static int signal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        Set<SignalPathKey> path = SIGNAL_PATH.get();
        // The key is built from an immutable copy, so a mutable position that a caller reuses
        // cannot change an entry already in the set. The channel is part of the key, so the same
        // position may be on the path once for each channel.
        SignalPathKey key = new SignalPathKey(level, pos.immutable(), channel);
        // A query that is already in progress for this key returns 0 instead of recursing, which
        // breaks cycles such as two blocks that feed each other.
        if (!path.add(key)) {
            return 0;
        }
        try {
            BlockState state = level.getBlockState(pos);
            int weak = weakSignal(level, pos, state, from, channel);
            // Non-conducting blocks only pass on what they emit. Conducting blocks also carry the
            // strongest direct power from their six neighbours.
            if (!state.shouldCheckWeakPower(level, pos, from)) {
                return weak;
            }
            return Math.max(weak, directSignalTo(level, pos, channel));
        } finally {
            path.remove(key);
            if (path.isEmpty()) {
                SIGNAL_PATH.remove();
            }
        }
    }

    public static int weakSignal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        return weakSignal(level, pos, level.getBlockState(pos), from, channel);
    }

    /**
     * The checks are ordered and the first match wins. Suppression comes first, so suppressed dust
     * reads 0 even if a companion mod would have claimed it. A negative companion result means the
     * companion did not handle the block.
     */
    public static int weakSignal(Level level, BlockPos pos, BlockState state, Direction from, SignalChannel channel) {
        Block block = state.getBlock();
        if (dustSignalSuppressed(channel) && isWireForChannel(state, channel)) {
            return 0;
        }
        int companion = CompanionSignals.foreignSignal(level, pos, state, from, channel, false);
        if (companion >= 0) {
            return companion;
        }
        if (block instanceof DiodeBlock) {
            int diode = 0;
            // A diode answers only while powered and only when the query direction equals
            // DiodeSignals.inputDirection. Diodes that DiodeSignals manages give their per-channel
            // output; unmanaged diodes fall back to vanilla strength on RED. Traces attached to
            // the diode can still raise the result.
            if (state.getValue(BlockStateProperties.POWERED) && DiodeSignals.inputDirection(state) == from) {
                diode = DiodeSignals.handlesOutput(level, pos)
                        ? DiodeSignals.output(level, pos, channel)
                        : channel == SignalChannel.RED ? state.getSignal(level, pos, from) : 0;
            }
            return Math.max(diode, ChromaticDustBlock.attachedTraceSignal(level, pos, from, channel));
        }
        if (CreateRedstoneLinkCompat.isLink(state)) {
            return CreateRedstoneLinkCompat.signal(level, pos, from, channel);
        }
        // A filter with a non-zero output mask re-colours the block: the channels in the mask get
        // the block's strongest raw output and all other channels get 0. Example: a vanilla lever
        // at 15 with only the BLUE bit in its mask reads 15 on BLUE and 0 on RED.
        ComponentFilter filter = FilterManager.get(level, pos);
        if (filter != null && filter.outputMask() != 0) {
            // The mask is a byte, so it is widened without sign extension before the bit test;
            // otherwise a high bit would set every upper bit.
            int outputBits = Byte.toUnsignedInt(filter.outputMask());
            if ((outputBits & channel.bit()) == 0) {
                return 0;
            }
            return rawSourceSignal(level, pos, state, from, false);
        }
        if (block instanceof ChromaticSignalSource source) {
            return source.chromaticSignal(level, pos, from, channel);
        }
        if (ChromaticFocusedCompat.isDust(state)) {
            return ChromaticFocusedCompat.signal(level, pos, state, from, channel, false);
        }
        if (WaterproofRedstoneCompat.isDust(state)) {
            return WaterproofRedstoneCompat.signal(level, pos, state, from, channel, false);
        }
        if (block instanceof RedStoneWireBlock) {
            if (channel != SignalChannel.RED) {
                return 0;
            }
            return state.getSignal(level, pos, from);
        }
        // Unfiltered levers, buttons and pressure plates emit on every channel. A filter with a
        // zero output mask reaches this line with filter non-null, so such blocks then fall
        // through to RED only.
        if (channel != SignalChannel.RED && filter == null && isNeutralActivator(block)) {
            return state.getSignal(level, pos, from);
        }
        // All other blocks keep their vanilla strength, but only on RED.
        return channel == SignalChannel.RED ? state.getSignal(level, pos, from) : 0;
    }

    /**
     * Mirrors weakSignal step for step, using strong (direct) power queries so that blocks conduct
     * it to their neighbours.
     */
    public static int directSignal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();
        if (dustSignalSuppressed(channel) && isWireForChannel(state, channel)) {
            return 0;
        }
        int companion = CompanionSignals.foreignSignal(level, pos, state, from, channel, true);
        if (companion >= 0) {
            return companion;
        }
        if (block instanceof DiodeBlock) {
            int diode = 0;
            if (state.getValue(BlockStateProperties.POWERED) && DiodeSignals.inputDirection(state) == from) {
                diode = DiodeSignals.handlesOutput(level, pos)
                        ? DiodeSignals.output(level, pos, channel)
                        : channel == SignalChannel.RED ? state.getDirectSignal(level, pos, from) : 0;
            }
            return Math.max(diode, ChromaticDustBlock.attachedTraceSignal(level, pos, from, channel));
        }
        if (CreateRedstoneLinkCompat.isLink(state)) {
            return CreateRedstoneLinkCompat.directSignal(level, pos, from, channel);
        }
        ComponentFilter filter = FilterManager.get(level, pos);
        if (filter != null && filter.outputMask() != 0) {
            int outputBits = Byte.toUnsignedInt(filter.outputMask());
            if ((outputBits & channel.bit()) == 0) {
                return 0;
            }
            return rawSourceSignal(level, pos, state, from, true);
        }
        if (block instanceof ChromaticSignalSource source) {
            return source.chromaticDirectSignal(level, pos, from, channel);
        }
        if (ChromaticFocusedCompat.isDust(state)) {
            return ChromaticFocusedCompat.signal(level, pos, state, from, channel, true);
        }
        if (WaterproofRedstoneCompat.isDust(state)) {
            return WaterproofRedstoneCompat.signal(level, pos, state, from, channel, true);
        }
        if (block instanceof RedStoneWireBlock) {
            return channel == SignalChannel.RED ? state.getDirectSignal(level, pos, from) : 0;
        }
        if (channel != SignalChannel.RED && filter == null && isNeutralActivator(block)) {
            return state.getDirectSignal(level, pos, from);
        }
        return channel == SignalChannel.RED ? state.getDirectSignal(level, pos, from) : 0;
    }

    /**
     * Chromatic sources report the strongest output across all channels. Other blocks report their
     * vanilla weak or direct signal.
     */
    private static int rawSourceSignal(Level level, BlockPos pos, BlockState state, Direction from, boolean direct) {
        if (state.getBlock() instanceof ChromaticSignalSource source) {
            int strongest = 0;
            for (SignalChannel candidate : CHANNELS) {
                int value = direct
                        ? source.chromaticDirectSignal(level, pos, from, candidate)
                        : source.chromaticSignal(level, pos, from, candidate);
                strongest = Math.max(strongest, value);
            }
            return strongest;
        }
        return direct ? state.getDirectSignal(level, pos, from) : state.getSignal(level, pos, from);
    }

    /**
     * Strongest direct power pushed into pos by its six neighbours. It stops at 15, since a higher
     * value cannot raise the result.
     */
    public static int directSignalTo(Level level, BlockPos pos, SignalChannel channel) {
        int strongest = 0;
        for (Direction direction : DIRECTIONS) {
            BlockPos sourcePos = pos.relative(direction);
            strongest = Math.max(strongest, directSignal(level, sourcePos, direction, channel));
            if (strongest >= 15) {
                return 15;
            }
        }
        return strongest;
    }

    public static boolean hasSignal(Level level, BlockPos pos, Direction from, SignalChannel channel) {
        return signal(level, pos, from, channel) > 0;
    }

    /**
     * Each neighbour is queried with the direction pointing from pos toward it, and the scan stops
     * early once it reaches 15.
     */
    public static int bestNeighborSignal(Level level, BlockPos pos, SignalChannel channel) {
        int strongest = 0;
        for (Direction direction : DIRECTIONS) {
            strongest = Math.max(strongest, signal(level, pos.relative(direction), direction, channel));
            if (strongest >= 15) {
                return 15;
            }
        }
        return strongest;
    }

    /**
     * Reads a component's control input. With diodesOnly set, only a diode's direct output counts.
     * Otherwise, redstone blocks, chromatic signal blocks, dust and vanilla wire report their full
     * or stored power whatever `from` is, and every other block goes through directSignal.
     */
    public static int controlInputSignal(
            Level level,
            BlockPos pos,
            Direction from,
            boolean diodesOnly,
            SignalChannel channel
    ) {
        BlockState state = level.getBlockState(pos);
        if (diodesOnly) {
            return state.getBlock() instanceof DiodeBlock ? directSignal(level, pos, from, channel) : 0;
        }
        if (state.is(Blocks.REDSTONE_BLOCK)) {
            return channel == SignalChannel.RED ? 15 : 0;
        }
        if (state.getBlock() instanceof ChromaticSignalBlock signalBlock) {
            return signalBlock.mask().contains(channel) ? 15 : 0;
        }
        if (state.getBlock() instanceof ChromaticDustBlock) {
            return dustPower(level, pos, channel);
        }
        if (state.getBlock() instanceof RedStoneWireBlock) {
            // Reads the wire's POWER property instead of its emitted signal, so the answer does
            // not depend on which sides the wire connects to.
            return channel == SignalChannel.RED ? state.getValue(RedStoneWireBlock.POWER) : 0;
        }
        return directSignal(level, pos, from, channel);
    }

    /**
     * A vanilla signal query in which chromatic dust and vanilla wire at pos always count as 0.
     */
    public static int directVanilla(Level level, BlockPos pos, Direction from) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChromaticDustBlock || state.getBlock() instanceof RedStoneWireBlock) {
            return 0;
        }
        return level.getSignal(pos, from);
    }

    /**
     * The strongest RED input from the neighbours with all RED dust and wire output blanked, so
     * that only non-dust sources are counted.
     */
    public static int externalRedWireStrength(Level level, BlockPos start) {
        return withDustSignalsSuppressed(SignalChannel.RED, () -> bestNeighborSignal(level, start, SignalChannel.RED));
    }

    /**
     * The channel bit is ORed into whatever is already suppressed, and the earlier set is restored
     * afterwards, so calls can nest. Example: BLUE already suppressed, RED added: both read 0
     * inside the action, and only BLUE is suppressed again once it returns.
     */
    public static int withDustSignalsSuppressed(SignalChannel channel, IntSupplier action) {
        int previous = SUPPRESSED_DUST_CHANNELS.get();
        SUPPRESSED_DUST_CHANNELS.set(previous | channel.bit());
        try {
            return action.getAsInt();
        } finally {
            if (previous == 0) {
                SUPPRESSED_DUST_CHANNELS.remove();
            } else {
                SUPPRESSED_DUST_CHANNELS.set(previous);
            }
        }
    }

    private static boolean dustSignalSuppressed(SignalChannel channel) {
        // RED is also suppressed for the whole of a vanilla wire scan, even though its bit is not
        // set.
        return (SUPPRESSED_DUST_CHANNELS.get() & channel.bit()) != 0
                || (channel == SignalChannel.RED && isVanillaWireScan());
    }

    public static boolean isDustSignalSuppressed(SignalChannel channel) {
        return dustSignalSuppressed(channel);
    }

    /**
     * Chromatic dust counts as wire on every channel. Compat dusts count only on the channels in
     * their mask, and the first non-null mask decides. Vanilla wire counts only on RED.
     */
    private static boolean isWireForChannel(BlockState state, SignalChannel channel) {
        if (state.getBlock() instanceof ChromaticDustBlock) {
            return true;
        }
        ChannelMask external = ChromaticFocusedCompat.dustMask(state);
        if (external != null) {
            return external.contains(channel);
        }
        ChannelMask waterproof = WaterproofRedstoneCompat.dustMask(state);
        if (waterproof != null) {
            return waterproof.contains(channel);
        }
        return channel == SignalChannel.RED && state.getBlock() instanceof RedStoneWireBlock;
    }

    private static int dustPower(Level level, BlockPos pos, SignalChannel channel) {
        // Reads stored power from the block entity, without looking at which way the dust
        // connects. A trace carrier reports its strongest trace over all six support faces. Any
        // other block entity, or none, gives 0.
        if (level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity dust) {
            return dust.power(channel);
        }
        if (level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier) {
            int strongest = 0;
            for (Direction support : DIRECTIONS) {
                strongest = Math.max(strongest, carrier.chromaticRedstone$traces().power(support, channel));
            }
            return strongest;
        }
        return 0;
    }

    private static boolean isNeutralActivator(Block block) {
        return block instanceof LeverBlock
                || block instanceof ButtonBlock
                || block instanceof BasePressurePlateBlock;
    }

    /**
     * For each channel in the mask, takes the strongest neighbour signal. The result is the
     * weakest of those, or 0 as soon as any selected channel is absent. Example: RED|BLUE with RED
     * 12 and BLUE 7 gives 7. If no bits are set, 15 is returned.
     */
    public static int requiredValue(Level level, BlockPos pos, int maskBits) {
        int value = 15;
        for (SignalChannel channel : CHANNELS) {
            if ((maskBits & channel.bit()) != 0) {
                int found = 0;
                for (Direction direction : DIRECTIONS) {
                    found = Math.max(found, at(level, pos.relative(direction), direction, channel));
                }
                if (found == 0) {
                    return 0;
                }
                value = Math.min(value, found);
            }
        }
        return value;
    }

    /**
     * Reads one input side for each channel in the mask. With requireAll, the result is the
     * weakest channel, or 0 if any channel is missing; otherwise it is the strongest channel. With
     * requireAll and no bits set, 15 is returned.
     */
    public static int directionalValue(
            Level level,
            BlockPos componentPos,
            Direction inputDirection,
            int maskBits,
            boolean requireAll
    ) {
        BlockPos sourcePos = componentPos.relative(inputDirection);
        BlockState sourceState = level.getBlockState(sourcePos);
        BlockState componentState = level.getBlockState(componentPos);
        int result = requireAll ? 15 : 0;
        for (SignalChannel channel : CHANNELS) {
            if ((maskBits & channel.bit()) != 0) {
                int value;
                // Dust and trace carriers are read on the face the component is mounted on: a
                // mounted diode's support direction, otherwise DOWN for floor placement.
                if (sourceState.getBlock() instanceof ChromaticDustBlock) {
                    Direction support = level.getBlockState(componentPos).getBlock() instanceof MountedDiode mounted
                            ? mounted.supportDirection(level.getBlockState(componentPos))
                            : Direction.DOWN;
                    value = ChromaticDustBlock.powerOnSupport(level, sourcePos, support, channel);
                } else if (level.getBlockEntity(sourcePos) instanceof MountedTraceCarrier) {
                    Direction support = level.getBlockState(componentPos).getBlock() instanceof MountedDiode mounted
                            ? mounted.supportDirection(level.getBlockState(componentPos))
                            : Direction.DOWN;
                    value = ChromaticDustBlock.powerOnSupport(level, sourcePos, support, channel);
                } else if (sourceState.getBlock() instanceof RedStoneWireBlock) {
                    // Vanilla wire lies only on floors, so it feeds a component only when the
                    // component sits on the floor, and only on RED.
                    boolean matchingSurface = !(componentState.getBlock() instanceof MountedDiode mounted)
                            || mounted.supportDirection(componentState) == Direction.DOWN;
                    value = matchingSurface && channel == SignalChannel.RED
                            ? sourceState.getValue(RedStoneWireBlock.POWER)
                            : 0;
                } else {
                    // The component's own position is excluded, so its output cannot reach it
                    // again through a conducting block and feed back into its own input.
                    value = signalExcluding(level, sourcePos, inputDirection, channel, componentPos);
                }
                // Mounted diodes also take the trace stored at their own position on the input
                // face, and their corner input, whichever is stronger.
                if (componentState.getBlock() instanceof MountedDiode) {
                    value = Math.max(
                            value,
                            ChromaticDustBlock.powerOnSupport(level, componentPos, inputDirection, channel)
                    );
                    value = Math.max(value, MountedDiode.cornerInput(level, componentPos, channel));
                }
                if (requireAll && value == 0) {
                    return 0;
                }
                result = requireAll ? Math.min(result, value) : Math.max(result, value);
            }
        }
        return result;
    }

    // Like signal(), but ignores direct power coming from the excluded neighbour.
    private static int signalExcluding(
            Level level,
            BlockPos pos,
            Direction from,
            SignalChannel channel,
            BlockPos excludedSource
    ) {
        // Shares the SIGNAL_PATH guard with signal(), so the two functions cannot recurse into
        // each other through the same position and channel.
        Set<SignalPathKey> path = SIGNAL_PATH.get();
        SignalPathKey key = new SignalPathKey(level, pos.immutable(), channel);
        if (!path.add(key)) {
            return 0;
        }
        try {
            BlockState state = level.getBlockState(pos);
            int strongest = weakSignal(level, pos, state, from, channel);
            if (!state.shouldCheckWeakPower(level, pos, from)) {
                return strongest;
            }
            for (Direction direction : DIRECTIONS) {
                BlockPos directSource = pos.relative(direction);
                if (directSource.equals(excludedSource)) {
                    continue;
                }
                strongest = Math.max(strongest, directSignal(level, directSource, direction, channel));
                if (strongest >= 15) {
                    return 15;
                }
            }
            return strongest;
        } finally {
            path.remove(key);
            if (path.isEmpty()) {
                SIGNAL_PATH.remove();
            }
        }
    }

    public static boolean powersAttachedBlock(
            Level level,
            BlockPos supportPos,
            Direction vanillaQueryDirection,
            Direction towardTorch,
            ChannelMask mask
    ) {
        // True only if every channel in the mask has a signal at supportPos. An empty mask gives
        // true.
        for (SignalChannel channel : CHANNELS) {
            if (mask.contains(channel) && !hasSignal(level, supportPos, vanillaQueryDirection, channel)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strongest BLUE or YELLOW input from the six neighbours; RED input is ignored.
     */
    public static int strongestColoredInput(Level level, BlockPos pos) {
        int value = 0;
        for (Direction direction : DIRECTIONS) {
            BlockPos source = pos.relative(direction);
            value = Math.max(value, at(level, source, direction, SignalChannel.BLUE));
            value = Math.max(value, at(level, source, direction, SignalChannel.YELLOW));
        }
        return value;
    }

    public static int strongestColoredPistonInput(Level level, BlockPos pos, Direction facing) {
        return pistonInput(level, pos, facing, SignalChannel.BLUE.bit() | SignalChannel.YELLOW.bit(), false);
    }

    /**
     * `selected` records whether any channel was asked for, so an empty mask gives 0 even with
     * requireAll, where the starting value would otherwise be 15. The early return at 15 applies
     * only in any-channel mode.
     */
    public static int pistonInput(Level level, BlockPos pos, Direction facing, int maskBits, boolean requireAll) {
        int result = requireAll ? 15 : 0;
        boolean selected = false;
        for (SignalChannel channel : CHANNELS) {
            if ((maskBits & channel.bit()) != 0) {
                selected = true;
                int value = pistonInput(level, pos, facing, channel);
                if (requireAll && value == 0) {
                    return 0;
                }
                result = requireAll ? Math.min(result, value) : Math.max(result, value);
                if (!requireAll && result >= 15) {
                    return 15;
                }
            }
        }
        return selected ? result : 0;
    }

    // Checks the neighbours except the facing side, the piston block itself, and the quasi-connectivity positions above.
    private static int pistonInput(Level level, BlockPos pos, Direction facing, SignalChannel channel) {
        int value = 0;
        for (Direction direction : DIRECTIONS) {
            if (direction == facing) continue;
            BlockPos source = pos.relative(direction);
            value = Math.max(value, at(level, source, direction, channel));
            if (value >= 15) return 15;
        }
        // Queries the piston's own position, so power that a conducting piston block carries from
        // its neighbours is counted.
        value = Math.max(value, at(level, pos, Direction.DOWN, channel));
        if (value >= 15) return 15;
        BlockPos above = pos.above();
        for (Direction direction : DIRECTIONS) {
            // DOWN from the block above is the piston itself, which was already checked.
            if (direction == Direction.DOWN) continue;
            BlockPos source = above.relative(direction);
            value = Math.max(value, at(level, source, direction, channel));
            if (value >= 15) return 15;
        }
        return value;
    }

    /**
     * Equality covers level, position and channel, so the same coordinates in different levels are
     * tracked separately.
     */
    private record SignalPathKey(Level level, BlockPos pos, SignalChannel channel) {
    }
}
