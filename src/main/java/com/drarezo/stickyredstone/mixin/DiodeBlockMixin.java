/*
 * Routes vanilla repeater and comparator behaviour through the colored signal channels while
 * leaving vanilla logic in place wherever a hook returns early. Every injected hook first returns
 * unless CompanionSignals.ownsDiode accepts the state. Rear input is replaced at the head of
 * getInputSignal, using filter directional input first and then channel values. Side input is
 * replaced in getAlternateSignal, and red output is gated in getSignal. Custom repeaters keep
 * per-position state in DiodeSignals: a pending value recorded on rising input in getInputSignal
 * or checkTickOnNeighbor, latched after the scheduled tick, and dropped in onRemove. getShape adds
 * lantern boxes to the selection outline.
 */
package com.drarezo.stickyredstone.mixin;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.MountedDiode;
import com.drarezo.stickyredstone.compat.CompanionSignals;
import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.signal.ChromaticSignals;
import com.drarezo.stickyredstone.signal.DiodeSignals;
import com.drarezo.stickyredstone.signal.SignalChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.ticks.TickPriority;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DiodeBlock.class)
public abstract class DiodeBlockMixin {
	/**
	 * Slab spanning the whole block, 2 of 16 pixels tall, that forms the base of the custom
	 * selection shape; the lantern boxes are unioned on top of it.
	 */
	@Unique
	private static final VoxelShape CHROMATIC_REDSTONE$BASE =
		Block.box(0.0, 0.0, 0.0, 16.0, 2.0, 16.0);

	/**
	 * These shadows bind to DiodeBlock's own methods, so the hooks reuse vanilla delay, output
	 * strength, locking and tick priority instead of recomputing them.
	 */
	@Shadow protected abstract int getDelay(BlockState state);
	@Shadow protected abstract int getOutputSignal(BlockGetter world, BlockPos pos, BlockState state);
	@Shadow public abstract boolean isLocked(LevelReader world, BlockPos pos, BlockState state);
	@Shadow public abstract boolean shouldPrioritize(BlockGetter world, BlockPos pos, BlockState state);

	/**
	 * Runs before the rest of setPlacedBy, so adjacent chromatic dust is already refreshed when
	 * the placement logic that follows reads the input.
	 */
	@Inject(method = "setPlacedBy", at = @At("HEAD"))
	private void chromaticRedstone$refreshWireBeforePlacementSample(
		Level world,
		BlockPos pos,
		BlockState state,
		LivingEntity placer,
		ItemStack stack,
		CallbackInfo callback
	) {
		if (!CompanionSignals.ownsDiode(state)) {
			return;
		}
		// Runs only on a ServerLevel, because refreshAt needs one; on the client nothing is
		// refreshed. Only the four horizontal neighbours are checked.
		if (world instanceof ServerLevel serverLevel) {
			for (Direction side : Direction.Plane.HORIZONTAL) {
				BlockPos neighbor = pos.relative(side);
				if (world.getBlockState(neighbor).getBlock() instanceof ChromaticDustBlock) {
					ChromaticDustBlock.refreshAt(serverLevel, neighbor);
				}
			}
		}
	}

	/**
	 * Reads the rear input through the channel system. A filter with an
	 * input mask takes precedence; otherwise colored channels replace the
	 * vanilla value when present (always for mounted diodes).
	 */
	@Inject(method = "getInputSignal", at = @At("HEAD"), cancellable = true)
	private void chromaticRedstone$filteredInput(
		Level world,
		BlockPos pos,
		BlockState state,
		CallbackInfoReturnable<Integer> callback
	) {
		if (!CompanionSignals.ownsDiode(state)) return;
		Direction rear = DiodeSignals.inputDirection(state);
		boolean mountedDiode = state.getBlock() instanceof MountedDiode;
		ComponentFilter configuration = FilterManager.get(world, pos);
		// -1 means the filter gave no answer. Any result of 0 or more, including 0, is returned as
		// final and skips both the channel lookup and vanilla.
		int directional = configuration != null && configuration.inputMask() != 0
			? FilterManager.directionalInput(
				world,
				pos,
				rear,
				state.getBlock() instanceof ComparatorBlock
			)
			: -1;
		if (directional >= 0) {
			callback.setReturnValue(directional);
			return;
		}
		BlockState source = world.getBlockState(pos.relative(rear));
		// Red is added to the required channels only for mounted diodes or when the rear block is
		// chromatic dust; otherwise blue and yellow alone are read, and red from ordinary blocks
		// is left to vanilla.
		int requiredMask = mountedDiode || source.getBlock() instanceof ChromaticDustBlock
			? SignalChannel.RED.bit() | SignalChannel.BLUE.bit() | SignalChannel.YELLOW.bit()
			: SignalChannel.BLUE.bit()
				| SignalChannel.YELLOW.bit();
		int base = ChromaticSignals.directionalValue(
			world,
			pos,
			rear,
			requiredMask,
			false
		);
		// For a normal diode a channel value of 0 falls through to vanilla getInputSignal, so
		// plain redstone still drives it; a mounted diode always takes the channel value, even 0.
		if (mountedDiode || base > 0) {
			callback.setReturnValue(base);
		}
	}

	@Inject(method = "updateNeighborsInFront", at = @At("HEAD"), cancellable = true)
	private void chromaticRedstone$updateActualMountedOutput(
		Level world,
		BlockPos pos,
		BlockState state,
		CallbackInfo callback
	) {
		if (!CompanionSignals.ownsDiode(state)) {
			return;
		}
		// Only mounted diodes replace the front update; cancelling stops vanilla from updating the
		// front as well.
		if (!(state.getBlock() instanceof MountedDiode)) {
			return;
		}
		MountedDiode.notifyOutputNeighbors(world, pos, state, state.getBlock());
		callback.cancel();
	}

	/**
	 * When an unpowered custom repeater sees a rising input, remember the
	 * complete computed signal as pending for the scheduled tick.
	 */
	@Inject(method = "getInputSignal", at = @At("RETURN"))
	private void chromaticRedstone$rememberScheduledInput(
		Level world,
		BlockPos pos,
		BlockState state,
		CallbackInfoReturnable<Integer> callback
	) {
		if (!CompanionSignals.ownsDiode(state)) {
			return;
		}
		// Records only a rising edge on an unpowered custom repeater. The stored value is the full
		// DiodeSignals.compute result rather than the single integer returned here.
		if (
			!state.getValue(BlockStateProperties.POWERED)
				&& callback.getReturnValue() > 0
				&& !(state.getBlock() instanceof ComparatorBlock)
				&& DiodeSignals.requiresCustomRepeater(world, pos, state)
		) {
			DiodeSignals.rememberPending(
				world,
				pos,
				DiodeSignals.compute(world, pos, state)
			);
		}
	}

	/**
	 * Schedules a tick for custom repeaters whose computed signal differs
	 * from the latched one, using vanilla's repeater priority policy.
	 */
	@Inject(method = "checkTickOnNeighbor", at = @At("TAIL"))
	private void chromaticRedstone$scheduleChannelChange(
		Level world,
		BlockPos pos,
		BlockState state,
		CallbackInfo callback
	) {
		if (!CompanionSignals.ownsDiode(state)) return;
		// Comparators, locked repeaters and repeaters that DiodeSignals does not mark as custom
		// keep vanilla scheduling only.
		if (
			state.getBlock() instanceof ComparatorBlock
				|| this.isLocked(world, pos, state)
				|| !DiodeSignals.requiresCustomRepeater(world, pos, state)
		) {
			return;
		}
		int candidate = DiodeSignals.compute(world, pos, state);
		// An unpowered repeater whose candidate is 0 has nothing to change, so it is skipped.
		if (state.getValue(BlockStateProperties.POWERED) || candidate != 0) {
			// No tick is scheduled when the candidate equals the latched value, or when a tick for
			// this block already runs this tick, which avoids stacking duplicate ticks.
			if (
				!DiodeSignals.differsFromLatched(world, pos, candidate)
					|| world.getBlockTicks().willTickThisTick(pos, state.getBlock())
			) {
				return;
			}
			// The pending value is stored only on a rising edge. A falling edge just schedules the
			// tick.
			if (!state.getValue(BlockStateProperties.POWERED) && candidate != 0) {
				DiodeSignals.rememberPending(world, pos, candidate);
			}
			// A prioritized repeater gets EXTREMELY_HIGH. Otherwise a powered one, which is
			// turning off, gets VERY_HIGH and an unpowered one gets HIGH.
			TickPriority priority = this.shouldPrioritize(world, pos, state)
				? TickPriority.EXTREMELY_HIGH
				: state.getValue(BlockStateProperties.POWERED)
					? TickPriority.VERY_HIGH
					: TickPriority.HIGH;
			world.scheduleTick(pos, state.getBlock(), this.getDelay(state), priority);
		}
	}

	/**
	 * After the scheduled tick, latch the custom repeater's output and,
	 * if that changed it, notify the blocks in front again.
	 */
	@Inject(method = "tick", at = @At("TAIL"))
	private void chromaticRedstone$latchScheduledOutput(
		BlockState scheduledState,
		ServerLevel world,
		BlockPos pos,
		RandomSource random,
		CallbackInfo callback
	) {
		if (!CompanionSignals.ownsDiode(scheduledState)) return;
		// Re-reads the state because vanilla tick may already have toggled POWERED; scheduledState
		// still holds the state from before the tick.
		BlockState currentState = world.getBlockState(pos);
		// latchAfterTick comes last in the condition, so latching happens only for unlocked custom
		// repeaters. Its true result triggers a second front update through the invoker cast.
		if (
			!(scheduledState.getBlock() instanceof ComparatorBlock)
				&& !this.isLocked(world, pos, currentState)
				&& DiodeSignals.requiresCustomRepeater(world, pos, currentState)
				&& DiodeSignals.latchAfterTick(world, pos, scheduledState)
		) {
			((DiodeBlockInvoker) this).chromaticRedstone$updateNeighborsInFront(
				world,
				pos,
				currentState
			);
		}
	}

	@Inject(method = "onRemove", at = @At("TAIL"))
	private void chromaticRedstone$removeLatchedOutput(
		BlockState state,
		Level world,
		BlockPos pos,
		BlockState replacement,
		boolean moved,
		CallbackInfo callback
	) {
		if (!CompanionSignals.ownsDiode(state)) return;
		// Latched data survives a replacement by the same block, such as a powered or delay
		// change, and is cleared only when a different block takes the position.
		if (!state.is(replacement.getBlock())) {
			DiodeSignals.remove(world, pos);
		}
	}

	/**
	 * Server-side only: mounted diodes report their red trace and output;
	 * other diodes suppress the vanilla output when their latched signal
	 * carries no red.
	 */
	@Inject(method = "getSignal", at = @At("HEAD"), cancellable = true)
	private void chromaticRedstone$suppressUnmappedVanillaRed(
		BlockState state,
		BlockGetter view,
		BlockPos pos,
		Direction side,
		CallbackInfoReturnable<Integer> callback
	) {
		if (!CompanionSignals.ownsDiode(state)) return;
		// Non-Level views and the client side get the vanilla value.
		if (
			!(view instanceof Level world)
				|| world.isClientSide
		) {
			return;
		}
		if (state.getBlock() instanceof MountedDiode) {
			// A mounted diode reports the stronger of its attached red trace on this side and its
			// own output. The output counts only when it is powered and the side matches
			// DiodeSignals.inputDirection.
			int rawTrace = ChromaticDustBlock.attachedTraceSignal(
				world,
				pos,
				side,
				SignalChannel.RED
			);
			int rawOutput = 0;
			if (
				state.getValue(BlockStateProperties.POWERED)
					&& DiodeSignals.inputDirection(state) == side
			) {
				// Uses the latched red channel when DiodeSignals handles this position, and
				// vanilla getOutputSignal otherwise.
				rawOutput = DiodeSignals.handlesOutput(world, pos)
					? DiodeSignals.output(world, pos, SignalChannel.RED)
					: this.getOutputSignal(view, pos, state);
			}
			callback.setReturnValue(Math.max(rawTrace, rawOutput));
			return;
		}
		// Unpowered diodes and other sides keep the vanilla result.
		if (!state.getValue(BlockStateProperties.POWERED)
			|| DiodeSignals.inputDirection(state) != side) {
			return;
		}
		if (!DiodeSignals.handlesOutput(world, pos)) return;
		// Only overrides downward, to 0. A latched signal that carries red keeps the vanilla
		// strength.
		if (!DiodeSignals.emitsRed(world, pos)) {
			callback.setReturnValue(0);
		}
	}

	@Inject(method = "getAlternateSignal", at = @At("HEAD"), cancellable = true)
	private void chromaticRedstone$coloredSideInputs(
		SignalGetter view,
		BlockPos pos,
		BlockState state,
		CallbackInfoReturnable<Integer> callback
	) {
		if (!CompanionSignals.ownsDiode(state)) return;
		if (!(view instanceof Level world)) return;
		// Mounted diodes take their side input only from
		// DiodeSignals.strongestComparatorSideInput.
		if (state.getBlock() instanceof MountedDiode) {
			callback.setReturnValue(
				DiodeSignals.strongestComparatorSideInput(world, pos, state)
			);
			return;
		}
		Direction[] sides = DiodeSignals.sideDirections(state);
		Direction left = sides[0];
		Direction right = sides[1];
		ComponentFilter configuration = FilterManager.get(world, pos);
		// True for repeaters and passed into every side read, matching vanilla, where repeaters
		// lock only from diodes.
		boolean diodesOnly = state.getBlock() instanceof RepeaterBlock;
		// Byte.toUnsignedInt keeps a mask with the high bit set positive, in the range 0..255, so
		// the == 0 tests and the bit tests stay correct.
		int leftMask = configuration == null
			? 0
			: Byte.toUnsignedInt(configuration.leftMask());
		int rightMask = configuration == null
			? 0
			: Byte.toUnsignedInt(configuration.rightMask());
		int leftColored = chromaticRedstone$coloredSideControlSignal(
			world,
			pos,
			left,
			diodesOnly
		);
		int rightColored = chromaticRedstone$coloredSideControlSignal(
			world,
			pos,
			right,
			diodesOnly
		);
		// With no filter masks and no blue or yellow input, vanilla getAlternateSignal runs
		// unchanged.
		if (
			leftMask == 0
				&& rightMask == 0
				&& leftColored == 0
				&& rightColored == 0
		) {
			return;
		}
		// An unfiltered side adds blue and yellow on top of the vanilla control input. A filtered
		// side replaces the vanilla input entirely with the all-channels value.
		int leftSignal = leftMask == 0
			? Math.max(
				view.getControlInputSignal(pos.relative(left), left, diodesOnly),
				leftColored
			)
			: chromaticRedstone$filteredSideControlSignal(
				world,
				pos,
				left,
				leftMask,
				diodesOnly
			);
		int rightSignal = rightMask == 0
			? Math.max(
				view.getControlInputSignal(pos.relative(right), right, diodesOnly),
				rightColored
			)
			: chromaticRedstone$filteredSideControlSignal(
				world,
				pos,
				right,
				rightMask,
				diodesOnly
			);

		callback.setReturnValue(Math.max(leftSignal, rightSignal));
	}

	/**
	 * Returns the stronger of blue and yellow only. Red on an unfiltered side comes from vanilla
	 * getControlInputSignal.
	 */
	@Unique
	private static int chromaticRedstone$coloredSideControlSignal(
		Level world,
		BlockPos diodePos,
		Direction side,
		boolean diodesOnly
	) {
		BlockPos source = diodePos.relative(side);
		return Math.max(
			DiodeSignals.controlInputSignal(
				world,
				source,
				side,
				diodesOnly,
				SignalChannel.BLUE
			),
			DiodeSignals.controlInputSignal(
				world,
				source,
				side,
				diodesOnly,
				SignalChannel.YELLOW
			)
		);
	}

	/**
	 * All channels in the mask must be present; the result is the weakest
	 * of them, or 0 if any is missing.
	 */
	@Unique
	private static int chromaticRedstone$filteredSideControlSignal(
		Level world,
		BlockPos diodePos,
		Direction side,
		int mask,
		boolean diodesOnly
	) {
		BlockPos source = diodePos.relative(side);
		// 15 is the ceiling that the minimum narrows. For example, a mask of BLUE|YELLOW with blue
		// 9 and yellow 4 gives 4, and yellow 0 gives 0.
		int value = 15;
		for (SignalChannel channel : SignalChannel.values()) {
			if ((mask & channel.bit()) == 0) continue;
			int incoming = DiodeSignals.controlInputSignal(
				world,
				source,
				side,
				diodesOnly,
				channel
			);
			if (incoming == 0) return 0;
			value = Math.min(value, incoming);
		}
		return value;
	}

	@Inject(method = "getShape", at = @At("HEAD"), cancellable = true)
	private void chromaticRedstone$includeLanternSelectionShapes(
		BlockState state,
		BlockGetter world,
		BlockPos pos,
		CollisionContext context,
		CallbackInfoReturnable<VoxelShape> callback
	) {
		if (!CompanionSignals.ownsDiode(state)) return;
		// Any other DiodeBlock subclass keeps the vanilla shape.
		if (
			!(state.getBlock() instanceof RepeaterBlock)
				&& !(state.getBlock() instanceof ComparatorBlock)
		) {
			return;
		}
		VoxelShape shape = CHROMATIC_REDSTONE$BASE;
		if (state.getBlock() instanceof RepeaterBlock) {
			// The moving lantern sits at a forward offset of -0.0625 + (delay - 1) * 0.125:
			// -0.0625 at delay 1 and 0.3125 at delay 4. The second lantern is fixed at -0.3125.
			int delay = state.getValue(RepeaterBlock.DELAY);
			shape = Shapes.or(
				shape,
				lantern(state, -0.0625 + (delay - 1) * 0.125, 0.0),
				lantern(state, -0.3125, 0.0)
			);
		} else {
			// A comparator gets lanterns at front and back (±0.3) and two side by side at forward
			// 0.125, right ±0.25.
			shape = Shapes.or(
				shape,
				lantern(state, 0.3, 0.0),
				lantern(state, -0.3, 0.0),
				lantern(state, 0.125, -0.25),
				lantern(state, 0.125, 0.25)
			);
		}
		callback.setReturnValue(shape);
	}

	@Unique
	private static VoxelShape lantern(BlockState state, double forward, double right) {
		Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
		double x = 0.5 + forward * facing.getStepX() - right * facing.getStepZ();
		double z = 0.5 + forward * facing.getStepZ() + right * facing.getStepX();
		double extent = 0.14;
		return Block.box(
			(x - extent) * 16.0,
			2.0,
			(z - extent) * 16.0,
			(x + extent) * 16.0,
			8.0,
			(z + extent) * 16.0
		);
	}
}
