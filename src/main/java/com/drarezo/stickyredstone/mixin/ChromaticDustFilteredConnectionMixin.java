/*
 * Hooks the start of ChromaticDustBlock.connectsTo. For other dust, mounted diodes, ordinary
 * diodes when the dust's surface is not DOWN, and filtered neighbors, it decides the answer itself
 * by setting the return value, which cancels the rest of the method. Unfiltered neighbors fall
 * through to the block's own logic.
 */
package com.drarezo.stickyredstone.mixin;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.MountedDiode;
import com.drarezo.stickyredstone.signal.DiodeSignals;
import com.drarezo.stickyredstone.signal.FilteredConnectionHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Filtered chromatic dust connects only to endpoints whose masks accept its
 * channels.
 */
@Mixin(ChromaticDustBlock.class)
public abstract class ChromaticDustFilteredConnectionMixin {
    @Inject(method = "connectsTo", at = @At("HEAD"), cancellable = true)
    private void chromaticRedstone$filteredConnection(BlockGetter level,
            BlockPos otherPos, BlockState other, Direction directionFromDust, Direction surface,
            CallbackInfoReturnable<Boolean> cir) {
        // Another dust block for which occupiesSupport with this dust's surface is false never
        // connects.
        if (other.getBlock() instanceof ChromaticDustBlock
                && !ChromaticDustBlock.occupiesSupport(other, surface)) {
            cir.setReturnValue(false);
            return;
        }
        // Mounted diodes decide per endpoint whether they accept the dust's channels.
        if (other.getBlock() instanceof MountedDiode) {
            ChromaticDustBlock self = (ChromaticDustBlock) (Object) this;

            // The dust's own channel bits are passed so the diode can test them against the
            // endpoint that faces the dust.
            cir.setReturnValue(DiodeSignals.endpointAccepts(level, otherPos, other, directionFromDust, self.mask().bits()));
            return;
        }
        // Ordinary diodes only connect to dust lying on the floor.
        if (other.getBlock() instanceof DiodeBlock && !(other.getBlock() instanceof MountedDiode) && surface != Direction.DOWN) {
            cir.setReturnValue(false);
            return;
        }
        // Any other neighbor is checked against its filter, if it has one.
        ChromaticDustBlock self = (ChromaticDustBlock) (Object) this;

        FilteredConnectionHelper.Decision decision = FilteredConnectionHelper.decision(level, otherPos, other, self.mask().bits());
        // UNFILTERED leaves cir untouched, so the original connectsTo runs; ACCEPT forces true and
        // any other decision forces false.
        if (decision != FilteredConnectionHelper.Decision.UNFILTERED) {
            cir.setReturnValue(decision == FilteredConnectionHelper.Decision.ACCEPT);
        }
    }
}
