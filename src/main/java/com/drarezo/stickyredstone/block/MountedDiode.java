/*
 * Gives wall-, floor- and ceiling-mounted repeaters and comparators their geometry. Each variant
 * reports its support face, and the default methods combine that face with HORIZONTAL_FACING to
 * get the input, output and comparator side directions. Static helpers reach that geometry through
 * compatibleBlock. The corner helpers test and read wires that wrap around the edge of the support
 * block, one step along input, output or side and then one step toward the support. cornerOutput
 * and refreshCornerInputs invert that step, starting from the wire.
 */
package com.drarezo.stickyredstone.block;

import com.drarezo.stickyredstone.signal.DiodeSignals;
import com.drarezo.stickyredstone.signal.SignalChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Contract implemented by every wall-mounted repeater/comparator variant.
 */
public interface MountedDiode {
    /** Geometry adapters for known diode blocks that expose a "support" property without implementing this interface. */
    Map<Block, MountedDiode> COMPANION_GEOMETRY = new ConcurrentHashMap<>();

    /**
     * The face the diode is mounted against. Every other geometry method here derives from it, and
     * the corner helpers step one block along it.
     */
    Direction supportDirection(BlockState state);

    /**
     * Returns the block itself when it implements MountedDiode. A DiodeBlock from one of the four
     * listed namespaces that has a DirectionProperty named "support" gets an adapter that reads
     * that property, built once per block and cached in COMPANION_GEOMETRY. Anything else comes
     * back unchanged, so callers use an instanceof MountedDiode check and return 0 or false on
     * failure.
     */
    static Object compatibleBlock(BlockState state) {
        Object block = state.getBlock();
        if (block instanceof MountedDiode) return block;
        String namespace = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace();
        if (!(state.getBlock() instanceof DiodeBlock)
                || !(namespace.equals("cre") || namespace.equals("chromatic_redstone")
                || namespace.equals("aquatic_redstone") || namespace.equals("sticky_redstone"))) {
            return block;
        }
        Property<?> property = state.getBlock().getStateDefinition().getProperty("support");
        if (!(property instanceof DirectionProperty support)) return block;
        // The lambda only supplies supportDirection; the default methods provide the rest of the
        // geometry.
        return COMPANION_GEOMETRY.computeIfAbsent(state.getBlock(),
                ignored -> mounted -> mounted.getValue(support));
    }

    /**
     * For floor and ceiling mounts, HORIZONTAL_FACING is the input itself. On a wall it holds a
     * code: NORTH means input from above, SOUTH from below, EAST from the support's right, and
     * WEST from its left. Example: with support NORTH, facing EAST decodes to input EAST, and
     * encode(NORTH, EAST) gives EAST back.
     */
    default Direction inputDirection(BlockState state) {
        Direction support = supportDirection(state);
        Direction encoded = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        if (support.getAxis() == Direction.Axis.Y) return encoded;
        return switch (encoded) {
            case NORTH -> Direction.UP;
            case SOUTH -> Direction.DOWN;
            case EAST -> rightOf(support);
            case WEST -> rightOf(support).getOpposite();
            // A horizontal facing never holds UP or DOWN; this arm only completes the switch.
            default -> Direction.UP;
        };
    }

    default Direction outputDirection(BlockState state) {
        return inputDirection(state).getOpposite();
    }

    /**
     * Sides lie perpendicular to both input and mount. For support UP they are the horizontal
     * rotations of the input; otherwise they come from the cross product of the outward normal and
     * the input. Example: support NORTH with input UP gives SOUTH (0,0,1) × UP (0,1,0) = (-1,0,0),
     * so the sides are WEST and EAST.
     */
    default Direction[] sideDirections(BlockState state) {
        Direction input = inputDirection(state);
        Direction support = supportDirection(state);
        if (support == Direction.UP) return new Direction[]{input.getCounterClockWise(), input.getClockWise()};
        Direction outward = support.getOpposite();
        int x = outward.getStepY() * input.getStepZ() - outward.getStepZ() * input.getStepY();
        int y = outward.getStepZ() * input.getStepX() - outward.getStepX() * input.getStepZ();
        int z = outward.getStepX() * input.getStepY() - outward.getStepY() * input.getStepX();
        for (Direction direction : Direction.values()) {
            if (direction.getStepX() == x && direction.getStepY() == y && direction.getStepZ() == z) {
                return new Direction[]{direction, direction.getOpposite()};
            }
        }
        // Reached only when the product matches no direction, which means it is zero.
        return new Direction[]{input.getCounterClockWise(), input.getClockWise()};
    }

    /**
     * The clockwise neighbour of a wall support, used as the reference for the EAST/WEST codes.
     */
    static Direction rightOf(Direction support) {
        return switch (support) {
            case NORTH -> Direction.EAST;
            case SOUTH -> Direction.WEST;
            case EAST -> Direction.SOUTH;
            case WEST -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /**
     * Inverse of the wall decoding in inputDirection. Any horizontal input other than
     * rightOf(support) is stored as WEST, so the input must be perpendicular to the support.
     */
    static Direction encode(Direction support, Direction input) {
        if (support.getAxis() == Direction.Axis.Y) return input;
        if (input == Direction.UP) return Direction.NORTH;
        if (input == Direction.DOWN) return Direction.SOUTH;
        return input == rightOf(support) ? Direction.EAST : Direction.WEST;
    }

    /**
     * On floor or ceiling, the input points back toward the player. On a wall, the click point's
     * offset from its cell centre (-0.5 to 0.5) is split into a vertical part and a part along
     * rightOf(support). The larger part picks the output, ties go to vertical, and the input is
     * its opposite. Example: with support NORTH, x=0.3 and y=-0.1 give output EAST and input WEST.
     */
    static Direction placementInput(BlockPlaceContext context, Direction support) {
        if (support.getAxis() == Direction.Axis.Y) {
            return context.getHorizontalDirection().getOpposite();
        }
        double x = context.getClickLocation().x - Math.floor(context.getClickLocation().x) - 0.5;
        double y = context.getClickLocation().y - Math.floor(context.getClickLocation().y) - 0.5;
        double z = context.getClickLocation().z - Math.floor(context.getClickLocation().z) - 0.5;
        Direction right = rightOf(support);
        double horizontal = x * right.getStepX() + z * right.getStepZ();
        Direction output = Math.abs(y) >= Math.abs(horizontal)
                ? (y >= 0 ? Direction.UP : Direction.DOWN)
                : (horizontal >= 0 ? right : right.getOpposite());
        return output.getOpposite();
    }

    /**
     * The wire must sit one block past the output and one toward the support, lying on the face
     * that looks back at the output. It must also pass endpointAccepts for the input side and the
     * wire's mask. Example: a diode at (0,0,0) with output EAST and support DOWN links to a wire
     * at (1,-1,0) supported WEST.
     */
    static boolean connectsCornerOutput(BlockGetter level, BlockPos diodePos, BlockPos wirePos,
                                        Direction wireSupport, int wireMask) {
        BlockState state = level.getBlockState(diodePos);
        if (!(compatibleBlock(state) instanceof MountedDiode diode)) return false;
        Direction output = diode.outputDirection(state);
        return wireSupport == output.getOpposite()
                && wirePos.equals(diodePos.relative(output).relative(diode.supportDirection(state)))
                && DiodeSignals.endpointAccepts(level, diodePos, state, diode.inputDirection(state), wireMask);
    }

    /**
     * Mirror of connectsCornerOutput on the input side, with endpointAccepts given the output
     * direction.
     */
    static boolean connectsCornerInput(BlockGetter level, BlockPos diodePos, BlockPos wirePos,
                                       Direction wireSupport, int wireMask) {
        BlockState state = level.getBlockState(diodePos);
        if (!(compatibleBlock(state) instanceof MountedDiode diode)) return false;
        Direction input = diode.inputDirection(state);
        return wireSupport == input.getOpposite()
                && wirePos.equals(diodePos.relative(input).relative(diode.supportDirection(state)))
                && DiodeSignals.endpointAccepts(level, diodePos, state, diode.outputDirection(state), wireMask);
    }

    static boolean connectsCornerEndpoint(BlockGetter level, BlockPos diodePos, BlockPos wirePos,
                                          Direction wireSupport, int wireMask) {
        return connectsCornerInput(level, diodePos, wirePos, wireSupport, wireMask)
                || connectsCornerOutput(level, diodePos, wirePos, wireSupport, wireMask)
                || connectsCornerSide(level, diodePos, wirePos, wireSupport, wireMask);
    }

    /**
     * Comparators only: each side is tried with the same corner step, and endpointAccepts gets the
     * face opposite that side.
     */
    static boolean connectsCornerSide(BlockGetter level, BlockPos diodePos, BlockPos wirePos,
                                      Direction wireSupport, int wireMask) {
        BlockState state = level.getBlockState(diodePos);
        if (!(state.getBlock() instanceof ComparatorBlock) || !(compatibleBlock(state) instanceof MountedDiode diode)) return false;
        for (Direction side : diode.sideDirections(state)) {
            if (wireSupport == side.getOpposite()
                    && wirePos.equals(diodePos.relative(side).relative(diode.supportDirection(state)))
                    && DiodeSignals.endpointAccepts(level, diodePos, state, side.getOpposite(), wireMask)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 without a corner link. For the RED channel, vanilla wire on a floor (support DOWN)
     * is read from POWER; every other wire goes to ChromaticDustBlock.powerOnSupport.
     */
    static int cornerInput(Level level, BlockPos diodePos, SignalChannel channel) {
        BlockState state = level.getBlockState(diodePos);
        if (!(compatibleBlock(state) instanceof MountedDiode diode)) return 0;
        Direction input = diode.inputDirection(state);
        Direction wireSupport = input.getOpposite();
        BlockPos wirePos = diodePos.relative(input).relative(diode.supportDirection(state));
        if (!connectsCornerInput(level, diodePos, wirePos, wireSupport, channel.bit())) return 0;
        BlockState wireState = level.getBlockState(wirePos);
        if (wireSupport == Direction.DOWN && channel == SignalChannel.RED
                && wireState.getBlock() instanceof RedStoneWireBlock) {
            return wireState.getValue(BlockStateProperties.POWER);
        }
        return ChromaticDustBlock.powerOnSupport(level, wirePos, wireSupport, channel);
    }

    static int cornerSideInput(Level level, BlockPos diodePos, Direction side, SignalChannel channel) {
        BlockState state = level.getBlockState(diodePos);
        if (!(state.getBlock() instanceof ComparatorBlock) || !(compatibleBlock(state) instanceof MountedDiode diode)) return 0;
        Direction wireSupport = side.getOpposite();
        BlockPos wirePos = diodePos.relative(side).relative(diode.supportDirection(state));
        if (!connectsCornerSide(level, diodePos, wirePos, wireSupport, channel.bit())) return 0;
        BlockState wireState = level.getBlockState(wirePos);
        if (wireSupport == Direction.DOWN && channel == SignalChannel.RED
                && wireState.getBlock() instanceof RedStoneWireBlock) {
            return wireState.getValue(BlockStateProperties.POWER);
        }
        return ChromaticDustBlock.powerOnSupport(level, wirePos, wireSupport, channel);
    }

    /**
     * Takes the larger of a diode pointing straight at the wire and any diode reaching it around a
     * corner. For the four supports off the output axis, the loop inverts the corner step
     * (diodePos = wirePos + wireSupport - diodeSupport), and connectsCornerOutput confirms each
     * candidate.
     */
    static int cornerOutput(Level level, BlockPos wirePos, Direction wireSupport,
                            SignalChannel channel) {
        int strongest = normalOutput(level, wirePos, wireSupport, channel);
        Direction output = wireSupport.getOpposite();
        for (Direction diodeSupport : Direction.values()) {
            if (diodeSupport.getAxis() == output.getAxis()) continue;
            BlockPos diodePos = wirePos.relative(output.getOpposite()).relative(diodeSupport.getOpposite());
            if (connectsCornerOutput(level, diodePos, wirePos, wireSupport, channel.bit())) {
                strongest = Math.max(strongest, DiodeSignals.output(level, diodePos, channel));
            }
        }
        return strongest;
    }

    /**
     * The diode is the block opposite the wire's support face, and it counts only when its output
     * points back at the wire.
     */
    private static int normalOutput(Level level, BlockPos wirePos, Direction wireSupport,
                                    SignalChannel channel) {
        BlockPos diodePos = wirePos.relative(wireSupport.getOpposite());
        BlockState state = level.getBlockState(diodePos);
        if (!(compatibleBlock(state) instanceof MountedDiode diode)) return 0;
        return diode.outputDirection(state) == wireSupport
                && DiodeSignals.endpointAccepts(level, diodePos, state, diode.inputDirection(state), channel.bit())
                ? DiodeSignals.output(level, diodePos, channel) : 0;
    }

    /**
     * Uses the same inverted step to find diodes whose input or comparator side reads this wire
     * around a corner. Each one gets neighborChanged with the wire as the source position.
     */
    static void refreshCornerInputs(Level level, BlockPos wirePos, Direction wireSupport,
                                    int wireMask, Block source) {
        Direction input = wireSupport.getOpposite();
        for (Direction diodeSupport : Direction.values()) {
            if (diodeSupport.getAxis() == input.getAxis()) continue;
            BlockPos diodePos = wirePos.relative(wireSupport).relative(diodeSupport.getOpposite());
            if (connectsCornerInput(level, diodePos, wirePos, wireSupport, wireMask)
                    || connectsCornerSide(level, diodePos, wirePos, wireSupport, wireMask)) {
                level.neighborChanged(diodePos, source, wirePos);
            }
        }
    }

    /**
     * Wakes the block in front of the output and the corner block past it toward the support, so
     * wires in either spot see the new output.
     */
    static void notifyOutputNeighbors(Level level, BlockPos diodePos, BlockState state,
                                      Block source) {
        if (!(compatibleBlock(state) instanceof MountedDiode diode)) return;
        Direction input = diode.inputDirection(state);
        Direction output = input.getOpposite();
        BlockPos direct = diodePos.relative(output);
        BlockPos corner = direct.relative(diode.supportDirection(state));
        level.neighborChanged(direct, source, diodePos);
        // Vanilla-style neighbor updates around the receiver, skipping the diode's own side.
        level.updateNeighborsAtExceptFromFacing(direct, source, input);
        if (!corner.equals(direct)) {
            level.neighborChanged(corner, source, diodePos);
            level.updateNeighborsAt(corner, source);
        }
    }
}
