/*
 * Mixin invoker for DiodeBlock's update of the block in front of the diode; ComparatorBlockMixin
 * casts a comparator to it after a subtract-mode channel commit returns true.
 */
package com.drarezo.stickyredstone.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes DiodeBlock's protected update of the block in front.
 */
@Mixin(DiodeBlock.class)
public interface DiodeBlockInvoker {
    @Invoker("updateNeighborsInFront")
    void chromaticRedstone$updateNeighborsInFront(Level level, BlockPos pos, BlockState state);
}
