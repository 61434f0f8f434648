/*
 * Wraps three BlockState.getFluidState reads in getNewLiquid, pairing each with the position it
 * reads. A flowing-waterlogged HydrophobicFluidContainer then reports the level stored in
 * HydrophobicFlowManager instead of its block-state fluid. The water tick at such a container is
 * replaced: it recomputes the fluid and stores it back through HydrophobicWaterlogging properties.
 * It also reschedules neighbours and then spreads. HydrophobicFlowManager is the shared
 * per-position store; exactFluidLevel reads it, and the tick clears it when the water drains away.
 */
package com.drarezo.stickyredstone.mixin;

import com.drarezo.stickyredstone.block.HydrophobicFlowManager;
import com.drarezo.stickyredstone.block.HydrophobicFluidContainer;
import com.drarezo.stickyredstone.block.HydrophobicWaterlogging;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets waterlogged hydrophobic containers report their stored flowing
 * water level to neighbouring fluid calculations, and keeps water ticks
 * inside such containers from replacing the block.
 */
@Mixin(FlowingFluid.class)
public abstract class FlowingFluidMixin {
	/**
	 * Cached once, because Direction.values() allocates a new array on every call.
	 */
	@Unique
	private static final Direction[] DIRECTIONS = Direction.values();

	/**
	 * The captured neighbour position must be the block whose state is being read, because the
	 * stored level is keyed by position.
	 */
	@WrapOperation(
		method = "getNewLiquid",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/level/block/state/BlockState;getFluidState()Lnet/minecraft/world/level/material/FluidState;",
			ordinal = 0
		)
	)
	private FluidState chromaticRedstone$horizontalFluidLevel(
		BlockState state,
		Operation<FluidState> original,
		Level world,
		BlockPos pos,
		BlockState blockState,
		@Local(ordinal = 1) BlockPos neighbourPos
	) {
		return chromaticRedstone$exactFluidLevel(
			world,
			neighbourPos,
			state,
			original.call(state)
		);
	}

	@WrapOperation(
		method = "getNewLiquid",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/level/block/state/BlockState;getFluidState()Lnet/minecraft/world/level/material/FluidState;",
			ordinal = 1
		)
	)
	private FluidState chromaticRedstone$belowFluidLevel(
		BlockState state,
		Operation<FluidState> original,
		Level world,
		BlockPos pos,
		BlockState blockState
	) {
		return chromaticRedstone$exactFluidLevel(
			world,
			pos.below(),
			state,
			original.call(state)
		);
	}

	@WrapOperation(
		method = "getNewLiquid",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/level/block/state/BlockState;getFluidState()Lnet/minecraft/world/level/material/FluidState;",
			ordinal = 2
		)
	)
	private FluidState chromaticRedstone$aboveFluidLevel(
		BlockState state,
		Operation<FluidState> original,
		Level world,
		BlockPos pos,
		BlockState blockState
	) {
		return chromaticRedstone$exactFluidLevel(
			world,
			pos.above(),
			state,
			original.call(state)
		);
	}

	@Unique
	private static FluidState chromaticRedstone$exactFluidLevel(
		Level world,
		BlockPos pos,
		BlockState state,
		FluidState original
	) {
		// Non-containers, dry containers and containers holding a water source keep the original
		// fluid; only flowing water is overridden.
		if (
			!(state.getBlock() instanceof HydrophobicFluidContainer)
				|| !state.hasProperty(HydrophobicWaterlogging.WATERLOGGED)
				|| !state.getValue(HydrophobicWaterlogging.WATERLOGGED)
				|| state.getValue(HydrophobicWaterlogging.WATER_SOURCE)
		) {
			return original;
		}
		// An encoded value of 0 means nothing is stored, so the block-state fluid is used.
		byte encoded = HydrophobicFlowManager.stored(world, pos);
		return encoded == 0
			? original
			: HydrophobicFlowManager.decode(encoded);
	}

	@Inject(
		method = "tick",
		at = @At("HEAD"),
		cancellable = true
	)
	private void chromaticRedstone$keepFlowInsideHydrophobicComponents(
		Level world,
		BlockPos pos,
		FluidState oldFluid,
		CallbackInfo callback
	) {
		// Lava and other fluids keep the vanilla tick.
		if (
			oldFluid.getType() != Fluids.WATER
				&& oldFluid.getType() != Fluids.FLOWING_WATER
		) {
			return;
		}
		BlockState blockState = world.getBlockState(pos);
		if (!(blockState.getBlock() instanceof HydrophobicFluidContainer)) return;

		FlowingFluidAccessor fluid = (FlowingFluidAccessor) this;
		FluidState newFluid = oldFluid;
		// Source water skips the recalculation and only spreads.
		if (!oldFluid.isSource()) {
			newFluid = fluid.chromaticRedstone$getNewLiquid(world, pos, blockState);
			// A flowing container becomes a source only if its WATER_SOURCE property is already
			// set; otherwise the old flowing fluid is kept.
			if (
				newFluid.isSource()
					&& !blockState.getValue(HydrophobicWaterlogging.WATER_SOURCE)
			) {
				newFluid = oldFluid;
			}

			// The delay is taken from the old and new fluid before the block changes, which is
			// what getSpreadDelay compares.
			int tickDelay = fluid.chromaticRedstone$getSpreadDelay(
				world,
				pos,
				oldFluid,
				newFluid
			);
			BlockState newState = newFluid.isEmpty()
				? HydrophobicWaterlogging.dry(blockState)
				: HydrophobicWaterlogging.withFluid(world, pos, blockState, newFluid);
			// Clearing the stored level when the water drains makes later getNewLiquid reads fall
			// back to the dried state.
			if (newFluid.isEmpty()) {
				HydrophobicFlowManager.remove(world, pos);
			}

			// Reference comparison writes only when the helper produced a different state. The
			// write sends UPDATE_CLIENTS only, so neighbours are notified explicitly afterwards.
			if (newState != blockState) {
				world.setBlock(pos, newState, Block.UPDATE_CLIENTS);
				world.updateNeighborsAt(pos, newState.getBlock());
			}

			// A changed level reschedules adjacent fluid of the same type, so it reacts to the new
			// value.
			if (!newFluid.equals(oldFluid)) {
				for (Direction direction : DIRECTIONS) {
					BlockPos neighbourPos = pos.relative(direction);
					FluidState neighbourFluid = world.getFluidState(neighbourPos);
					if (neighbourFluid.getType().isSame((FlowingFluid) (Object) this)) {
						world.scheduleTick(
							neighbourPos,
							neighbourFluid.getType(),
							neighbourFluid.getType().getTickDelay(world)
						);
					}
				}
			}

			// The container reschedules itself only while it still holds water that changed.
			if (!newFluid.isEmpty() && !newFluid.equals(oldFluid)) {
				world.scheduleTick(pos, newFluid.getType(), tickDelay);
			}
		}

		// Spreads using the resulting fluid, then cancels so the vanilla tick does not also run
		// for this position.
		fluid.chromaticRedstone$spread(world, pos, newFluid);
		callback.cancel();
	}
}
