/*
 * Mixin on the SignalGetter defaults that filters vanilla redstone queries made on a Level; other
 * getters are left untouched. Outgoing signals from getSignal and getDirectSignal become 0 when
 * the position's filter does not emit vanilla red. For incoming power, HEAD injections replace the
 * answer with the filtered input when a filter exists and reports a non-negative value. When one
 * of them cancels, the method returns at once and the RETURN injections for that call are not
 * reached. Otherwise those RETURN injections let positions that accept unfiltered colored input
 * count the strongest colored power.
 */
package com.drarezo.stickyredstone.mixin;

import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.signal.ChromaticSignals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SignalGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SignalGetter.class)
public interface LevelSignalMixin {

    @Inject(method = "getSignal", at = @At("RETURN"), cancellable = true)
    private void chromaticRedstone$filteredVanillaSignal(
            BlockPos pos, Direction direction, CallbackInfoReturnable<Integer> cir) {
        // A zero result needs no filtering, so the filter lookup is skipped; only non-zero vanilla
        // signals can be suppressed.
        if (cir.getReturnValue() == 0 || !(this instanceof Level level)) return;
        if (!FilterManager.emitsVanillaRed(level, pos)) cir.setReturnValue(0);
    }

    @Inject(method = "getDirectSignal", at = @At("RETURN"), cancellable = true)
    private void chromaticRedstone$filteredVanillaDirectSignal(
            BlockPos pos, Direction direction, CallbackInfoReturnable<Integer> cir) {
        if (cir.getReturnValue() == 0 || !(this instanceof Level level)) return;
        if (!FilterManager.emitsVanillaRed(level, pos)) cir.setReturnValue(0);
    }

    @Inject(method = "hasNeighborSignal", at = @At("HEAD"), cancellable = true)
    private void chromaticRedstone$filteredNeighborSignal(
            BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // A negative filteredInput means the filter gives no answer, and the vanilla computation
        // runs instead.
        if (!(this instanceof Level level) || !FilterManager.hasInputFilter(level, pos)) return;
        int power = FilterManager.filteredInput(level, pos);
        if (power >= 0) cir.setReturnValue(power > 0);
    }

    @Inject(method = "getBestNeighborSignal", at = @At("HEAD"), cancellable = true)
    private void chromaticRedstone$filteredBestSignal(
            BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        if (!(this instanceof Level level) || !FilterManager.hasInputFilter(level, pos)) return;
        int power = FilterManager.filteredInput(level, pos);
        if (power >= 0) cir.setReturnValue(power);
    }

    @Inject(method = "hasNeighborSignal", at = @At("RETURN"), cancellable = true)
    private void chromaticRedstone$unfilteredColoredNeighborSignal(
            BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // A true result is never changed; this only turns false into true when colored input is
        // present.
        if (cir.getReturnValue() || !(this instanceof Level level)) return;
        if (FilterManager.acceptsUnfilteredColored(level, pos)
                && ChromaticSignals.strongestColoredInput(level, pos) > 0) cir.setReturnValue(true);
    }

    @Inject(method = "getBestNeighborSignal", at = @At("RETURN"), cancellable = true)
    private void chromaticRedstone$unfilteredColoredBestSignal(
            BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        if (!(this instanceof Level level)
                || !FilterManager.acceptsUnfilteredColored(level, pos)) return;
        int power = ChromaticSignals.strongestColoredInput(level, pos);
        // Keeps the larger value: vanilla 5 with colored 9 returns 9, while vanilla 12 with
        // colored 9 stays 12.
        if (power > cir.getReturnValue()) cir.setReturnValue(power);
    }
}
