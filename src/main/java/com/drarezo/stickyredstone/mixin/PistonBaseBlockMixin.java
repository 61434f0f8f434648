/*
 * Mixin that decides piston activation with chromatic channels. With a non-zero filter input mask
 * the vanilla check is replaced entirely by pistonInput over those channels. Without one, vanilla
 * runs unless some colored piston input is positive, which forces true.
 */
package com.drarezo.stickyredstone.mixin;

import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.signal.ChromaticSignals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.piston.PistonBaseBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PistonBaseBlock.class)
public abstract class PistonBaseBlockMixin {

    @Inject(method = "getNeighborSignal", at = @At("HEAD"), cancellable = true)
    private void chromaticRedstone$filteredPistonInput(
            SignalGetter signalGetter, BlockPos pos, Direction facing,
            CallbackInfoReturnable<Boolean> cir) {
        if (!(signalGetter instanceof Level level)) return;

        ComponentFilter filter = FilterManager.get(level, pos);
        // The mask byte is read unsigned so a set high bit does not give a negative int; a missing
        // filter counts as mask 0.
        int mask = filter == null ? 0 : Byte.toUnsignedInt(filter.inputMask());
        if (mask != 0) {
            int power = ChromaticSignals.pistonInput(level, pos, facing, mask, true);
            // The result is set even when false, so power on channels outside the mask cannot
            // reach the vanilla check.
            cir.setReturnValue(power > 0);
        } else if (ChromaticSignals.strongestColoredPistonInput(level, pos, facing) > 0) {
            cir.setReturnValue(true);
        }
    }
}
