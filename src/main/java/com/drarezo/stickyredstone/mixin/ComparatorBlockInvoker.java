/*
 * Mixin invoker that lets other code call ComparatorBlock.refreshOutputState, which recomputes and
 * stores the comparator's output, for a given level, position and state.
 */
package com.drarezo.stickyredstone.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the comparator's output refresh. */
@Mixin(ComparatorBlock.class)
public interface ComparatorBlockInvoker {
    @Invoker("refreshOutputState")
    void chromaticRedstone$refreshOutputState(Level level, BlockPos pos, BlockState state);
}
