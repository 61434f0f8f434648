/*
 * Gives a block vanilla bucket and fluid-container behaviour by delegating to
 * HydrophobicWaterlogging. The implementing block supplies hydrophobicWaterEnabled as a switch.
 * When it is false, the block accepts no new water, but pickup still works, so water already in
 * the block can be taken out with a bucket.
 */
package com.drarezo.stickyredstone.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

public interface HydrophobicFluidContainer extends BucketPickup, LiquidBlockContainer {
	boolean hydrophobicWaterEnabled();

	@Override
	default boolean canPlaceLiquid(@Nullable final Player player, final BlockGetter level, final BlockPos pos,
		final BlockState state, final Fluid fluid) {
		// Both placement checks test the switch first, so a disabled block rejects water before
		// the state is inspected.
		return this.hydrophobicWaterEnabled() && HydrophobicWaterlogging.canAccept(state, fluid);
	}

	@Override
	default boolean placeLiquid(final LevelAccessor level, final BlockPos pos, final BlockState state,
		final FluidState fluid) {
		return this.hydrophobicWaterEnabled() && HydrophobicWaterlogging.place(level, pos, state, fluid);
	}

	@Override
	default ItemStack pickupBlock(@Nullable final Player player, final LevelAccessor level, final BlockPos pos,
		final BlockState state) {
		// Pickup does not check the switch.
		return HydrophobicWaterlogging.pickup(level, pos, state);
	}

	@Override
	default Optional<SoundEvent> getPickupSound() {
		return Fluids.WATER.getPickupSound();
	}
}
