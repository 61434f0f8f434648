/*
 * Rewrites the result of Create's RedstoneLinkBlock.getPower at each return with
 * CreateRedstoneLinkCompat.inputPower, handing it the state, level, position and Create's own
 * value. @Pseudo lets the game load without Create. require = 1 makes the mixin fail if Create is
 * present but the method is not matched.
 */
package com.drarezo.stickyredstone.mixin.compat;

import com.drarezo.stickyredstone.compat.CreateRedstoneLinkCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.simibubi.create.content.redstone.link.RedstoneLinkBlock", remap = false)
public abstract class CreateRedstoneLinkBlockMixin {
	@Inject(
		method = "getPower(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)I",
		at = @At("RETURN"),
		cancellable = true,
		require = 1)
	private static void chromaticRedstone$chromaticInput(Level level, BlockState state, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
		cir.setReturnValue(CreateRedstoneLinkCompat.inputPower(state, level, pos, cir.getReturnValueI()));
	}
}
