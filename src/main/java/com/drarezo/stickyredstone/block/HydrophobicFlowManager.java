/*
 * Keeps the flow amount and falling flag of non-source water inside hydrophobic waterlogged
 * blocks, which the block state alone cannot hold because it only records whether the block is
 * waterlogged and whether that water is a source. A fluid is packed into one byte, where 0 means
 * nothing to keep. On the server the byte goes into per-level saved data, and each real change is
 * passed to the network helper. On the client it goes into a cache keyed by dimension. fluidState
 * combines the two state flags with the stored byte to rebuild the full FluidState.
 */
package com.drarezo.stickyredstone.block;

import com.drarezo.stickyredstone.network.HydrophobicFlowNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class HydrophobicFlowManager {
	private static final int AMOUNT_MASK = 0x0F;
	private static final int FALLING_MASK = 0x10;

	private HydrophobicFlowManager() {
	}

	public static void remember(final LevelAccessor level, final BlockPos pos, final FluidState fluid) {
		// Accessors that are not a full Level have neither saved data nor a client cache, so
		// nothing is recorded for them.
		if (!(level instanceof Level realLevel)) {
			return;
		}

		final byte encoded = encode(fluid);
		if (realLevel instanceof ServerLevel serverLevel) {
			final HydrophobicFlowSavedData data = HydrophobicFlowSavedData.get(serverLevel);
			// A zero byte (a source, non-water or empty fluid) deletes the entry instead of
			// storing it; either call reports whether anything actually changed, so rewriting the
			// same value sends nothing.
			final boolean changed = encoded == 0 ? data.remove(pos) : data.put(pos, encoded);
			if (changed) {
				if (encoded == 0) {
					HydrophobicFlowNetwork.removed(serverLevel, pos);
				} else {
					HydrophobicFlowNetwork.broadcast(serverLevel, pos, encoded);
				}
			}
		} else if (realLevel.isClientSide()) {
			if (encoded == 0) {
				HydrophobicFlowCache.remove(realLevel.dimension().location(), pos);
			} else {
				HydrophobicFlowCache.put(realLevel.dimension().location(), pos, encoded);
			}
		}
	}

	public static void remove(final Level level, final BlockPos pos) {
		if (level instanceof ServerLevel serverLevel) {
			if (HydrophobicFlowSavedData.get(serverLevel).remove(pos)) {
				HydrophobicFlowNetwork.removed(serverLevel, pos);
			}
		} else if (level.isClientSide()) {
			HydrophobicFlowCache.remove(level.dimension().location(), pos);
		}
	}

	public static FluidState fluidState(final Level level, final BlockPos pos, final BlockState state) {
		if (!state.getValue(HydrophobicWaterlogging.WATERLOGGED)) {
			return Fluids.EMPTY.defaultFluidState();
		}

		// The state flags decide empty and source water; the stored byte is read only for flowing
		// water.
		if (state.getValue(HydrophobicWaterlogging.WATER_SOURCE)) {
			return Fluids.WATER.getSource(false);
		}

		// A position with no server entry reads as 0, which decode turns into amount 7, not
		// falling.
		return decode(stored(level, pos));
	}

	public static byte stored(final Level level, final BlockPos pos) {
		return level instanceof ServerLevel serverLevel
			? HydrophobicFlowSavedData.get(serverLevel).get(pos)
			: HydrophobicFlowCache.get(level.dimension().location(), pos);
	}

	// Low four bits hold the flow amount (1-8), bit 4 the falling flag; 0 means no flowing water.
	public static byte encode(final FluidState fluid) {
		if (!fluid.is(FluidTags.WATER) || fluid.isSource()) {
			return 0;
		}

		// The amount is clamped to 1..8, so the result is never 0. For example, amount 8 falling
		// gives 8 | 0x10 = 0x18.
		final int amount = Math.max(1, Math.min(8, fluid.getAmount()));
		final boolean falling = fluid.hasProperty(FlowingFluid.FALLING) && fluid.getValue(FlowingFluid.FALLING);
		return (byte) (amount | (falling ? FALLING_MASK : 0));
	}

	public static FluidState decode(final byte encoded) {
		int amount = encoded & AMOUNT_MASK;
		// Amounts of 0 or 9 to 15 fall back to 7. For example, 0x10 decodes to amount 7, falling.
		if (amount < 1 || amount > 8) {
			amount = 7;
		}
		return Fluids.FLOWING_WATER.getFlowing(amount, (encoded & FALLING_MASK) != 0);
	}
}
