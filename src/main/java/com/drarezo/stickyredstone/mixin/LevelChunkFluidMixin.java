/*
 * Mixin on LevelChunk that lets flowing water held inside a HydrophobicFluidContainer report an
 * exactly stored flow state, and keeps that stored flow in step with block changes. Reads pass
 * through getFluidState, where the section's fluid is replaced by the decoded stored byte only for
 * flowing water in a waterlogged, non-source container. Writes pass through setBlockState, which
 * schedules a fluid tick when a container starts holding water or switches between source and
 * flowing. It drops the stored flow once a former container no longer holds flowing water.
 */
package com.drarezo.stickyredstone.mixin;

import com.drarezo.stickyredstone.block.HydrophobicFlowManager;
import com.drarezo.stickyredstone.block.HydrophobicFluidContainer;
import com.drarezo.stickyredstone.block.HydrophobicWaterlogging;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class LevelChunkFluidMixin {

    /**
     * Chunk's level, used both to look up stored flow by world position and to schedule fluid
     * ticks.
     */
    @Shadow @Final
    Level level;

    @WrapOperation(method = "getFluidState(III)Lnet/minecraft/world/level/material/FluidState;",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/chunk/LevelChunkSection;getFluidState(III)Lnet/minecraft/world/level/material/FluidState;"))
    private FluidState chromaticRedstone$exactHydrophobicFlow(
            LevelChunkSection section, int localX, int localY, int localZ,
            Operation<FluidState> original,
            int x, int y, int z) {
        // The wrapped call takes section-local coordinates, while the trailing x, y, z are the
        // outer method's world coordinates, which are needed for the world-keyed flow lookup
        // below.
        FluidState base = original.call(section, localX, localY, localZ);
        // Only flowing water is ever replaced; source water, other fluids and empty states pass
        // through unchanged.
        if (base.getType() != Fluids.FLOWING_WATER) return base;
        BlockState state = section.getBlockState(localX, localY, localZ);
        // hasProperty is checked before either getValue so states without WATERLOGGED do not
        // throw; states marked as water source keep the vanilla fluid.
        if (!(state.getBlock() instanceof HydrophobicFluidContainer)
                || !state.hasProperty(HydrophobicWaterlogging.WATERLOGGED)
                || !state.getValue(HydrophobicWaterlogging.WATERLOGGED)
                || state.getValue(HydrophobicWaterlogging.WATER_SOURCE)) {
            return base;
        }
        byte flow = HydrophobicFlowManager.stored(level, new BlockPos(x, y, z));
        // A stored byte of 0 means no exact flow was recorded, so the section's own state is kept.
        return flow == 0 ? base : HydrophobicFlowManager.decode(flow);
    }

    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void chromaticRedstone$discardUnusedHydrophobicFlow(
            BlockPos pos, BlockState newState, boolean moved,
            CallbackInfoReturnable<BlockState> callback) {
        // The previous state may be null, and a null is treated as a state that did not hold
        // water.
        BlockState oldState = callback.getReturnValue();
        boolean newRetainsWater = retainsWater(newState);
        boolean oldRetainedWater = oldState != null && retainsWater(oldState);
        // Example: a waterlogged container going from flowing (WATER_SOURCE false) to source
        // (true) gives sourceChanged true, so a new fluid tick is scheduled.
        boolean sourceChanged = newRetainsWater && oldRetainedWater
                && newState.getValue(HydrophobicWaterlogging.WATER_SOURCE)
                != oldState.getValue(HydrophobicWaterlogging.WATER_SOURCE);
        // Newly retained water or a source/flowing switch gets a tick at the fluid type's own
        // delay, so the retained water updates and spreads.
        if (newRetainsWater && (!oldRetainedWater || sourceChanged)) {
            FluidState retained = HydrophobicFlowManager.fluidState(level, pos, newState);
            level.scheduleTick(pos, retained.getType(),
                    retained.getType().getTickDelay(level));
        }
        // Stored flow is only kept for containers, so nothing needs removing when the old block
        // was not one.
        if (!(oldState != null && oldState.getBlock() instanceof HydrophobicFluidContainer)) return;
        // Flow survives only while the new state still holds non-source water; draining the block,
        // turning it into a source, or replacing it removes the stored byte.
        boolean keepsFlow = newRetainsWater
                && !newState.getValue(HydrophobicWaterlogging.WATER_SOURCE);
        if (!keepsFlow) HydrophobicFlowManager.remove(level, pos);
    }

    @Unique
    private static boolean retainsWater(BlockState state) {
        // Same hasProperty-before-getValue guard as in the fluid lookup, so blocks lacking
        // WATERLOGGED count as not holding water.
        return state.getBlock() instanceof HydrophobicFluidContainer
                && state.hasProperty(HydrophobicWaterlogging.WATERLOGGED)
                && state.getValue(HydrophobicWaterlogging.WATERLOGGED);
    }
}
