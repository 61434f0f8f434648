/*
 * Static entry points that decide whether a block can carry a channel filter, look up its stored
 * filter, and turn the filter's masks into signal decisions. Most public lookups first require
 * component filters to be enabled and the level to be a server level, and otherwise answer null,
 * false or -1. A stored filter is used only while its block id matches the block now at that
 * position, or when the position holds a moving piston that carries a piston's filter. Block
 * classification combines Create compatibility checks, two block tags, and vanilla signal-source
 * status.
 */
package com.drarezo.stickyredstone.filter;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.compat.ChromaticFocusedCompat;
import com.drarezo.stickyredstone.compat.CreateRedstoneLinkCompat;
import com.drarezo.stickyredstone.compat.CreateSignalReceiverCompat;
import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.signal.ChromaticSignals;
import com.drarezo.stickyredstone.signal.DiodeSignals;
import com.drarezo.stickyredstone.signal.SignalChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class FilterManager {
    /**
     * Cached enum order; mappedInput pairs channels by their position in this order.
     */
    private static final SignalChannel[] CHANNELS = SignalChannel.values();
    private static final TagKey<Block> FILTERABLE_COMPONENTS = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("sticky_redstone", "filterable_components"));
    private static final TagKey<Block> SIGNAL_SOURCES = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("sticky_redstone", "filter_sources"));

    private FilterManager() {}

    /**
     * True only when filters are enabled, the level is a server level, and a filter matching the
     * current block exists.
     */
    public static boolean hasStoredFilter(Level level, BlockPos pos) {
        return ChromaticConfig.componentFiltersEnabled() && level instanceof ServerLevel serverLevel
                && get(serverLevel, pos, level.getBlockState(pos)) != null;
    }
    public static boolean hasInputFilter(Level level, BlockPos pos) {
        if (!ChromaticConfig.componentFiltersEnabled() || !(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        ComponentFilter filter = get(serverLevel, pos, level.getBlockState(pos));
        return filter != null && filter.inputMask() != 0;
    }

    public static ComponentFilter get(Level level, BlockPos pos) {
        if (!ChromaticConfig.componentFiltersEnabled()) return null;
        if (level instanceof ServerLevel serverLevel) {
            return get(serverLevel, pos, level.getBlockState(pos));
        }
        return null;
    }

    /**
     * If the stored filter was made for "minecraft:repeater" but a comparator now stands there,
     * the ids differ and null is returned, so a stale filter is ignored without being deleted.
     */
    private static ComponentFilter get(ServerLevel level, BlockPos pos, BlockState state) {
        ComponentFilter filter = ChromaticFocusedCompat.filter(level, pos);
        if (filter == null) {
            return null;
        }
        String current = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        if (current.equals(filter.blockId())) {
            return filter;
        }
        // A moving piston keeps the filter stored for the piston it came from.
        return state.is(Blocks.MOVING_PISTON)
                && (filter.blockId().equals("minecraft:piston") || filter.blockId().equals("minecraft:sticky_piston"))
                ? filter
                : null;
    }

    /**
     * Returns -1 when there is no filter or its input mask is zero; otherwise it passes the input
     * bits to ChromaticSignals for the value the filter requires.
     */
    public static int filteredInput(Level level, BlockPos pos) {
        ComponentFilter filter = get(level, pos);
        int bits = filter == null ? 0 : Byte.toUnsignedInt(filter.inputMask());
        return bits == 0 ? -1 : ChromaticSignals.requiredValue(level, pos, bits);
    }

    /**
     * Does not check whether filters are enabled. On a client level the filter is null, so every
     * receiver passes.
     */
    public static boolean acceptsUnfilteredColored(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!isReceiver(state)) return false;
        ComponentFilter filter = level instanceof ServerLevel serverLevel ? get(serverLevel, pos, state) : null;
        return filter == null || filter.inputMask() == 0;
    }

    /**
     * Same -1 sentinel as filteredInput; requireAll is passed through to ChromaticSignals.
     */
    public static int directionalInput(Level level, BlockPos componentPos, Direction inputDirection, boolean requireAll) {
        ComponentFilter filter = get(level, componentPos);
        return filter == null || filter.inputMask() == 0 ? -1 :
                ChromaticSignals.directionalValue(level, componentPos, inputDirection,
                        Byte.toUnsignedInt(filter.inputMask()), requireAll);
    }

    /**
     * Picks the input channel that feeds a given output, or null when that output is blocked. With
     * inputs {A,B} and outputs {C,D} in enum order, C has index 0 and maps to A, while D has index
     * 1 and maps to B. A third output E would get min(2,1) = 1 and also map to B.
     */
    public static SignalChannel mappedInput(ComponentFilter filter, SignalChannel output) {
        int inputBits = Byte.toUnsignedInt(filter.inputMask());
        int outputBits = Byte.toUnsignedInt(filter.outputMask());
        // With no output mask, a channel passes through only if the input mask is empty or
        // contains it.
        if (outputBits == 0) {
            return inputBits == 0 || (inputBits & output.bit()) != 0 ? output : null;
        }
        // A channel outside a non-empty output mask is never emitted.
        if ((outputBits & output.bit()) == 0) return null;
        // A channel listed on both sides passes straight through before any positional pairing.
        if (inputBits == 0 || (inputBits & output.bit()) != 0) return output;

        SignalChannel firstInput = null;
        int inputCount = 0;
        for (SignalChannel channel : CHANNELS) {
            if ((inputBits & channel.bit()) != 0) {
                if (firstInput == null) firstInput = channel;
                inputCount++;
            }
        }
        // A single input feeds every listed output.
        if (inputCount == 1) return firstInput;
        int outputIndex = 0;
        for (SignalChannel channel : CHANNELS) {
            if ((outputBits & channel.bit()) != 0) {
                if (channel == output) break;
                outputIndex++;
            }
        }
        int wantedInput = Math.min(outputIndex, inputCount - 1);
        for (SignalChannel channel : CHANNELS) {
            if ((inputBits & channel.bit()) != 0 && wantedInput-- == 0) {
                return channel;
            }
        }
        return firstInput;
    }

    /**
     * Create links and receivers, tagged components, and any signal source except vanilla wire and
     * chromatic dust.
     */
    public static boolean isFilterable(BlockState state) {
        Block block = state.getBlock();
        return CreateRedstoneLinkCompat.isLink(state)
                || CreateSignalReceiverCompat.isReceiver(state)
                || state.is(FILTERABLE_COMPONENTS)
                || (state.isSignalSource() && !(block instanceof RedStoneWireBlock)
                && !(block instanceof ChromaticDustBlock));
    }

    /**
     * Unlike isFilterable, this excludes diodes and Create receiver links, so repeaters and
     * comparators count as filterable but not as sources.
     */
    public static boolean isSource(BlockState state) {
        Block block = state.getBlock();
        return (CreateRedstoneLinkCompat.isLink(state) && !CreateRedstoneLinkCompat.isReceiver(state))
                || state.is(SIGNAL_SOURCES)
                || (state.isSignalSource() && !(block instanceof DiodeBlock)
                && !(block instanceof RedStoneWireBlock) && !(block instanceof ChromaticDustBlock));
    }

    /**
     * Create signal receivers qualify even if they are sources; any other filterable block
     * qualifies only if it is not a source.
     */
    public static boolean isReceiver(BlockState state) {
        return isFilterable(state)
                && (CreateSignalReceiverCompat.isReceiver(state) || !isSource(state));
    }

    public static boolean isTransmitter(BlockState state) {
        return state.getBlock() instanceof RepeaterBlock || state.getBlock() instanceof ComparatorBlock;
    }

    /**
     * Reads the state's weak signal directly, with no filter lookup.
     */
    public static int rawVanillaSignal(Level level, BlockPos pos, Direction from) {
        BlockState state = level.getBlockState(pos);
        return state.getSignal(level, pos, from);
    }

    public static int rawVanillaDirectSignal(Level level, BlockPos pos, Direction from) {
        BlockState state = level.getBlockState(pos);
        return state.getDirectSignal(level, pos, from);
    }

    /**
     * Decides whether a position still emits plain red. Create receiver links defer to their
     * compat check. Blocks that cannot carry a filter, and positions with no stored filter, keep
     * emitting red.
     */
    public static boolean emitsVanillaRed(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (CreateRedstoneLinkCompat.isLink(state) && CreateRedstoneLinkCompat.isReceiver(state)) {
            return CreateRedstoneLinkCompat.emitsVanillaRed(level, pos);
        }
        // Only diodes with a horizontal facing take the diode path below.
        boolean diode = state.getBlock() instanceof DiodeBlock && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING);
        if (!diode && !canCarryStoredFilter(state)) return true;
        if (!hasStoredFilter(level, pos)) return true;
        ComponentFilter filter = level instanceof ServerLevel serverLevel ? get(serverLevel, pos, state) : null;
        // A diode whose output mask is set but excludes red is blocked; otherwise DiodeSignals
        // decides.
        if (diode) {
            if (filter != null && filter.outputMask() != 0
                    && (Byte.toUnsignedInt(filter.outputMask()) & SignalChannel.RED.bit()) == 0) {
                return false;
            }
            return DiodeSignals.emitsRed(level, pos);
        }
        // A non-empty output mask emits red only if red is among its bits; an empty mask leaves
        // red unchanged.
        if (filter != null && filter.outputMask() != 0) {
            return (Byte.toUnsignedInt(filter.outputMask()) & SignalChannel.RED.bit()) != 0;
        }
        return true;
    }

    /**
     * Moving pistons are included so a filter carried by a piston in motion is still honoured.
     */
    private static boolean canCarryStoredFilter(BlockState state) {
        return state.is(Blocks.MOVING_PISTON) || isFilterable(state);
    }
}
