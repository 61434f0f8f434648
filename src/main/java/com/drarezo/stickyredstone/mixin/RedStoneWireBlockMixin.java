/*
 * Mixin that makes vanilla redstone wire work with chromatic dust, mounted diodes and filtered
 * endpoints. getConnectingSide is overridden at its start whenever the filtered helper decides.
 * getConnectionState then cuts any horizontal connection whose selected target rejects red.
 * calculateTargetStrength is bracketed by the begin/end vanilla wire scan calls and is raised to
 * the strongest red carried by nearby dust or a mounted diode corner. Placement, removal and power
 * changes refresh mounted diode corner inputs and red-bearing wall dust around the wire, on server
 * levels only.
 */
package com.drarezo.stickyredstone.mixin;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.MountedDiode;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.signal.ChromaticSignals;
import com.drarezo.stickyredstone.signal.DiodeSignals;
import com.drarezo.stickyredstone.signal.FilteredConnectionHelper;
import com.drarezo.stickyredstone.signal.SignalChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RedstoneSide;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RedStoneWireBlock.class)
public abstract class RedStoneWireBlockMixin {

    @Inject(method = "onPlace", at = @At("RETURN"))
    private void chromaticRedstone$refreshWallEdgesAfterPlacement(
            BlockState state, Level level, BlockPos pos,
            BlockState oldState, boolean movedByPiston, CallbackInfo ci) {
        // Skipped when the old state was already this wire, so state changes of existing wire do
        // not trigger a refresh.
        if (!oldState.is(state.getBlock())) refreshRedWallEdges(level, pos);
    }

    @Inject(method = "onRemove", at = @At("RETURN"))
    private void chromaticRedstone$refreshWallEdgesAfterRemoval(
            BlockState state, Level level, BlockPos pos,
            BlockState newState, boolean movedByPiston, CallbackInfo ci) {
        // Skipped when the wire is only replaced by another wire state; only real removal
        // refreshes the edges.
        if (!newState.is(state.getBlock())) refreshRedWallEdges(level, pos);
    }

    @Inject(method = "updatePowerStrength", at = @At("RETURN"))
    private void chromaticRedstone$refreshWallEdgesAfterPowerChange(
            Level level, BlockPos pos, BlockState previousState, CallbackInfo ci) {
        // previousState is the argument given to updatePowerStrength; the current state is read
        // back to see whether POWER actually changed, and refreshing happens only then.
        BlockState currentState = level.getBlockState(pos);
        if (currentState.getBlock() instanceof RedStoneWireBlock
                && currentState.getValue(RedStoneWireBlock.POWER)
                != previousState.getValue(RedStoneWireBlock.POWER)) {
            refreshRedWallEdges(level, pos);
        }
    }

    @Inject(method = "getConnectingSide(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;"
            + "Lnet/minecraft/core/Direction;Z)Lnet/minecraft/world/level/block/state/properties/RedstoneSide;",
            at = @At("HEAD"), cancellable = true)
    private void chromaticRedstone$filteredConnection(
            BlockGetter level, BlockPos pos, Direction direction,
            boolean nonNormalCubeAbove, CallbackInfoReturnable<RedstoneSide> cir) {
        // A null side means the helper does not decide, and vanilla's connection logic runs.
        RedstoneSide side = FilteredConnectionHelper.redstoneConnection(level, pos, direction, SignalChannel.RED.bit());
        if (side != null) cir.setReturnValue(side);
    }

    @Inject(method = "calculateTargetStrength", at = @At("HEAD"))
    private void chromaticRedstone$beginValidatedWireScan(
            Level level, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        // Paired with endVanillaWireScan at the RETURN injection below, so the scan state is open
        // only while vanilla computes the wire's strength.
        ChromaticSignals.beginVanillaWireScan();
    }

    @Inject(method = "getConnectionState", at = @At("RETURN"), cancellable = true)
    private void chromaticRedstone$removeFalseColoredConnections(
            BlockGetter level, BlockState state, BlockPos pos,
            CallbackInfoReturnable<BlockState> cir) {
        BlockState result = cir.getReturnValue();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            RedstoneSide side = result.getValue(RedStoneWireBlock.PROPERTY_BY_DIRECTION.get(direction));
            // Only connected sides are checked; an UP or SIDE connection whose target rejects red
            // is set to NONE.
            if (side.isConnected() && selectedTargetRejectsRed(level, pos, direction)) {
                result = result.setValue(
                        RedStoneWireBlock.PROPERTY_BY_DIRECTION.get(direction), RedstoneSide.NONE);
            }
        }
        cir.setReturnValue(result);
    }

    @Inject(method = "calculateTargetStrength", at = @At("RETURN"), cancellable = true)
    private void chromaticRedstone$includeRedBearingDust(
            Level level, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        // The scan is closed before the extra lookups below, so those are not counted as part of
        // the vanilla scan.
        ChromaticSignals.endVanillaWireScan();
        int power = cir.getReturnValue();
        // As in vanilla, stepping up onto a neighbor is only possible when the block above this
        // wire does not conduct.
        boolean openAbove = !level.getBlockState(pos.above()).isRedstoneConductor(level, pos.above());

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos adjacent = pos.relative(direction);
            BlockState adjacentState = level.getBlockState(adjacent);
            // Floor dust on the neighboring position at the same height.
            power = Math.max(power, dustPower(level, adjacent, Direction.DOWN));

            if (adjacentState.getBlock() instanceof DiodeBlock) {
                // No stepping up or down past an adjacent diode.
            } else if (adjacentState.isRedstoneConductor(level, adjacent)) {
                // Step up: floor dust on top of a conducting neighbor, unless the step is
                // suppressed for this side or a diode sits there.
                if (openAbove && !ChromaticDustBlock.isAutomaticRedstoneStepSuppressed(level, pos, direction)) {
                    BlockPos above = adjacent.above();
                    if (!(level.getBlockState(above).getBlock() instanceof DiodeBlock)) {
                        power = Math.max(power, dustPower(level, above, Direction.DOWN));
                    }
                }
            } else if (!ChromaticDustBlock.isAutomaticRedstoneStepSuppressed(level, pos, direction)) {
                // Step down past a non-conducting neighbor: floor dust below it, and dust on the
                // face of that lower block that points back toward the wire.
                BlockPos below = adjacent.below();
                if (!(level.getBlockState(below).getBlock() instanceof DiodeBlock)) {
                    power = Math.max(power, dustPower(level, below, Direction.DOWN));
                    power = Math.max(power, dustPower(level, below, direction.getOpposite()));
                }
            }
        }
        // A mounted diode's corner output into this wire's floor position counts as another red
        // source.
        power = Math.max(power, MountedDiode.cornerOutput(
                level, pos, Direction.DOWN, SignalChannel.RED));
        cir.setReturnValue(power);
    }

    @Unique
    private static int dustPower(Level level, BlockPos pos, Direction support) {
        // One level is lost per step, clamped at 0: dust at 15 gives 14, dust at 1 or 0 gives 0.
        return Math.max(0, ChromaticDustBlock.powerOnSupport(
                level, pos, support, SignalChannel.RED) - 1);
    }

    /**
     * Refreshes mounted diode corner inputs at the wire and any red-bearing dust
     * on the wall faces just below the neighboring positions, so their edge
     * signals follow changes of this wire.
     */
    @Unique
    private static void refreshRedWallEdges(Level level, BlockPos wirePos) {
        // refreshAt needs a ServerLevel, so client levels skip every refresh.
        if (!(level instanceof ServerLevel serverLevel)) return;
        MountedDiode.refreshCornerInputs(level, wirePos, Direction.DOWN,
                SignalChannel.RED.bit(), Blocks.REDSTONE_WIRE);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Wall dust one block below each horizontal neighbor, on the face toward the wire, is
            // refreshed only if it carries red.
            BlockPos wallPos = wirePos.relative(direction).below();
            if (ChromaticDustBlock.hasChannelOnSupport(
                    level, wallPos, direction.getOpposite(), SignalChannel.RED)) {
                ChromaticDustBlock.refreshAt(serverLevel, wallPos);
            }
        }
    }

    @Unique
    private static boolean isPureColoredDust(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Pure colored means floor dust whose floor channel mask lacks red.
        return state.getBlock() instanceof ChromaticDustBlock
                && ChromaticDustBlock.occupiesSupport(state, Direction.DOWN)
                && !ChromaticDustBlock.maskOnSupport(level, pos, state, Direction.DOWN)
                .contains(SignalChannel.RED);
    }

    /** Whether the target the wire would connect to in this direction rejects red. */
    @Unique
    private static boolean selectedTargetRejectsRed(BlockGetter level, BlockPos wirePos, Direction direction) {
        BlockPos adjacent = wirePos.relative(direction);
        BlockState adjacentState = level.getBlockState(adjacent);
        // A mounted trace carrier with a red floor trace always accepts red, so the connection is
        // kept.
        if (level.getBlockEntity(adjacent) instanceof MountedTraceCarrier carrier
                && carrier.chromaticRedstone$traces().contains(Direction.DOWN)
                && carrier.chromaticRedstone$traces()
                .mask(Direction.DOWN)
                .contains(SignalChannel.RED)) {
            return false;
        }
        // Candidates are tried in vanilla order: one step up (if open above), then same level,
        // then one step down; the first candidate found decides the result.
        boolean openAbove = !level.getBlockState(wirePos.above()).isRedstoneConductor(level, wirePos.above());
        if (openAbove) {
            // Surfaces that can carry wire on top of the neighbor: trapdoors, a sturdy top face,
            // or a hopper.
            boolean supportsWire = adjacentState.getBlock() instanceof TrapDoorBlock
                    || adjacentState.isFaceSturdy(level, adjacent, Direction.UP)
                    || adjacentState.is(Blocks.HOPPER);
            BlockPos aboveAdjacent = adjacent.above();
            // A mounted diode above the neighbor with a corner endpoint to this wire keeps the
            // connection.
            if (level.getBlockState(aboveAdjacent).getBlock() instanceof MountedDiode
                    && MountedDiode.connectsCornerEndpoint(
                    level, aboveAdjacent, wirePos, Direction.DOWN, SignalChannel.RED.bit())) {
                return false;
            }
            // Up and down candidates are checked with no side passed to canRedstoneConnectTo.
            if (supportsWire && isConnectionCandidate(level, aboveAdjacent, null, direction)) {
                return rejectsRedTarget(level, aboveAdjacent, direction);
            }
        }
        if (isConnectionCandidate(level, adjacent, direction, direction)) {
            return rejectsRedTarget(level, adjacent, direction);
        }
        // A conducting neighbor blocks the downward step, so no candidate remains and the
        // connection is kept.
        if (adjacentState.isRedstoneConductor(level, adjacent)) return false;
        BlockPos belowAdjacent = adjacent.below();
        if (level.getBlockState(belowAdjacent).getBlock() instanceof MountedDiode
                && MountedDiode.connectsCornerEndpoint(
                level, belowAdjacent, wirePos, Direction.DOWN, SignalChannel.RED.bit())) {
            return false;
        }
        // No candidate at any level also returns false, leaving vanilla's result as it was.
        return isConnectionCandidate(level, belowAdjacent, null, direction)
                && rejectsRedTarget(level, belowAdjacent, direction);
    }

    @Unique
    private static boolean isConnectionCandidate(BlockGetter level, BlockPos pos, Direction vanillaDirection,
                                                 Direction directionFromWire) {
        BlockState state = level.getBlockState(pos);
        // Pure colored dust and red-rejecting diodes count as candidates even when vanilla would
        // not connect, so a rejecting target is still found as the selected one.
        return state.canRedstoneConnectTo(level, pos, vanillaDirection)
                || isPureColoredDust(level, pos)
                || rejectsRedAtDiode(level, pos, directionFromWire);
    }

    @Unique
    private static boolean rejectsRedTarget(BlockGetter level, BlockPos pos, Direction directionFromWire) {
        return isPureColoredDust(level, pos) || rejectsRedAtDiode(level, pos, directionFromWire);
    }

    @Unique
    private static boolean rejectsRedAtDiode(
            BlockGetter level, BlockPos pos, Direction directionFromWire) {
        // Endpoint checks need a Level; on any other BlockGetter the diode is treated as accepting
        // red.
        if (!(level instanceof Level actualLevel)) return false;
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof DiodeBlock
                && !DiodeSignals.endpointAccepts(actualLevel, pos, state, directionFromWire,
                SignalChannel.RED.bit());
    }
}
