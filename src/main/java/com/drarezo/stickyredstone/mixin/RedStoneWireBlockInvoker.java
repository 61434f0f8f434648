/*
 * Accessor exposing RedStoneWireBlock's power recalculation and connection-state computation, so
 * code outside the mixin can call them on a wire block cast to this interface.
 */
package com.drarezo.stickyredstone.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RedStoneWireBlock.class)
public interface RedStoneWireBlockInvoker {

    /**
     * Recomputes the wire's power at a position from its given state.
     */
    @Invoker("updatePowerStrength")
    void chromaticRedstone$updatePowerStrength(Level level, BlockPos pos, BlockState state);

    @Invoker("getConnectionState")
    BlockState chromaticRedstone$getConnectionState(BlockGetter level, BlockState state, BlockPos pos);
}
