/*
 * Gives vanilla comparator block entities a MountedTraceData store so they can act as a
 * MountedTraceCarrier, and persists that store under the MountedTraces key of their saved data.
 * sync marks the entity changed and asks for a model data refresh. When the entity has a level,
 * sync also sends a block update to clients so they receive the new trace data.
 */
package com.drarezo.stickyredstone.mixin;

import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.block.entity.MountedTraceData;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ComparatorBlockEntity.class)
public abstract class ComparatorBlockEntityTraceMixin implements MountedTraceCarrier {
    @Unique
    private final MountedTraceData chromaticRedstone$legacyTraces = new MountedTraceData();

    @Override
    public MountedTraceData chromaticRedstone$traces() {
        return this.chromaticRedstone$legacyTraces;
    }

    @Override
    public void chromaticRedstone$sync() {
        ComparatorBlockEntity self = (ComparatorBlockEntity) (Object) this;
        self.setChanged();
        self.requestModelDataUpdate();
        if (self.getLevel() != null) {
            BlockState state = self.getBlockState();
            self.getLevel().sendBlockUpdated(self.getBlockPos(), state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void chromaticRedstone$saveLegacyTraces(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo callback) {
        // Writing only non-empty data keeps the saved tag of comparators without traces unchanged.
        if (!this.chromaticRedstone$legacyTraces.isEmpty()) {
            tag.put("MountedTraces", this.chromaticRedstone$legacyTraces.save());
        }
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void chromaticRedstone$loadLegacyTraces(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo callback) {
        // Without the key, the field keeps what it already holds, which for a freshly created
        // entity is the instance built at construction.
        if (tag.contains("MountedTraces")) {
            this.chromaticRedstone$legacyTraces.load(tag.getCompound("MountedTraces"));
        }
    }
}
