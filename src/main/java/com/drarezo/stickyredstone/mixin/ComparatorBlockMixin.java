/*
 * Takes over comparator signal handling for states that CompanionSignals owns and that
 * DiodeSignals says need a custom comparator; for any other state every hook returns early and
 * vanilla behavior is kept. The output level becomes the strongest of the computed channel
 * signals, and the comparator is powered when the computed value is non-zero. A neighbor change
 * schedules a tick when the channels differ from the latched ones. After refreshOutputState stores
 * the output, the channels are committed on the server.
 */
package com.drarezo.stickyredstone.mixin;

import com.drarezo.stickyredstone.compat.CompanionSignals;
import com.drarezo.stickyredstone.signal.DiodeSignals;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ComparatorMode;
import net.minecraft.world.ticks.TickPriority;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ComparatorBlock.class)
public abstract class ComparatorBlockMixin {
    /**
     * Comparators that need custom handling output the strongest of their
     * computed channel signals.
     */
    @Inject(method = "calculateOutputSignal", at = @At("HEAD"), cancellable = true)
    private void chromaticRedstone$calculateChannelOutput(Level level,
            BlockPos pos, BlockState state, CallbackInfoReturnable<Integer> cir) {
        if (!CompanionSignals.ownsDiode(state)) {
            return;
        }
        if (!DiodeSignals.requiresCustomComparator(level, pos, state)) {
            return;
        }

        // Setting the return value at the method head cancels vanilla's computation, so the
        // channel result replaces the comparator's own calculation.
        cir.setReturnValue(DiodeSignals.strongest(DiodeSignals.compute(level, pos, state)));
    }

    @Inject(method = "shouldTurnOn", at = @At("HEAD"), cancellable = true)
    private void chromaticRedstone$channelPoweredState(Level level,
            BlockPos pos, BlockState state, CallbackInfoReturnable<Boolean> cir) {
        if (!CompanionSignals.ownsDiode(state)) {
            return;
        }
        if (!DiodeSignals.requiresCustomComparator(level, pos, state)) {
            return;
        }

        // Powered whenever compute returns a non-zero value, whichever channels it comes from.
        cir.setReturnValue(DiodeSignals.compute(level, pos, state) != 0);
    }

    /**
     * Schedules a tick when the computed channels differ from the latched ones
     * and no tick for this block is already due this tick.
     */
    @Inject(method = "checkTickOnNeighbor", at = @At("TAIL"))
    private void chromaticRedstone$scheduleChannelChange(Level level,
            BlockPos pos, BlockState state, CallbackInfo ci) {
        if (!CompanionSignals.ownsDiode(state)) {
            return;
        }
        if (!DiodeSignals.requiresCustomComparator(level, pos, state)) {
            return;
        }

        // Injected at TAIL, so this runs after vanilla checkTickOnNeighbor has made its own
        // scheduling decision.
        int candidate = DiodeSignals.compute(level, pos, state);
        // Skip when the stored output differs from the strongest computed signal.
        if (level.getBlockEntity(pos) instanceof ComparatorBlockEntity comparator
                && comparator.getOutputSignal() != DiodeSignals.strongest(candidate)) {
            return;
        }
        if (DiodeSignals.differsFromLatched(level, pos, candidate)
                && !level.getBlockTicks().willTickThisTick(pos, state.getBlock())) {
            // Same priority rule as the comparator itself.
            TickPriority priority = ((ComparatorBlock) (Object) this)
                    .shouldPrioritize(level, pos, state)
                    ? TickPriority.HIGH : TickPriority.NORMAL;
            // Two game ticks is the delay vanilla comparators use.
            level.scheduleTick(pos, state.getBlock(), 2, priority);
        }
    }

    @Inject(method = "refreshOutputState", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/entity/ComparatorBlockEntity;setOutputSignal(I)V",
            shift = At.Shift.AFTER))
    private void chromaticRedstone$commitChannelOutput(Level level,
            BlockPos pos, BlockState state, CallbackInfo ci) {
        if (!CompanionSignals.ownsDiode(state)) {
            return;
        }
        // Channel output is committed only on a server level, right after vanilla has stored the
        // new output signal in the block entity.
        if (level instanceof ServerLevel serverLevel
                && DiodeSignals.requiresCustomComparator(level, pos, state)) {
            // In subtract mode, a true result from commitComparatorOutput triggers an extra update
            // of the block in front. The cast works because ComparatorBlock extends DiodeBlock,
            // which DiodeBlockInvoker targets.
            if (DiodeSignals.commitComparatorOutput(serverLevel, pos, state)
                    && state.getValue(ComparatorBlock.MODE) == ComparatorMode.SUBTRACT) {
                ((DiodeBlockInvoker) this).chromaticRedstone$updateNeighborsInFront(level, pos, state);
            }
        }
    }
}
