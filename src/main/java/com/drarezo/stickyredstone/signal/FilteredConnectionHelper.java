/*
 * Decides whether a redstone wire connects toward one neighbor, taking per-endpoint channel
 * filters into account. decision() sorts one endpoint into unfiltered, accepting or rejecting for
 * a channel bitmask. On the client it reads the synced filter cache; on the server it reads
 * FilterManager. redstoneConnection() tries a fixed order of cases and returns the first
 * conclusive answer: suppressed steps, trace carriers, diodes, climbing onto the neighbor, the
 * neighbor itself, then the block below it. A null result leaves the choice to the caller's
 * default wiring.
 */
package com.drarezo.stickyredstone.signal;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.MountedDiode;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterEndpoint;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.filter.SyncedFilterCache;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RedstoneSide;

import org.jetbrains.annotations.Nullable;

/**
 * Filter-aware connection checks for redstone wire and filtered endpoints.
 */
public final class FilteredConnectionHelper {
    private FilteredConnectionHelper() {
    }

    /**
     * UNFILTERED means no filter applies and the caller falls through to its next rule; ACCEPT and
     * REJECT come only from a mask test.
     */
    public enum Decision {
        UNFILTERED,
        ACCEPT,
        REJECT
    }

    /**
     * Any DiodeBlock and any getter that is not a Level always yield UNFILTERED. signalMask holds
     * SignalChannel bits.
     */
    public static Decision decision(BlockGetter getter,
                                    BlockPos endpoint,
                                    BlockState endpointState,
                                    int signalMask) {
        if (!(getter instanceof Level level)
                || endpointState.getBlock() instanceof DiodeBlock) {
            return Decision.UNFILTERED;
        }
        // Signal sources are filtered on their output side, everything else
        // on its input side.
        FilterEndpoint role = endpointState.isSignalSource()
                ? FilterEndpoint.OUTPUT
                : FilterEndpoint.INPUT;

        int filterMask;
        // The client has no FilterManager data here, so it looks the endpoint up in the synced
        // cache by dimension id and position.
        if (level.isClientSide) {
            if (!SyncedFilterCache.hasFilter(level.dimension().location(), endpoint)) {
                return Decision.UNFILTERED;
            }
            filterMask = SyncedFilterCache.mask(
                    level.dimension().location(), endpoint, role);
            // A zero mask means the filter restricts no channel for this role, so everything is
            // accepted. Otherwise one shared bit is enough: mask 0b011 with signal 0b100 gives 0
            // and REJECT, while signal 0b001 gives ACCEPT.
            return filterMask == 0 || (filterMask & signalMask) != 0
                    ? Decision.ACCEPT : Decision.REJECT;
        }

        ComponentFilter filter = FilterManager.get(level, endpoint);
        if (filter == null) {
            return Decision.UNFILTERED;
        }
        filterMask = filter.mask(role);
        return filterMask == 0 || (filterMask & signalMask) != 0
                ? Decision.ACCEPT : Decision.REJECT;
    }

    /**
     * Each step either returns or falls through, so reordering the steps changes which rule wins
     * when several could apply.
     */
    public static @Nullable RedstoneSide redstoneConnection(BlockGetter level,
                                                            BlockPos wirePos,
                                                            Direction direction,
                                                            int redMask) {
        // Checked first, so a suppressed step stays disconnected even next to a matching trace
        // carrier.
        if (ChromaticDustBlock.isAutomaticRedstoneStepSuppressed(level, wirePos, direction)) {
            return RedstoneSide.NONE;
        }
        BlockPos check = wirePos.relative(direction);
        BlockState checkState = level.getBlockState(check);

        // A neighbor carrying a floor trace on one of the wire's channels
        // connects sideways.
        if (level.getBlockEntity(check) instanceof MountedTraceCarrier carrier
                && carrier.chromaticRedstone$traces().contains(Direction.DOWN)
                && (carrier.chromaticRedstone$traces().mask(Direction.DOWN).bits() & redMask) != 0) {
            return RedstoneSide.SIDE;
        }

        // Plain vanilla diodes return null and keep their default behaviour. Mounted diodes
        // connect only when standing on the floor and accepting one of the wire's channels.
        if (checkState.getBlock() instanceof DiodeBlock) {
            if (checkState.getBlock() instanceof MountedDiode diode) {
                if (diode.supportDirection(checkState) != Direction.DOWN) {
                    return RedstoneSide.NONE;
                }
                return DiodeSignals.endpointAccepts(
                        level, check, checkState, direction, redMask)
                        ? RedstoneSide.SIDE
                        : RedstoneSide.NONE;
            }
            return null;
        }

        // Climbing connection: only when the space above the wire is open and
        // the neighbor can carry something on top.
        BlockPos above = wirePos.above();
        // The wire can only climb the neighbor when the block above the wire does not conduct.
        boolean clearAbove = !level.getBlockState(above)
                .isRedstoneConductor(level, above);
        if (clearAbove) {
            // Trapdoors, hoppers and blocks with a sturdy top can hold a component on top of the
            // neighbor.
            boolean upperSupport = checkState.getBlock() instanceof TrapDoorBlock
                    || checkState.isFaceSturdy(level, check, Direction.UP)
                    || checkState.is(Blocks.HOPPER);
            if (upperSupport) {
                BlockPos climbed = check.above();
                BlockState climbedState = level.getBlockState(climbed);
                if (climbedState.getBlock() instanceof MountedDiode) {
                    // UP means the wire is drawn up the neighbor's side, which needs that face
                    // toward the wire to be sturdy; otherwise SIDE. The result is NONE if the
                    // diode's corner endpoint refuses.
                    return MountedDiode.connectsCornerEndpoint(
                            level, climbed, wirePos, Direction.DOWN, redMask)
                            ? checkState.isFaceSturdy(level, check, direction.getOpposite())
                            ? RedstoneSide.UP : RedstoneSide.SIDE : RedstoneSide.NONE;
                }
                var climbedDecision = decision(
                        level,
                        climbed,
                        level.getBlockState(climbed),
                        redMask);
                // An unfiltered block on top does not settle the climb; control falls through to
                // the neighbor's own filter.
                if (climbedDecision != Decision.UNFILTERED) {
                    return climbedDecision == Decision.REJECT
                            ? RedstoneSide.NONE
                            : checkState.isFaceSturdy(level, check, direction.getOpposite())
                            ? RedstoneSide.UP : RedstoneSide.SIDE;
                }
            }
        }

        // The neighbor itself, on the wire's level.
        var planarDecision = decision(level, check, checkState, redMask);
        if (planarDecision != Decision.UNFILTERED) {
            return planarDecision == Decision.ACCEPT
                    ? RedstoneSide.SIDE : RedstoneSide.NONE;
        }

        // A conducting neighbor stops the downward step and leaves the result to the default
        // logic.
        if (checkState.isRedstoneConductor(level, check)) return null;
        BlockPos below = check.below();
        // The downward step looks at the block one below the neighbor, diagonally down from the
        // wire.
        if (level.getBlockState(below).getBlock() instanceof MountedDiode) {
            return MountedDiode.connectsCornerEndpoint(
                    level, below, wirePos, Direction.DOWN, redMask)
                    ? RedstoneSide.SIDE : RedstoneSide.NONE;
        }
        var downwardDecision = decision(
                level,
                below,
                level.getBlockState(below),
                redMask);
        if (downwardDecision != Decision.UNFILTERED) {
            return downwardDecision == Decision.ACCEPT
                    ? RedstoneSide.SIDE : RedstoneSide.NONE;
        }
        // Red-channel dust below the neighbor, on the face toward the wire,
        // connects sideways; otherwise vanilla decides.
        return ChromaticDustBlock.hasChannelOnSupport(level, below,
                direction.getOpposite(), SignalChannel.RED)
                ? RedstoneSide.SIDE : null;
    }
}
