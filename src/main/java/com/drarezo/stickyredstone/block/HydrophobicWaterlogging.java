/*
 * Describes water in a block with two boolean state properties: WATERLOGGED, and WATER_SOURCE,
 * which tells source water from flowing water. The exact flow level of non-source water is kept by
 * HydrophobicFlowManager. The helpers that take a level both record that flow and return the new
 * state. place and pickup supply the bucket and fluid-spread logic that HydrophobicFluidContainer
 * delegates to.
 */
package com.drarezo.stickyredstone.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class HydrophobicWaterlogging {
	public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
	public static final BooleanProperty WATER_SOURCE = BooleanProperty.create("water_source");

	private HydrophobicWaterlogging() {
	}

	public static BlockState dry(final BlockState state) {
		return state.setValue(WATERLOGGED, false).setValue(WATER_SOURCE, false);
	}

	public static BlockState withFluid(final BlockState state, final FluidState fluid) {
		// Any non-water fluid, including the empty fluid, clears both flags.
		if (!fluid.is(FluidTags.WATER)) {
			return dry(state);
		}

		return state
			.setValue(WATERLOGGED, true)
			.setValue(WATER_SOURCE, fluid.isSource());
	}

	public static BlockState withFluid(final LevelAccessor level, final BlockPos pos, final BlockState state,
		final FluidState fluid) {
		// The flow is recorded before the state is returned, so the caller must still set the
		// returned state on the block.
		HydrophobicFlowManager.remember(level, pos, fluid);
		return withFluid(state, fluid);
	}

	public static FluidState fluidState(final BlockState state) {
		if (!state.getValue(WATERLOGGED)) {
			return Fluids.EMPTY.defaultFluidState();
		}

		// Without a level the flow amount cannot be read, so flowing water is reported as amount
		// 7, not falling.
		return state.getValue(WATER_SOURCE)
			? Fluids.WATER.getSource(false)
			: Fluids.FLOWING_WATER.getFlowing(7, false);
	}

	public static FluidState fluidState(final LevelAccessor level, final BlockPos pos, final BlockState state) {
		return level instanceof Level realLevel
			? HydrophobicFlowManager.fluidState(realLevel, pos, state)
			: fluidState(state);
	}

	public static boolean canAccept(final BlockState state, final Fluid fluid) {
		final boolean water = fluid == Fluids.WATER || fluid == Fluids.FLOWING_WATER;
		// Water is accepted when the block is dry or holds flowing water, so a source is never
		// replaced.
		return water && (!state.getValue(WATERLOGGED) || !state.getValue(WATER_SOURCE));
	}

	public static boolean place(final LevelAccessor level, final BlockPos pos, final BlockState state,
		final FluidState fluid) {
		if (!canAccept(state, fluid.getType())) {
			return false;
		}

		// The client only returns true; the server sets the new state and schedules a fluid tick
		// so the water goes on spreading.
		if (!level.isClientSide()) {
			level.setBlock(pos, withFluid(level, pos, state, fluid), Block.UPDATE_ALL);
			level.scheduleTick(pos, fluid.getType(), fluid.getType().getTickDelay(level));
		}
		return true;
	}

	public static ItemStack pickup(final LevelAccessor level, final BlockPos pos, final BlockState state) {
		// Only source water can be taken with a bucket.
		if (!state.getValue(WATERLOGGED) || !state.getValue(WATER_SOURCE)) {
			return ItemStack.EMPTY;
		}

		level.setBlock(pos, dry(state), Block.UPDATE_ALL);
		if (level instanceof Level realLevel) {
			// Clears any stored flow entry so nothing is left for the now-dry position.
			HydrophobicFlowManager.remove(realLevel, pos);
		}
		// If the dried block can no longer survive where it is, it is broken and drops its items.
		if (!state.canSurvive(level, pos)) {
			level.destroyBlock(pos, true);
		}
		return new ItemStack(Items.WATER_BUCKET);
	}
}
