/*
 * Keeps vanilla's comparator output signal and adds a MountedTraceData of dust traces. The traces
 * are written beside vanilla's data under MountedTraces. chromaticRedstone$sync pushes the full
 * saved tag to clients through getUpdatePacket and getUpdateTag, so both sides hold the same
 * traces.
 */
package com.drarezo.stickyredstone.block.entity;

import com.drarezo.stickyredstone.mixin.BlockEntityAccessor;
import com.drarezo.stickyredstone.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A wall or ceiling comparator's block entity: vanilla's output signal plus its mounted dust traces. */
public final class MountedComparatorBlockEntity extends ComparatorBlockEntity implements MountedTraceCarrier {
    private final MountedTraceData traces = new MountedTraceData();

    /**
     * ComparatorBlockEntity's constructor sets vanilla's comparator type, so the accessor mixin
     * replaces it with MOUNTED_COMPARATOR right after super; without this the entity would report
     * vanilla's type.
     */
    public MountedComparatorBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        ((BlockEntityAccessor) (Object) this).chromaticRedstone$setType(ModBlockEntities.MOUNTED_COMPARATOR.get());
    }

    @Override
    public MountedTraceData chromaticRedstone$traces() {
        return traces;
    }

    /**
     * Call this after editing the traces. setChanged queues a save, and sendBlockUpdated with
     * UPDATE_CLIENTS has the server send getUpdatePacket; before the entity has a level, only the
     * first two steps run.
     */
    @Override
    public void chromaticRedstone$sync() {
        setChanged();
        requestModelDataUpdate();
        if (level != null) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("MountedTraces", traces.save());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("MountedTraces")) traces.load(tag.getCompound("MountedTraces"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
