/*
 * Exposes FlowingFluid's getNewLiquid, getSpreadDelay and spread through invoker methods, so
 * FlowingFluidMixin can run its own version of the water tick for hydrophobic containers.
 */
package com.drarezo.stickyredstone.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(FlowingFluid.class)
public interface FlowingFluidAccessor {
	@Invoker("getNewLiquid")
	FluidState chromaticRedstone$getNewLiquid(Level world, BlockPos pos, BlockState state);

	@Invoker("getSpreadDelay")
	int chromaticRedstone$getSpreadDelay(
		Level world,
		BlockPos pos,
		FluidState oldFluid,
		FluidState newFluid
	);

	@Invoker("spread")
	void chromaticRedstone$spread(Level world, BlockPos pos, FluidState state);
}
